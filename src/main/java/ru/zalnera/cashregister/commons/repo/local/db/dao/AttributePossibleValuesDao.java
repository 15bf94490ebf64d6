/*
 * Serves the allowed values of attributes through a shared instance that init creates and
 * getInstance returns, with one lookup that lists the values belonging to a given attribute.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Attribute;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributePossibleValue;

public class AttributePossibleValuesDao extends BaseDao<AttributePossibleValue, String> {

	private static AttributePossibleValuesDao INSTANCE;

	private AttributePossibleValuesDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, new AttributePossibleValue());
	}

	public static void init (@NotNull ConnectionSource connectionSource) throws SQLException {
		INSTANCE = new AttributePossibleValuesDao(connectionSource);
	}

	public static AttributePossibleValuesDao getInstance() {
		return INSTANCE;
	}

	@Override
	public BaseDaoImpl<AttributePossibleValue, String> getDao() throws SQLException {
		return DaoManager.createDao(connectionSource, AttributePossibleValue.class);
	}

	/**
	 * ORMLite turns the Attribute object into its id for the ATTRIBUTE_ID foreign column. On a
	 * SQLException the failure is logged together with the attribute, and a new mutable empty list
	 * is returned.
	 */
	public List<AttributePossibleValue> forAttribute (Attribute attribute) {
		try {
			return getDao().queryBuilder().where().eq("ATTRIBUTE_ID", attribute).query();
		} catch (SQLException e) {
			getLog().error("Failed to call forAttribute {}", attribute, e);
			return new ArrayList<>();
		}
	}
}
