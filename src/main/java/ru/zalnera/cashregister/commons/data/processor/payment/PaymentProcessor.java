package ru.zalnera.cashregister.commons.data.processor.payment;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import ru.zalnera.cashregister.commons.data.processor.Processor;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashierDiscount;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;
import ru.zalnera.cashregister.commons.repo.local.model.check.PendingCheck;

/**
 * Holds the check being built, its payments and pending state, and runs the payment on the
 * register.
 */
public interface PaymentProcessor extends Processor {
    Observable<CheckItem> getCheckItemObservable();
    Observable<CheckItem> editCheckItemObservable();
    Observable<Check> getCheckObservable();
    Observable<String> getEmailObservable();
    Observable<String> getPhoneObservable();

    Check getCheck();
    /**
     * Throws when the item's tax system conflicts with the check's.
     */
    void createCheckItem(CheckItem checkItem) throws InvalidTaxModeException;
    void updateCheckItem(CheckItem oldCheckItem, CheckItem checkItem);
    /**
     * The quantity is changed by the given delta, not set to it.
     */
    void updateCheckItemQuantity(CheckItem checkItem, BigDecimal deltaQuantity);
    void removeCheckItem(CheckItem checkItem);
    void editCheckItem(CheckItem checkItem);
    void setEmail(String email);
    void setPhone(String phone);

    void addPaymentType(PaymentType paymentType, long currSum);
    void setPaymentTypes(Map<PaymentType, Long> mapPT);
    long getPaymentTypeSize();
    long getPaymentTypeSum(PaymentType paymentType);
    boolean hasCardPaymentType();

    long getPaymentSum();
    long getTotalSum();
    long getChangeSum();

    ChequeResult payment(Shift shift);

    /**
     * When saveToPending is true the current check is kept as pending before the state is cleared.
     */
    void reset(boolean saveToPending, @Nullable Document pendingCheckCreatedAt);

    void printSlipCard(int copies) throws CashRegisterException;

    void addCashierDiscount(CashierDiscount discount);
    void removeCashierDiscount(CashierDiscount discount);
    boolean hasCashierDiscount(CashierDiscount discount);

    /**
     * Applies a cashier-selected amount discount to specific positions.
     * @param discountId The ID of the discount to apply
     * @param requestedAmount The total amount cashier wants to allocate as discount
     * @param isPercentage Whether requestedAmount is a percentage (true) or absolute value (false)
     * @param eligiblePositions Set of logical position keys that can be discounted
     * @return Result containing the actual applied discount or the failure status
     */
    CashierDiscountApplyResult applyCashierSelectedAmountDiscount(String discountId, long requestedAmount, 
                                                                   boolean isPercentage, 
                                                                   Set<LogicalPositionKey> eligiblePositions);

    /**
     * Gets eligible positions for a cashier-selected amount discount by calculator's discountId.
     * 
     * @param discountId The calculator's discount ID
     * @return Set of logical position keys eligible for this discount
     */
    Set<LogicalPositionKey> getCashierSelectedAmountEligiblePositions(String discountId);

    void checkRecreateFromPanding();

    void saveToPendingCheck();

    void clearPendingCheck();

    PendingCheck getPendingCheck();
}
