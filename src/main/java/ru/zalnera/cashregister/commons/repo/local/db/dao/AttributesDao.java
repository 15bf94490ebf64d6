/*
 * Holds the one shared DAO for Attribute rows keyed by String. It adds nothing to BaseDao, so all
 * reads and writes use the inherited logging wrappers. init must be called with a connection
 * source first, because getInstance returns the stored field as it is, which is null before init.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Attribute;

public class AttributesDao extends BaseDao<Attribute, String> {

	private static AttributesDao INSTANCE;

	private AttributesDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, new Attribute());
	}

	public static void init (@NotNull ConnectionSource connectionSource) throws SQLException {
		INSTANCE = new AttributesDao(connectionSource);
	}

	public static AttributesDao getInstance() {
		return INSTANCE;
	}

	@Override
	public BaseDaoImpl<Attribute, String> getDao() throws SQLException {
		return DaoManager.createDao(connectionSource, Attribute.class);
	}
}
