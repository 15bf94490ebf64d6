/*
 * Bus event carrying one Document from the local database model, stored as passed.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;

public class DocumentSelectEvent {

    public final Document document;

    public DocumentSelectEvent(Document document) {
        this.document = document;
    }

}
