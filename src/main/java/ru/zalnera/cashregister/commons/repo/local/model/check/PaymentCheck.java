/*
 * A Check whose operation type is fixed to PAYMENT by its constructor.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import ru.zalnera.cashregister.commons.repo.local.model.OperationType;

public class PaymentCheck extends Check {
    public PaymentCheck() {
        super(OperationType.PAYMENT);
    }
}
