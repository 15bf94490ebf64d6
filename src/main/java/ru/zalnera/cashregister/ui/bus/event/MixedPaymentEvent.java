/*
 * Payment event whose mixedPayment map holds one amount per payment type. getTotalSum adds all the
 * amounts, and the per-type methods scan the map using equals. The isCardPayed flag starts false;
 * once it is set, hasPaymentType reports false for every type.
 */
package ru.zalnera.cashregister.ui.bus.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;

public class MixedPaymentEvent extends PaymentEvent implements Serializable {

    public final Map<PaymentTypeValue, Long> mixedPayment = new HashMap<>();

    public MixedPaymentEvent(UiStep step, Check check) {
        super(step, check);
    }

    private boolean isCardPayed = false;

    public long getTotalSum(){
        // Sums as long and gives 0 for an empty map; for example, amounts of 300 and 200 give 500.
        return mixedPayment.values().stream().mapToLong(Long::longValue).sum();
    }

    public boolean hasPaymentType(PaymentTypeValue paymentType){
        return mixedPayment.keySet().stream().anyMatch(paymentTypeValue -> paymentTypeValue.equals(paymentType)) && !isCardPayed;
    }

    public Long getPaymentTypeSum(PaymentTypeValue paymentType){
        // Returns 0, not null, for a type with no entry.
        return mixedPayment.entrySet().stream()
                .filter(paymentTypeValueLongEntry -> paymentTypeValueLongEntry.getKey().equals(paymentType))
                .map(Map.Entry::getValue)
                .mapToLong(Long::longValue)
                .sum();
    }

    public void setIsCardPayed(boolean isCardPayed){
        this.isCardPayed = isCardPayed;
    }


}
