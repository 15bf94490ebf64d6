/*
 * Payment event for one payment type that passes the UI step and check to PaymentEvent. The
 * payment type is fixed at construction. Income and charge are mutable long fields that stay zero
 * until their setters are called.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;

public class SinglePaymentEvent extends PaymentEvent {
    public final PaymentTypeValue paymentType;
    private long income;
    private long charge;

    /**
     * Payment type and check are both null with this constructor.
     */
    public SinglePaymentEvent(UiStep uiStep) {
        this(uiStep, null, null);
    }

    public SinglePaymentEvent(UiStep uiStep, Check check) {
        this(uiStep, null, check);
    }

    /**
     * Both shorter constructors delegate here, so the super call happens only in this constructor.
     */
    public SinglePaymentEvent(UiStep uiStep, PaymentTypeValue paymentType, Check check) {
        super(uiStep, check);
        this.paymentType = paymentType;
    }

    public long getIncome() {
        return income;
    }

    public void setIncome(long income) {
        this.income = income;
    }

    public long getCharge() {
        return charge;
    }

    public void setCharge(long charge) {
        this.charge = charge;
    }
}
