/*
 * Bus event wrapping one CheckItem, stored as passed, with no checks.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;

public class CheckItemEdit {

    public final CheckItem checkItem;


    public CheckItemEdit(CheckItem checkItem) {
        this.checkItem = checkItem;
    }

}
