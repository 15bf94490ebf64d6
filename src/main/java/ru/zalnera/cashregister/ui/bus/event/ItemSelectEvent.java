/*
 * Bus event carrying an Item and the allowPermissiveMode flag, which the one-argument constructor
 * sets to false.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.db.model.Item;

public class ItemSelectEvent {

    public final Item item;
    public final boolean allowPermissiveMode;

    public ItemSelectEvent(Item item) {
        this.item = item;
        this.allowPermissiveMode = false;
    }

    public ItemSelectEvent(Item item, boolean allowPermissiveMode) {
        this.item = item;
        this.allowPermissiveMode = allowPermissiveMode;
    }

}
