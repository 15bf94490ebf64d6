/*
 * Finds BarCode rows by barcode text stored in the UOM column, through a shared instance that init
 * creates and getInstance returns. Both finders return an empty immutable list on SQLException and
 * do not log it.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;

public class BarCodesDao extends BaseDao<BarCode, String> {

	private static BarCodesDao INSTANCE;

	private BarCodesDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, new BarCode());
	}

	public static void init (@NotNull ConnectionSource connectionSource) throws SQLException {
		INSTANCE = new BarCodesDao(connectionSource);
	}

	public static BarCodesDao getInstance() {
		return INSTANCE;
	}

	@Override
	public BaseDaoImpl<BarCode, String> getDao() throws SQLException {
		return DaoManager.createDao(connectionSource, BarCode.class);
	}

	/**
	 * The text is wrapped in % wildcards, so any stored value containing it matches; a % or _
	 * inside the argument also acts as a wildcard.
	 */
	public List<BarCode> findLikeBarcode(@NotNull String barcode) {
		try {
			return getDao().queryBuilder().where().like("UOM", "%" + barcode + "%").query();
		} catch (SQLException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Returns every row whose UOM equals the text exactly, hence a list rather than one row.
	 */
	public List<BarCode> findByBarcode(@NotNull String barcode) {
		try {
			return getDao().queryBuilder().where().eq("UOM", barcode).query();
		} catch (SQLException e) {
			return Collections.emptyList();
		}
	}
}
