/*
 * Keeps the cash register model record. setCashRegisterModelEntity replaces the table's contents
 * with one entity, getCashRegisterModelEntity reads back the row with the highest FN_ID, and
 * updateParametrs rewrites two FN columns in place. All of this work goes through the DAO from
 * getDao, on the instance that init stores for getInstance.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.CashRegisterModelEntity;

public class CashRegisterModelDao extends BaseDao<CashRegisterModelEntity, String> {

	private static CashRegisterModelDao INSTANCE;

	private CashRegisterModelDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, new CashRegisterModelEntity());
	}

	public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
		INSTANCE = new CashRegisterModelDao(connectionSource);
	}

	public static CashRegisterModelDao getInstance() {
		return INSTANCE;
	}

	@Override
	public BaseDaoImpl<CashRegisterModelEntity, String> getDao() throws SQLException {
		return DaoManager.createDao(connectionSource, CashRegisterModelEntity.class);
	}

	public void setCashRegisterModelEntity(CashRegisterModelEntity cashRegisterModelEntity) {
		try {
			DeleteBuilder<CashRegisterModelEntity, String> deleteBuilder =
					getDao().deleteBuilder();
			// The delete builder has no where clause, so every row is removed before the insert.
			// create logs and returns -1 on failure, and in that case the table is left empty.
			deleteBuilder.delete();
			create(cashRegisterModelEntity);
		} catch (SQLException e) {
			getLog().error("Failed to top categories", e);
		}
	}

	public CashRegisterModelEntity getCashRegisterModelEntity () throws SQLException {
		QueryBuilder<CashRegisterModelEntity, String> queryBuilder =
				getDao().queryBuilder();
		// Returns null when the table is empty; SQLException is passed on to the caller.
		return queryBuilder.orderBy("FN_ID", false).queryForFirst();

	}

	public void updateParametrs(Set<String> cashRegisterModel) {
		try {
			UpdateBuilder<CashRegisterModelEntity, String> updateBuilder =
					getDao().updateBuilder();
			// Writes the given value into FN_DATE and FN_NUMBER, only for rows whose FN_ID is 1;
			// failures are logged and swallowed.
			updateBuilder.updateColumnValue("FN_DATE", cashRegisterModel);
			updateBuilder.updateColumnValue("FN_NUMBER", cashRegisterModel);
			updateBuilder.where().in("FN_ID", 1);
			updateBuilder.update();
		} catch (SQLException e) {
			getLog().error("Failed to get visible count ", e);
		}
	}

}
