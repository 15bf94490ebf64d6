/*
 * Bus event carrying one Category, stored as passed, with no null check.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.db.model.Category;

public class CategorySelectEvent {

    public final Category category;

    public CategorySelectEvent(Category category) {
        this.category = category;
    }

}
