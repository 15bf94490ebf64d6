/*
 * Recomputes category visibility after a sync: a category is visible when it holds items or is an
 * ancestor of one that does. The constructor snapshots the visible item and category counts, so it
 * must run before the sync writes. handle() compares against those counts and skips all work when
 * neither has changed.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.post_handler;

import java.util.HashSet;
import java.util.Set;

import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;

public class CategoriesPostHandler implements PostHandler {

    private CategoriesDao categoriesDao;
    private ItemsDao itemsDao;
    private long oldVisibleItemsCount;
    private long oldVisibleCategoriesCount;

    public CategoriesPostHandler() {
        this.categoriesDao = CategoriesDao.getInstance();
        this.itemsDao = ItemsDao.getInstance();
        this.oldVisibleItemsCount = this.itemsDao.getVisibleCount();
        this.oldVisibleCategoriesCount = this.categoriesDao.getVisibleCount();
    }

    @Override
    public void handle() {
        if (this.oldVisibleCategoriesCount != this.categoriesDao.getVisibleCount()
                || this.oldVisibleItemsCount != this.itemsDao.getVisibleCount()) {
            Set<String> categoriesWithItems = this.itemsDao.getCategoriesWithItems();
            Set<String> visibleCategories = new HashSet<>();
            for (String categoryId : categoriesWithItems) {
                visibleCategories.add(categoryId);
                // Climbs the parent chain, stopping at a root or at an ancestor already in the
                // set, whose ancestors were added earlier. Items in C (parent B, grandparent A)
                // and in D (parent B) yield {C, B, A, D}, and D's climb stops at B.
                while (categoryId != null) {
                    String parentCategoryId = this.categoriesDao.getParentCategoryId(categoryId);
                    if (parentCategoryId != null && !visibleCategories.contains(parentCategoryId)) {
                        categoryId = parentCategoryId;
                        visibleCategories.add(categoryId);
                    } else {
                        categoryId = null;
                    }
                }
            }
            this.categoriesDao.updateVisibility(visibleCategories);
        }
    }
}
