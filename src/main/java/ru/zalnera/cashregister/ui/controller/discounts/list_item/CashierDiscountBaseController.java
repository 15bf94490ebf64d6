/*
 * Base class for list-item controllers that act on one cashier discount in the current check.
 * onCreate fetches the shared payment processor, reads the discount entity from the bundle, and
 * then calls the subclass's loadData, so both getters are already set inside loadData.
 * updateDataTotalSum posts the processor's current check on the bus after any change.
 */
package ru.zalnera.cashregister.ui.controller.discounts.list_item;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.CheckUpdateEvent;

public abstract class CashierDiscountBaseController extends Controller {
    public static final String EXTRA_DISCOUNT_CHECK = "EXTRA_DISCOUNT_CHECK";

    private DiscountEntity discountEntity;
    private PaymentProcessor paymentProcessor;

    @Override
    public void onCreate(@NotNull Bundle b) {
        super.onCreate(b);
        paymentProcessor = PaymentProcessorHolder.get();
        discountEntity = (DiscountEntity) b.getSerializable(EXTRA_DISCOUNT_CHECK);
        // Runs inside the base onCreate, so a subclass's loadData finishes before the subclass's
        // own onCreate code attaches its listeners.
        loadData();
    }

    public abstract void loadData();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void updateDataTotalSum() {
        getBus().post(new CheckUpdateEvent(paymentProcessor.getCheck()));
    }


    public DiscountEntity getDiscountEntity() {
        return discountEntity;
    }

    public PaymentProcessor getPaymentProcessor() {
        return paymentProcessor;
    }
}
