/*
 * Singleton data access for Item rows on top of ORMLite, where init must run before getInstance
 * returns anything but null. The search and category lookups keep only visible items whose
 * IS_ATTRIBUTES_INCONSISTENT flag is false, sorted by TEXT_SEARCH_FIELD. Most read methods turn an
 * SQLException into an empty collection or zero instead of throwing. The class also builds a
 * free-price item that is never stored, and hidden correction items that are saved at once.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;

public class ItemsDao extends BaseDao<Item, String> {
    /**
     * Prepended to a random UUID in createCorrectionItem, so every correction item id has the form
     * "COR:" plus a 36-character UUID string.
     */
    public static final String CORRECTION_ID_PREFIX = "COR:";

    /**
     * Assigned only by init; until init runs, getInstance returns null.
     */
    private static ItemsDao INSTANCE;
    ItemsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Item());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new ItemsDao(connectionSource);
    }

    public static ItemsDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<Item, String> getDao() throws SQLException {
        // Asks DaoManager for the ORMLite DAO on each call instead of keeping a reference in a
        // field.
        return (BaseDaoImpl<Item, String>) DaoManager.createDao(connectionSource, Item.class);
    }

    /**
     * Substring search: the input is lowercased and wrapped in percent signs, so "Мол" becomes the
     * pattern "%мол%". A match needs TEXT_SEARCH_FIELD to hold lowercase text. Any % or _ typed by
     * the user acts as an SQL LIKE wildcard.
     */
    public List<Item> findItemsByText(@NotNull String text) {
        try {
            return getDao().queryBuilder()
                    .orderBy("TEXT_SEARCH_FIELD", true)
                    .where()
                    .like("TEXT_SEARCH_FIELD", "%" + text.toLowerCase() + "%")
                    .and()
                    .eq("IS_VISIBLE", true)
                    .and()
                    .eq("IS_ATTRIBUTES_INCONSISTENT", false)
                    .query();
        } catch (SQLException e) {
            // A query failure looks the same as "no matches" to the caller.
            return Collections.emptyList();
        }
    }

    /**
     * Code search expects codes inside TEXT_SEARCH_FIELD to be separated by semicolons. For input
     * "123", the first pattern "%;123;%" finds the code between two separators and the second
     * pattern "%;123" finds it at the end of the field. A code at the very start, with no
     * semicolon before it, matches neither pattern.
     */
    public List<Item> findItemsByCode(@NotNull String text) {
        try {
            return getDao().queryBuilder()
                    .orderBy("TEXT_SEARCH_FIELD", true)
                    .where()
                    .like("TEXT_SEARCH_FIELD", "%;" + text.toLowerCase() + ";%")
                    .or()
                    .like("TEXT_SEARCH_FIELD", "%;" + text.toLowerCase())
                    .and()
                    .eq("IS_VISIBLE", true)
                    .and()
                    .eq("IS_ATTRIBUTES_INCONSISTENT", false)
                    .query();
        } catch (SQLException e) {
            return Collections.emptyList();
        }
    }

    /**
     * A null category returns the visible, consistent items that have no category. Any other
     * category compares CATEGORY_ID with that category entity.
     */
    public List<Item> getItemsForCategory(Category category) {
        try {
            // The shared filter and ordering are built once, and each branch below adds its own
            // category condition.
            Where<Item, String> whereBuilder = getDao()
                    .queryBuilder()
                    .orderBy("TEXT_SEARCH_FIELD", true)
                    .where()
                    .eq("IS_VISIBLE", true)
                    .and()
                    .eq("IS_ATTRIBUTES_INCONSISTENT", false);
            // A null category is compared with IS NULL, because an eq against null would not
            // select rows whose column is empty.
            if (category == null) {
                return  whereBuilder
                        .and()
                        .isNull("CATEGORY_ID")
                        .query();
            }
            return whereBuilder
                    .and()
                    .eq("CATEGORY_ID", category)
                    .query();
        } catch (SQLException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the ids of categories that hold at least one visible item. The filter is on
     * visibility only, so the result can include categories whose items are all inconsistent.
     */
    public Set<String> getCategoriesWithItems() {
        try {
            // Only the CATEGORY_ID column is loaded, which is enough to read each item's category
            // id.
            List<Item> items = getDao().queryBuilder().selectColumns("CATEGORY_ID").where()
                    .eq("IS_VISIBLE", true).query();
            if (items == null) return Collections.emptySet();
            // The set removes duplicates, so a category that holds many items appears once.
            Set<String> categories = new HashSet<>(items.size());
            for (Item item : items) {
                // items without a category are skipped
                if (item.getCategory() != null) {
                    categories.add(item.getCategory().getId());
                }
            }
            return categories;
        } catch (SQLException e) {
            return Collections.emptySet();
        }
    }

    /**
     * Counts visible items with a COUNT query, not by loading the rows. On failure it logs and
     * returns 0, so zero can mean either no items or an error.
     */
    public long getVisibleCount() {
        try {
            QueryBuilder<Item, String> queryBuilder = getDao().queryBuilder();
            // Makes the query return COUNT(*) instead of rows; countOf needs a query prepared this
            // way.
            queryBuilder.setCountOf(true);
            queryBuilder.setWhere(queryBuilder.where().eq("IS_VISIBLE", true));
            return getDao().countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            getLog().error("Failed to get visible count ", e);
            return 0;
        }
    }

    /**
     * Builds an Item in memory for a sale at a free price; it is never saved. Its id comes from
     * the preferences, its tax group from the manual-input VAT preference, and its tax mode is
     * marked as coming from the cash register.
     */
    public Item getFreeControlItem() {
        Item item = new Item();
        item.setId(PreferencesHelperProvider.get().getFreeItemId());
        item.setName("Товар по свободной цене");
        item.setTaxGroup(getPreferencesHelper().getManualInputVat());
        // The search field holds the lowercased name, the same format the LIKE searches above
        // expect.
        item.setTextSearchField("Товар по свободной цене".toLowerCase());
        item.setTaxModeSource(Item.TaxModeSource.FROM_CASHREGISTER);
        return item;
    }

    /**
     * Creates and stores an item with a new "COR:" id and the given name and tax group. It is
     * stored as not visible, so every query here that filters on IS_VISIBLE leaves it out. Each
     * call inserts a new row, even when the name repeats.
     */
    public Item createCorrectionItem(String name, TaxGroup taxGroup) {
        Item item = new Item();
        item.setId(CORRECTION_ID_PREFIX + UUID.randomUUID().toString());
        item.setVisible(false);
        item.setName(name);
        item.setTaxGroup(taxGroup);
        getInstance().create(item);
        return item;
    }

    /**
     * Deletes the row whose ITEM_ID matches. When no row matches, nothing is deleted and no error
     * results. Failures are only logged, so the caller cannot tell whether the delete took place.
     */
    public void remove(String itemId) {
        try {
            DeleteBuilder<Item, String> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("ITEM_ID", itemId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            getLog().error("Failed to delete item {}", itemId, e);
        }
    }

    /**
     * Counts items whose tax group name is one of the four listed names. The join goes from Item
     * to TaxGroup, so items without a tax group are not counted. Returns 0 on failure.
     */
    public long getItemsWithNds18Or20Count() {
        try {
            QueryBuilder<TaxGroup, String> taxGroupQb = TaxGroupsDao.getInstance().queryBuilder();
            taxGroupQb.where()
                    .eq("TAX_GROUP_NAME", "НДС 18%")
                    .or()
                    .eq("TAX_GROUP_NAME", "НДС 18/118")
                    .or()
                    .eq("TAX_GROUP_NAME", "НДС 20%")
                    .or()
                    .eq("TAX_GROUP_NAME", "НДС 20/120");
            // ORMLite's join is an inner join on the foreign key between Item and TaxGroup,
            // filtered by the tax group conditions above.
            PreparedQuery<Item> preparedQuery = queryBuilder().setCountOf(true).join(taxGroupQb).prepare();
            return countOf(preparedQuery);
        } catch (SQLException e) {
            return 0;
        }
    }
}
