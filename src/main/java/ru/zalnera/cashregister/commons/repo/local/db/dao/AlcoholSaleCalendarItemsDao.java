/*
 * Looks up alcohol sale calendar rows by kind. Each query filters the TYPE column on an
 * AlcoholSaleCalendarType name, and the date-based ones also match a second column against a value
 * derived from the given DateTime. Like the other DAOs here, it is one shared instance that init
 * must create before getInstance is used. Every lookup logs a SQLException and returns an empty
 * immutable list, so callers cannot tell a failure from having no matching rows.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

import ru.zalnera.cashregister.commons.repo.local.db.model.AlcoholSaleCalendarItem;
import ru.zalnera.cashregister.commons.repo.local.db.model.AlcoholSaleCalendarType;

public class AlcoholSaleCalendarItemsDao extends BaseDao<AlcoholSaleCalendarItem, String> {

	private static AlcoholSaleCalendarItemsDao INSTANCE;

	private AlcoholSaleCalendarItemsDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, new AlcoholSaleCalendarItem());
	}

	public static void init (@NotNull ConnectionSource connectionSource) throws SQLException {
		INSTANCE = new AlcoholSaleCalendarItemsDao(connectionSource);
	}

	public static AlcoholSaleCalendarItemsDao getInstance() {
		return INSTANCE;
	}

	@Override
	public BaseDaoImpl<AlcoholSaleCalendarItem, String> getDao() throws SQLException {
		return DaoManager.createDao(connectionSource, AlcoholSaleCalendarItem.class);
	}

	/**
	 * The type is matched by its toString form, so a null type throws NullPointerException before
	 * any query runs.
	 */
	public List<AlcoholSaleCalendarItem> getAlcoholSaleCalendarItemByType(AlcoholSaleCalendarType type) {
		try {
			return getDao().queryBuilder().where().eq("TYPE", type.toString()).query();
		} catch (SQLException e) {
			getLog().error("Failed to get AlcoholSaleCalendarItemByType", e);
			return Collections.emptyList();
		}
	}

	public List<AlcoholSaleCalendarItem> getExceptional(DateTime date) {
		// EXCEPTIONAL_DAY is compared as text, so the date is cut to its local date in this
		// DateTime's zone and formatted as two-digit day, two-digit month and four-digit year
		// separated by dots; the time of day plays no part.
		String localDate = date.toLocalDate().toString("dd.MM.yyyy");
		try {
			return getDao().queryBuilder().where().
					eq("TYPE", AlcoholSaleCalendarType.EXCEPTIONAL_DATE.toString()).and().
					eq("EXCEPTIONAL_DAY", localDate).
					query();
		} catch (SQLException e) {
			getLog().error("Failed to get exceptional", e);
			return Collections.emptyList();
		}
	}

	public List<AlcoholSaleCalendarItem> getDateInYear(DateTime date) {
		try {
			// Only the day of the month, 1 to 31, is compared with DAY_IN_ANY_YEAR; month and year
			// take no part in the match.
			return getDao().queryBuilder().where().
					eq("TYPE", AlcoholSaleCalendarType.DATE_IN_ANY_YEAR.toString()).and().
					eq("DAY_IN_ANY_YEAR", date.getDayOfMonth()).
					query();
		} catch (SQLException e) {
			getLog().error("Failed to get softDate in year", e);
			return Collections.emptyList();
		}
	}

	public List<AlcoholSaleCalendarItem> getDateInWeek(DateTime date) {
		try {
			// Joda numbers weekdays from Monday as 1 to Sunday as 7, so subtracting one gives
			// Monday 0 through Sunday 6; a Wednesday, day 3, matches rows whose DAY_OF_WEEK holds
			// 2.
			return getDao().queryBuilder().where().
					eq("TYPE", AlcoholSaleCalendarType.DAY_OF_WEEK.toString()).and().
					eq("DAY_OF_WEEK", date.getDayOfWeek()-1).
					query();
		} catch (SQLException e) {
			getLog().error("Failed to get day in week", e);
			return Collections.emptyList();
		}
	}

	public List<AlcoholSaleCalendarItem> getWorkDay() {
		try {
			return getDao().queryBuilder().where().
					eq("TYPE", AlcoholSaleCalendarType.WORKING_DAY.toString()).
					query();
		} catch (SQLException e) {
			getLog().error("Failed to get workDay", e);
			return Collections.emptyList();
		}
	}

	public List<AlcoholSaleCalendarItem> getOffDay() {
		try {
			return getDao().queryBuilder().where().
					eq("TYPE", AlcoholSaleCalendarType.DAY_OFF.toString()).
					query();
		} catch (SQLException e) {
			getLog().error("Failed to get OffDay", e);
			return Collections.emptyList();
		}
	}

	public List<AlcoholSaleCalendarItem> getAnyDay() {
		try {
			return getDao().queryBuilder().where().
					eq("TYPE", AlcoholSaleCalendarType.ANY_DAY.toString()).
					query();
		} catch (SQLException e) {
			getLog().error("Failed to get anyDay", e);
			return Collections.emptyList();
		}
	}

}
