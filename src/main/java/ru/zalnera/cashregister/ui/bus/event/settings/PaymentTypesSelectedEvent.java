/*
 * Event carrying a list of chosen payment types. The list reference is stored as given, not
 * copied, so later changes by the sender remain visible.
 */
package ru.zalnera.cashregister.ui.bus.event.settings;

import java.util.List;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;

public class PaymentTypesSelectedEvent {

    public final List<PaymentType> selectedPaymentTypes;

    public PaymentTypesSelectedEvent(List<PaymentType> selectedPaymentTypes) {
        this.selectedPaymentTypes = selectedPaymentTypes;
    }
}
