/*
 * Models a catalog entry as an Item row keyed by a string id, holding its category, two tax
 * groups, display data, a lowercase search string and its tax and type settings, with skus, prices
 * and attribute values as foreign collections. refresh overwrites the entry from an ItemRemote
 * plus Category and TaxGroup objects the caller has already resolved, building the search string
 * from name, code and vendor code. canSell and getCurrentPrice check the prices collection against
 * today's date to decide whether the entry sells and at what price. Equality and hashing depend
 * only on the id.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterItemType;
import ru.zalnera.cashregister.commons.repo.remote.response.model.ItemRemote;

@DatabaseTable(tableName = "Item")
public class Item implements DbModel {

    public static final String ITEM_ID = "ITEM_ID";
    public static final String CATEGORY_ID = "CATEGORY_ID";
    private static final String DESCRIPTION = "DESCRIPTION";
    public static final String NAME = "NAME";
    public static final String TEXT_SEARCH_FIELD = "TEXT_SEARCH_FIELD";
    private static final String TAX_GROUP_ID = "TAX_GROUP_ID";
    private static final String COMITENT_TAX_GROUP_ID = "COMITENT_TAX_GROUP_ID";
    private static final String ICON_LINK = "ICON_LINK";
    public static final String IS_VISIBLE = "IS_VISIBLE";
    public static final String IS_ATTRIBUTES_INCONSISTENT = "IS_ATTRIBUTES_INCONSISTENT";
    public static final String ITEM_TYPE = "ITEM_TYPE";
    public static final String TAX_MODE = "TAX_MODE";
    public static final String TAX_MODE_SOURCE = "TAX_MODE_SOURCE";
    public static final String CASH_REGISTER_ITEM_TYPE = "CASH_REGISTER_ITEM_TYPE";

    /**
     * ORMLite stores enum fields by constant name by default, and refresh looks constants up by
     * exact name, so renaming one breaks stored rows and remote values.
     */
    public enum Type {
        ITEM,
        SERVICE,
    }

    /**
     * Each constant maps to one TaxSystem; refresh reads the mode from the remote item by constant
     * name.
     */
    public enum TaxMode {
        GENERAL(TaxSystem.OSN),
        SIMPLIFIED6(TaxSystem.USN_INCOME),
        SIMPLIFIED15(TaxSystem.USN_INCOME_OUTCOME),
        AGRICULTURAL(TaxSystem.ESN),
        PATENT(TaxSystem.PATENT),
        ;

        private final TaxSystem taxSystem;

        TaxMode(TaxSystem taxSystem) {
            this.taxSystem = taxSystem;
        }

        public TaxSystem getTaxSystem() {
            return taxSystem;
        }

        /**
         * Searches in declaration order, comparing by identity, and returns the first match, or
         * null when no constant carries the given system.
         */
        public static TaxMode fromTaxSystem(TaxSystem taxSystem) {
            TaxMode result = null;

            for (TaxMode taxMode : values()) {
                if (taxMode.taxSystem == taxSystem) {
                    result = taxMode;
                    break;
                }
            }

            return result;
        }
    }

    public enum TaxModeSource {
        FROM_CASHREGISTER,
        FROM_DIVISION,
        FROM_CATALOG_ITEM,
    }

    /**
     * A natural key supplied by the caller or by remote data rather than generated; equals and
     * hashCode use it alone.
     */
    @DatabaseField(id = true, columnName = ITEM_ID)
    private String id;
    @DatabaseField(foreign = true, columnName = CATEGORY_ID, index = true)
    private Category category;
    @DatabaseField(columnName = DESCRIPTION)
    private String description;
    @DatabaseField(columnName = NAME, index = true)
    private String name;
    /**
     * refresh fills this with the lowercased name, code and vendor code joined by semicolons, so
     * one indexed column serves text search on all three.
     */
    @DatabaseField(columnName = TEXT_SEARCH_FIELD, index = true)
    private String textSearchField;
    @DatabaseField(foreign = true, columnName = TAX_GROUP_ID)
    private TaxGroup taxGroup;
    @DatabaseField(foreign = true, columnName = COMITENT_TAX_GROUP_ID)
    private TaxGroup comitentTaxGroup;
    @DatabaseField(columnName = ICON_LINK)
    private String iconLink;
    /**
     * ORMLite fills these three collections from Sku, Price and ItemAttributeValue rows that
     * reference this item; refresh leaves them untouched.
     */
    @ForeignCollectionField
    private ForeignCollection<Sku> skus;
    @ForeignCollectionField
    private ForeignCollection<Price> prices;
    @ForeignCollectionField
    private ForeignCollection<ItemAttributeValue> itemAttributeValues;
    @DatabaseField(columnName = IS_VISIBLE)
    private boolean visible;
    @DatabaseField(columnName = IS_ATTRIBUTES_INCONSISTENT)
    private boolean isAttributesIncosistent;
    @DatabaseField(columnName = ITEM_TYPE)
    private Type type;
    @DatabaseField(columnName = TAX_MODE)
    private TaxMode taxMode;
    @DatabaseField(columnName = TAX_MODE_SOURCE)
    private TaxModeSource taxModeSource;
    @DatabaseField(columnName = CASH_REGISTER_ITEM_TYPE)
    private CashRegisterItemType cashRegisterItemType;

    public Item() {
    }

    public Item(String id) {
        this.id = id;
    }

    /**
     * Null yields an empty item. The foreign collections are shared, not copied.
     */
    public Item(Item item) {
        if (item != null) {
            this.id = item.id;
            this.category = item.category;
            this.description = item.description;
            this.name = item.name;
            this.textSearchField = item.textSearchField;
            this.taxGroup = item.taxGroup;
            this.comitentTaxGroup = item.comitentTaxGroup;
            this.iconLink = item.iconLink;
            this.skus = item.skus;
            this.prices = item.prices;
            this.itemAttributeValues = item.itemAttributeValues;
            this.visible = item.visible;
            this.isAttributesIncosistent = item.isAttributesIncosistent;
            this.type = item.type;
            this.taxMode = item.taxMode;
            this.taxModeSource = item.taxModeSource;
            this.cashRegisterItemType = item.cashRegisterItemType;
        }
    }

    /**
     * Overwrites everything except the id, the foreign collections, visible and the attributes
     * flag, then returns this for chaining. Enum strings must match constant names exactly, or
     * valueOf throws IllegalArgumentException. A null item type or register type falls back to
     * ITEM or GOODS, while a null tax mode or tax mode source keeps the previous value.
     */
    public Item refresh(ItemRemote remoteItem, Category category, TaxGroup taxGroup, TaxGroup comitentTaxGroup) {
        this.category = category;
        this.description = remoteItem.description;
        this.name = remoteItem.name;
        // Example: name Milk, code 123 and vendor code A1 give milk;123;a1. The name must be
        // non-null, or the lowercasing below throws NullPointerException when both codes are
        // absent.
        this.textSearchField = remoteItem.name;
        if (remoteItem.code != null)
            this.textSearchField += ";" + remoteItem.code;
        if (remoteItem.vendorCode != null)
            this.textSearchField += ";" + remoteItem.vendorCode;
        this.textSearchField = this.textSearchField.toLowerCase();
        this.taxGroup = taxGroup;
        this.comitentTaxGroup = comitentTaxGroup;
        this.iconLink = remoteItem.image;
        if (remoteItem.itemType != null) {
            this.type = Type.valueOf(remoteItem.itemType);
        } else {
            this.type = Type.ITEM;
        }
        if (remoteItem.casRegisterItemType != null) {
            this.cashRegisterItemType = CashRegisterItemType.valueOf(remoteItem.casRegisterItemType);
        } else {
            this.cashRegisterItemType = CashRegisterItemType.GOODS;
        }
        if (remoteItem.taxMode != null) {
            taxMode = TaxMode.valueOf(remoteItem.taxMode);
        }
        if (remoteItem.taxModeSource != null) {
            taxModeSource = TaxModeSource.valueOf(remoteItem.taxModeSource);
        }
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextSearchField() {
        return textSearchField;
    }

    public void setTextSearchField(String textSearchField) {
        this.textSearchField = textSearchField;
    }

    public TaxGroup getTaxGroup() {
        return taxGroup;
    }

    public void setTaxGroup(TaxGroup taxGroup) {
        this.taxGroup = taxGroup;
    }

    public TaxGroup getComitentTaxGroup() {
        return comitentTaxGroup;
    }

    public void setComitentTaxGroup(TaxGroup comitentTaxGroup) {
        this.comitentTaxGroup = comitentTaxGroup;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * True only if the item is visible and at least one price is valid today; the && skips the
     * price scan for hidden items.
     */
    public boolean canSell() {
        final LocalDate now = LocalDate.now();

        return isVisible() && hasValidPrice(now);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isAttributesIncosistent() {
        return isAttributesIncosistent;
    }

    public void setAttributesIncosistent(boolean attributesIncosistent) {
        isAttributesIncosistent = attributesIncosistent;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public TaxMode getTaxMode() {
        return taxMode;
    }

    public void setTaxMode(final TaxMode taxMode) {
        this.taxMode = taxMode;
    }

    public TaxModeSource getTaxModeSource() {
        return taxModeSource;
    }

    public void setTaxModeSource(final TaxModeSource taxModeSource) {
        this.taxModeSource = taxModeSource;
    }

    /**
     * Stops at the first price valid on the date. It requires prices to be non-null, because the
     * for-each dereferences the collection directly.
     */
    private boolean hasValidPrice(final LocalDate now) {
        boolean hasValidPrice = false;
        for (final Price price : prices) {
            if (price.isValidOnDate(now)) {
                hasValidPrice = true;
                break;
            }
        }

        return hasValidPrice;
    }

    public ForeignCollection<Sku> getSkus() {
        return skus;
    }

    public void setSkus(ForeignCollection<Sku> skus) {
        this.skus = skus;
    }

    /**
     * Among prices whose start day is not after today, picks the one with the latest validFrom and
     * breaks exact ties by the lower price per unit; returns null if prices is null or no price
     * has started. Example with today the 10th: prices starting the 1st at 100, the 5th at 120,
     * the 5th at 90 and the 15th at 80 yield the 5th-at-90 price, since the 15th is skipped, the
     * 5th beats the 1st and 90 beats 120.
     */
    @Nullable
    public Price getCurrentPrice() {
        final LocalDate now = new LocalDate();
        // Starting at 0 lets a price with validFrom 0 still win through the tie branch while
        // nothing is chosen yet; a negative validFrom never wins.
        long maxValidFrom = 0;
        Price actualPrice = null;
        if (prices != null) {
            for (final Price price : prices) {
                // The start is compared with today by calendar day in the default time zone, but
                // the maximum is tracked on the raw long, so two starts on the same day still
                // order by their exact values.
                final LocalDate validFrom = new LocalDate(price.getValidFrom());
                if (!validFrom.isAfter(now)) {
                    if (price.getValidFrom() > maxValidFrom || (
                            price.getValidFrom() == maxValidFrom &&
                                    (actualPrice == null || price.getPriceForOneUom() < actualPrice.getPriceForOneUom())
                    )) {
                        actualPrice = price;
                        maxValidFrom = price.getValidFrom();
                    }
                }
            }
        }
        return actualPrice;
    }

    public CashRegisterItemType getCashRegisterItemType() {
        return cashRegisterItemType;
    }

    public void setCashRegisterItemType(CashRegisterItemType cashRegisterItemType) {
        this.cashRegisterItemType = cashRegisterItemType;
    }

    /**
     * Uses getClass, so a subclass instance never equals an Item; two items with null ids compare
     * equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Item item = (Item) o;
        return Objects.equals(id, item.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ITEM_ID;
    }

    @Override
    public String toString() {
        return "Item{" +
                "id='" + id + '\'' +
                ", category=" + category +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", textSearchField='" + textSearchField + '\'' +
                ", taxGroup=" + taxGroup +
                ", comitentTaxGroup=" + comitentTaxGroup +
                ", iconLink='" + iconLink + '\'' +
                ", skus=" + skus +
                ", prices=" + prices +
                ", itemAttributeValues=" + itemAttributeValues +
                ", visible=" + visible +
                ", isAttributesIncosistent=" + isAttributesIncosistent +
                ", type=" + type +
                ", taxMode=" + taxMode +
                ", taxModeSource=" + taxModeSource +
                ", cashRegisterItemType=" + cashRegisterItemType +
                '}';
    }
}
