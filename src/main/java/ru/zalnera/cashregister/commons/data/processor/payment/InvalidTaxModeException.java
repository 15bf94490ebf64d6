/*
 * Checked exception carrying a message plus both tax systems involved: the one set for the check
 * and the one of the item.
 */
package ru.zalnera.cashregister.commons.data.processor.payment;

import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;

public class InvalidTaxModeException extends Exception {
    public final TaxSystem checkTaxSystem;
    public final TaxSystem itemTaxSystem;

    public InvalidTaxModeException(String message, TaxSystem checkTaxSystem, TaxSystem itemTaxSystem) {
        super(message);
        this.checkTaxSystem = checkTaxSystem;
        this.itemTaxSystem = itemTaxSystem;
    }
}
