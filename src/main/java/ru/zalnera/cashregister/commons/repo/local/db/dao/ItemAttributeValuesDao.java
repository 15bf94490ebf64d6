/*
 * DAO for ItemAttributeValue rows keyed by Integer, with a static instance set by init. It returns
 * the values linked to one item, or those whose attribute matches an id. SQL errors are logged and
 * give an empty list.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Attribute;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.ItemAttributeValue;

public class ItemAttributeValuesDao extends BaseDao<ItemAttributeValue, Integer> {

    private static ItemAttributeValuesDao INSTANCE;

    private ItemAttributeValuesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new ItemAttributeValue());
    }

    public static void init(@NotNull final ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new ItemAttributeValuesDao(connectionSource);
    }

    public static ItemAttributeValuesDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<ItemAttributeValue, Integer> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, ItemAttributeValue.class);
    }

    public List<ItemAttributeValue> forItem(Item item) {
        try {
            // On failure it returns a new mutable list, unlike getByType's immutable empty list.
            return queryBuilder().where().eq("ITEM", item).query();
        } catch (SQLException e) {
            getLog().error("Failed to call forItem {}", item, e);
            return new ArrayList<>();
        }
    }

    public List<ItemAttributeValue> getByType(final String attributeId) {
        // The attribute is loaded through the AttributesDao singleton before the try, and the
        // attribute object, not the id string, is compared with ATTRIBUTE_ID.
        final Attribute attribute = AttributesDao.getInstance().queryForId(attributeId);
        try {
            return getDao().queryBuilder().where().eq("ATTRIBUTE_ID", attribute).query();
        } catch (SQLException e) {
            getLog().error("Failed to call getByType {}", attributeId, e);
            return Collections.emptyList();
        }
    }
}
