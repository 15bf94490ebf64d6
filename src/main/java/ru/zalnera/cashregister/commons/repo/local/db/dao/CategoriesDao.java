/*
 * Reads and updates the category tree, where each Category may point to a parent through
 * PARENT_CATEGORY_ID and carries an IS_VISIBLE flag. getTopCategories lists the visible roots, and
 * getChildrenCategories lists the visible children of one category. Both sort by name, ignoring
 * case. updateVisibility sets the flag across the whole table from a set of ids, and
 * getVisibleCount counts the visible rows.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Category;

public class CategoriesDao extends BaseDao<Category, String> {

	private static CategoriesDao INSTANCE;

	/**
	 * Package-private, unlike the constructors of the other DAOs, so code in this package can
	 * build an instance apart from init.
	 */
	CategoriesDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, new Category());
	}

	public static void init (@NotNull ConnectionSource connectionSource) throws SQLException {
		INSTANCE = new CategoriesDao(connectionSource);
	}

	public static CategoriesDao getInstance() {
		return INSTANCE;
	}

	@Override
	public BaseDaoImpl<Category, String> getDao() throws SQLException {
		return DaoManager.createDao(connectionSource, Category.class);
	}

	@NotNull
	public List<Category> getTopCategories() {
		try {
			return queryBuilder().
					orderByRaw("NAME COLLATE NOCASE").
					where().isNull("PARENT_CATEGORY_ID").and().
					eq("IS_VISIBLE", true).
					query();
		} catch (SQLException e) {
			getLog().error("Failed to top categories", e);
			return new ArrayList<>();
		}
	}

	public List<Category> getChildrenCategories(Category category) {
		// A null category stands for the root level, so a walk down the tree can start from null.
		if (category == null) return getTopCategories();

		try {
			return queryBuilder().
					orderByRaw("NAME COLLATE NOCASE").
					where().eq("PARENT_CATEGORY_ID", category).and().
					eq("IS_VISIBLE", true).
					query();
		} catch (SQLException e) {
			getLog().error("Failed to get children categories for {}", category, e);
			return new ArrayList<>();
		}
	}

	/**
	 * Returns null when no category has this id, when the category has no parent, or when the
	 * query fails.
	 */
	public String getParentCategoryId(String id) {
		try {
			Category category = queryBuilder().where().eq("CATEGORY_ID", id).queryForFirst();
			if (category == null || category.getParentCategory() == null) {
				return null;
			} else {
				return category.getParentCategory().getId();
			}
		} catch (SQLException e) {
			getLog().error("Failed to get parent category id for {}", id, e);
			return null;
		}
	}

	public long getVisibleCount() {
		try {
			QueryBuilder<Category, String> queryBuilder = getDao().queryBuilder();
			// setCountOf turns the select into a COUNT query for countOf; failures give 0.
			queryBuilder.setCountOf(true);
			queryBuilder.setWhere(queryBuilder.where().eq("IS_VISIBLE", true));
			return getDao().countOf(queryBuilder.prepare());
		} catch (SQLException e) {
			getLog().error("Failed to get visible count ", e);
			return 0;
		}
	}

	public void updateVisibility(Set<String> visibleCategories) {
		try {
			UpdateBuilder<Category, String> updateBuilder = getDao().updateBuilder();
			// Runs two separate updates: ids in the set become visible and all others hidden. With
			// rows A, B and C and the set {A, C}, A and C end up visible and B hidden. If the
			// second update fails, the first stays applied.
			updateBuilder.where().in("CATEGORY_ID", visibleCategories);
			updateBuilder.updateColumnValue("IS_VISIBLE", true);
			updateBuilder.update();

			updateBuilder = getDao().updateBuilder();
			updateBuilder.where().notIn("CATEGORY_ID", visibleCategories);
			updateBuilder.updateColumnValue("IS_VISIBLE", false);
			updateBuilder.update();
		} catch (SQLException e) {
			getLog().error("Failed to get visible count ", e);
		}
	}

}
