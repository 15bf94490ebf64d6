/*
 * Serializable pairing of a cash register model with the text shown for it, both fixed at
 * construction through public final fields.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;

public class CashRegisterItem implements Serializable {
    public final CashRegisterModel model;
    public final String displayName;

    public CashRegisterItem(CashRegisterModel model, String displayName) {
        this.model = model;
        this.displayName = displayName;
    }
}
