/*
 * A refund receipt whose operation type is always REFUND, optionally linked to a payment document.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import org.jetbrains.annotations.Nullable;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;

/**
 * Чек возврата прихода
 */
public class RefundCheck extends Check {

    /**
     * Stays null after the no-argument constructor or a null argument, and getPaymentDocument
     * returns it as is.
     */
    private Document paymentDocument;

    public RefundCheck() {
        super(OperationType.REFUND);
    }

    public RefundCheck(@Nullable Document paymentDocument) {
        super(OperationType.REFUND);
        this.paymentDocument = paymentDocument;
    }

    public Document getPaymentDocument() {
        return paymentDocument;
    }
}
