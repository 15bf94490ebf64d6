/*
 * Serializable bus event pairing a long sum with the payment type it applies to; both fields are
 * final and set only in the constructor.
 */
package ru.zalnera.cashregister.ui.bus.event;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;

public class MixedPaymentUpdateEvent implements Serializable {

    public final long sum;
    public final PaymentTypeValue paymentTypeValue;

    public MixedPaymentUpdateEvent(long sum, PaymentTypeValue paymentTypeValue) {
        this.sum = sum;
        this.paymentTypeValue = paymentTypeValue;
    }
}
