/*
 * Common base for the singleton DAOs, extending ORMLite's BaseDaoImpl. The constructor takes the
 * entity class and its id column name from a DbModel sample. The overridden create, update,
 * queryForId and queryForAll log SQLException and return -1, null or an empty list instead of
 * throwing. The batch methods call the superclass methods inside callBatchTasks, so a failing row
 * still throws. Subclasses supply getDao, which is built by DaoManager for the same entity class.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.model.DbModel;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;

public abstract class BaseDao<T, E> extends BaseDaoImpl<T, E> {
	private final String idName;
	private final Logger log;
	private final PreferencesHelper preferencesHelper;

	protected BaseDao(ConnectionSource connectionSource, DbModel dbModel) throws SQLException {
		// The sample's runtime class becomes the entity class, so it has to be the class T stands
		// for; this cast is not checked at run time.
		super(connectionSource, (Class<T>) dbModel.getClass());
		idName = dbModel.getIdFieldName();
		log = LoggerFactory.getLogger(getClass());
		preferencesHelper = PreferencesHelperProvider.get();
	}

	public final Logger getLog() {
		return log;
	}

	public final PreferencesHelper getPreferencesHelper() {
		return preferencesHelper;
	}

	public abstract BaseDaoImpl<T, E> getDao() throws SQLException;

	@Nullable
	public T getLast() {
		T result = null;
		try {
			// Sorts by the id column in descending order and takes the first row, so the row with
			// the highest id is returned; the result is null for an empty table or on error.
			result = super.queryForFirst(queryBuilder().orderBy(idName, false).prepare());
		} catch (SQLException e) {
			getLog().error("Failed to get last result", e);
		}
		return result;
	}

	@NotNull
	@Override
	public List<T> queryForAll() {
		List<T> result = null;
		try {
			result = super.queryForAll();
		} catch (SQLException e) {
			getLog().error("Failed to query for all", e);
		}
		return result == null ? Collections.EMPTY_LIST : result;
	}

	@Override
	public int update(T item) {
		try {
			return super.update(item);
		} catch (SQLException e) {
			getLog().error("Failed to update item {}", item, e);
			return -1;
		}
	}

	@Override
	public int create(T item) {
		try {
			return super.create(item);
		} catch (SQLException e) {
			getLog().error("Failed to create item", item, e);
			return -1;
		}
	}

	@Override
	public int create(Collection<T> item) {
		try {
			return super.create(item);
		} catch (SQLException e) {
			getLog().error("Failed to create item", e);
			return -1;
		}
	}

	public void batchCreate(@Nullable List<T> list) throws SQLException {
		if (list == null) return;
		// super.create is used instead of the overridden create, so a SQLException leaves the
		// callable and batchCreate rather than being logged and skipped.
		callBatchTasks(() -> {
			for (T t : list) {
				super.create(t);
			}
			return null;
		});
	}

	public void batchUpdate(@Nullable List<T> list) throws SQLException {
		if (list == null) return;
		callBatchTasks(() -> {
			for (T t : list) {
				super.update(t);
			}
			return null;
		});
	}

	public void batchCreateOrUpdate(@Nullable List<T> list) throws SQLException {
		if (list == null) return;
		callBatchTasks(() -> {
			for (T t : list) {
				super.createOrUpdate(t);
			}
			return null;
		});
	}

	public void batchRecreate(@Nullable List<T> list) throws SQLException{
		if (list == null) return;
		callBatchTasks(() -> {
			// deleteAll logs rather than throws, so the inserts still run if clearing the table
			// fails.
			deleteAll();
			for (T t : list) {
				super.create(t);
			}
			return null;
		});
	}

	@Override
	public T queryForId(E id) {
		try {
			return super.queryForId(id);
		} catch (SQLException e) {
			getLog().error("Failed to query for id {}", id, e);
			return null;
		}
	}

	public List<T> queryForIds(List<E> ids) {
		try {
			// Builds a single IN query on the id column; ids with no row are just absent from the
			// result, and a failure yields a new empty list.
			return queryBuilder().where().in(idName, ids).query();
		} catch (SQLException e) {
			getLog().error("Failed to find {} entities by ids", dataClass);
			return new ArrayList<>();
		}
	}

	void deleteAll() {
		try {
			TableUtils.clearTable(getConnectionSource(), dataClass);
		} catch (SQLException e) {
			getLog().error("Failed to delete all", e);
		}
	}
}
