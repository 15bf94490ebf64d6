package ru.zalnera.cashregister.ui.controller.registration;

import java.io.Serializable;

/**
 * One choice in a registration list: the id reported back on selection, the title shown and an
 * optional second line (null shows none).
 */
public class RegistrationListItem implements Serializable {
    /**
     * The fields are final, so changing an item's text means building a new item.
     */
    public final String id;
    public final String title;
    public final String desc;

    /**
     * The second line is null, so none is shown.
     */
    public RegistrationListItem(String id, String title) {
        this(id, title, null);
    }

    public RegistrationListItem(String id, String title, String desc) {
        this.id = id;
        this.title = title;
        this.desc = desc;
    }
}
