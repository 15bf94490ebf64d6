/*
 * Gives the rest of the program one shared ORMLite DAO for ActionEventEntity rows keyed by String,
 * built on BaseDao's logging wrappers. init must run with a connection source before getInstance,
 * which returns null until then.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.ActionEventEntity;

public class ActionEventDao extends BaseDao<ActionEventEntity, String> {

	/**
	 * Set by init; each later init call replaces the previous instance.
	 */
	private static ActionEventDao INSTANCE;

	private ActionEventDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, new ActionEventEntity());
	}

	public static void init (@NotNull ConnectionSource connectionSource) throws SQLException {
		INSTANCE = new ActionEventDao(connectionSource);
	}

	public static ActionEventDao getInstance() {
		return INSTANCE;
	}

	@Override
	public BaseDaoImpl<ActionEventEntity, String> getDao() throws SQLException {
		return DaoManager.createDao(connectionSource, ActionEventEntity.class);
	}

}
