/*
 * Declares what every discount rule offers: applying itself to a check, reporting its id, type and
 * regular flag, and answering whether it holds at a given date-time, for a division id and for a
 * set of region ids.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount;

import java.io.Serializable;
import java.util.Set;

import org.joda.time.LocalDateTime;

import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDC;

public interface Discount extends Serializable{
    void apply(CheckDC cashReceiptDC);
    public String getId();
    public boolean isRegular();
    public boolean isActive(LocalDateTime dateTime);
    public boolean isValidForDivision(String divisionId);
    public boolean isValidForRegion(Set<String> regionIds);
    public Type getType();
    public enum Type{
        PROC_FOR_EACH_NTH_UNIT_IN_ONE_LINE,
        PROC_OF_CASH_RECEIPT_AMOUNT,
        CASHIER_DECIDES,
        CASHIER_DECIDES_ON_PROC,
        PROC_FOR_EACH_NTH_UNIT_IN_CASH_RECEIPT,
        PROC_FOR_UNIT_FROM_SET,
        FIXED_AMOUNT,
        CASHIER_DECIDES_AMOUNT_FOR_SEL_ITEMS
    }
}
