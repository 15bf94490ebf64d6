/*
 * Models one cash register check: its operation type, item lines, shift, customer contacts,
 * payment data, tax system and discounts, along with a cached totalSum. The total is recalculated
 * only in calculateTotalSum, and that runs when setCheckItems is called. So discountSum affects
 * the total only if it is set before the items are set. The two copy methods build new checks that
 * copy the item list but share the other reference fields with the source check.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.pinpad.model.CardPaymentId;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.repo.local.model.YandexPayInfo;

public class Check {

    public static final long MAX_CHECK_AMOUNT = 1_000_000_000;

    /**
     * Joda-Time timestamp; copy and copy2 carry it over, but toString is the only other place that
     * reads it.
     */
    private DateTime creationTime;

    /** Тип операции. */
    public final OperationType operationType;

    /** Позиции чека. */
    private List<CheckItem> checkItems = new ArrayList<>();

    /** Смена, в рамках которой расчитывается чек. */
    private Shift shift;

    /** E-mail получателя. */
    private String clientEmailAddress;
    /** Номер телефона получателя. */
    private String clientPhoneNumber;
    /** Итоговая сумма.*/
    private long totalSum;

    /** Номер чека. */
    private long checkNum;

    /** Сумма скидки. */
    private long discountSum;

    /**Идентификатор транзакции по оплате картой. */
    private CardPaymentId cardPaymentId;

    /** Информация о транзакции через Я.Касса*/
    private YandexPayInfo yandexPayInfo;

    /**
     *  Данные о операции оплаты банковской картой,
     *  которая проводилась на пинпаде.
     */
    private List<String> cardSlip;

    /**
     * Система налогообложения
     */
    private TaxSystem taxSystem;

    /**
     * Cashier discounts applied to the check; addCashierDiscount keeps at most one entry equal to
     * any given discount.
     */
    private List<CashierDiscount> cashierDiscounts = new ArrayList<>();
    private List<CheckDiscount> checkDiscounts = new ArrayList<>();

    /**
     * информация о покупателе
     */
    private String customerInn;
    private String customerName;

    /**
     * Boxed, so null means no change amount has been set; only copy2 carries it into a copy.
     */
    private Long change;

    private String hardDocumentNum;

    private Date hardDocDate;

    /**
     * Protected, so outside this package and class a check is created through a subclass such as
     * PaymentCheck.
     */
    protected Check(@NotNull OperationType operationType) {
        this.operationType = operationType;
    }

    /**
     * Builds a lighter copy that keeps the operation type, time, shift, contacts, check number,
     * card slip, tax system, discount lists and Yandex pay info. It does not carry over
     * cardPaymentId, discountSum, change, customer fields or the hard-document fields, so those
     * stay at their defaults.
     */
    public Check copy() {
        Check checkCopy = new Check(operationType);
        checkCopy.setCreationTime(creationTime);
        checkCopy.setCheckItems(checkItems);
        checkCopy.setShift(shift);
        checkCopy.setClientEmailAddress(clientEmailAddress);
        checkCopy.setClientPhoneNumber(clientPhoneNumber);
        checkCopy.setCheckNum(checkNum);
        checkCopy.setCardSlip(cardSlip);

        List<CheckItem> checkItemsCopy = new ArrayList<>();
        for (CheckItem item : checkItems) {
            checkItemsCopy.add(item.copy());
        }
        checkCopy.setCheckItems(checkItemsCopy);

        checkCopy.setTaxSystem(taxSystem);
        // The cashier and check discount lists are passed by reference, so adding a discount to
        // either check shows up in the other.
        checkCopy.setCashierDiscounts(cashierDiscounts);
        checkCopy.setCheckDiscounts(checkDiscounts);
        checkCopy.setYandexPayInfo(yandexPayInfo);

        return checkCopy;
    }

    /**
     * Like copy, but it also carries over cardPaymentId, discountSum, change and the customer name
     * and INN. discountSum is set after the items, so the copy's totalSum is computed with
     * discountSum 0 until calculateTotalSum is called again.
     */
    public Check copy2() {
        Check checkCopy = new Check(operationType);
        checkCopy.setCreationTime(creationTime);
        checkCopy.setCheckItems(checkItems);
        checkCopy.setShift(shift);
        checkCopy.setClientEmailAddress(clientEmailAddress);
        checkCopy.setClientPhoneNumber(clientPhoneNumber);
        checkCopy.setCheckNum(checkNum);
        checkCopy.setCardSlip(cardSlip);

        List<CheckItem> checkItemsCopy = new ArrayList<>();
        for (CheckItem item : checkItems) {
            checkItemsCopy.add(item.copy());
        }
        checkCopy.setCheckItems(checkItemsCopy);

        checkCopy.setTaxSystem(taxSystem);
        checkCopy.setCashierDiscounts(cashierDiscounts);
        checkCopy.setCheckDiscounts(checkDiscounts);
        checkCopy.setCardPaymentId(cardPaymentId);
        checkCopy.setYandexPayInfo(yandexPayInfo);
        checkCopy.setCardSlip(cardSlip);
        checkCopy.setDiscountSum(discountSum);
        checkCopy.setChange(change);
        checkCopy.setCustomerName(customerName);
        checkCopy.setCustomerInn(customerInn);
        return checkCopy;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public List<CheckItem> getCheckItems() {
        return checkItems;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public Shift getShift() {
        return shift;
    }

    /**
     * Stores the list reference as given and recalculates totalSum at once, using whatever
     * discountSum holds at that moment.
     */
    public void setCheckItems(List<CheckItem> checkItems) {
        this.checkItems = checkItems;
        calculateTotalSum();
    }

    public DateTime getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(DateTime creationTime) {
        this.creationTime = creationTime;
    }

    public long getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(long checkNum) {
        this.checkNum = checkNum;
    }

    /**
     * With no shift attached it returns 1; otherwise it returns the shift's soft shift number.
     */
    public long getShiftNum() {
        return shift == null ? 1 : shift.getSoftShiftNumber();
    }

    public String getClientEmailAddress() {
        return clientEmailAddress;
    }

    public void setClientEmailAddress(String clientEmailAddress) {
        this.clientEmailAddress = clientEmailAddress;
    }

    public String getClientPhoneNumber() {
        return clientPhoneNumber;
    }

    public void setClientPhoneNumber(String clientPhoneNumber) {
        this.clientPhoneNumber = clientPhoneNumber;
    }

    public CardPaymentId getCardPaymentId() {
        return cardPaymentId;
    }

    public void setCardPaymentId(CardPaymentId cardPaymentId) {
        this.cardPaymentId = cardPaymentId;
    }

    public YandexPayInfo getYandexPayInfo() {
        return yandexPayInfo;
    }

    public void setYandexPayInfo(YandexPayInfo yandexPayInfo) {
        this.yandexPayInfo = yandexPayInfo;
    }

    public long getTotalSum() {
        return totalSum;
    }

    public long getDiscountSum() {
        return discountSum;
    }

    /**
     * Does not recalculate totalSum; call calculateTotalSum afterwards for the new discount to
     * take effect.
     */
    public void setDiscountSum(long discountSum) {
        this.discountSum = discountSum;
    }

    public List<String> getCardSlip() {
        return cardSlip;
    }

    public void setCardSlip(List<String>  cardSlip) {
        this.cardSlip = cardSlip;
    }

    public TaxSystem getTaxSystem() {
        return taxSystem;
    }

    public void setTaxSystem(TaxSystem taxSystem) {
        this.taxSystem = taxSystem;
    }

    public List<CashierDiscount> getCashierDiscounts() {
        return cashierDiscounts;
    }

    public void setCashierDiscounts(List<CashierDiscount> cashierDiscounts) {
        this.cashierDiscounts = cashierDiscounts;
    }

    /**
     * Removing equal entries first means re-adding a discount moves it to the end of the list
     * instead of duplicating it.
     */
    public void addCashierDiscount(CashierDiscount discount)
    {
        removeCashierDiscount(discount);
        cashierDiscounts.add(discount);
    }

    public void removeCashierDiscount(CashierDiscount discount)
    {
        // Removes every entry for which equals returns true, so any duplicates are cleared as
        // well.
        cashierDiscounts.removeIf(cashierDiscount -> cashierDiscount.equals(discount));
    }

    public List<CheckDiscount> getCheckDiscounts() {
        return checkDiscounts;
    }

    public void setCheckDiscounts(List<CheckDiscount> checkDiscounts) {
        this.checkDiscounts = checkDiscounts;
    }

    /**
     * Adds up item sums and then subtracts the check-level discount only when it does not exceed
     * that sum. For example, items of 300 and 200 with discountSum 100 give 400, while discountSum
     * 600 leaves the total at 500.
     */
    public void calculateTotalSum() {
        totalSum = 0;
        for (CheckItem model : checkItems) {
            totalSum += model.getSum();
        }
        if (discountSum <= totalSum)
            totalSum -= discountSum;
    }

    /**
     * Sums the discount of each item line; it reads neither the check-level discountSum field nor
     * totalSum.
     */
    public long getDiscountTotalSum() {
        long total = 0;
        for (CheckItem item : checkItems) {
            total += item.getDiscountSum();
        }
        return total;
    }

    public String getCustomerInn() { return customerInn; }
    public void setCustomerInn(String customerInn) { this.customerInn = customerInn; }

    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }

    @Override
    public String toString() {
        // Leaves out the item list, card slip, discount lists and hard-document fields.
        return "Check{" +
                "creationTime=" + creationTime +
                ", operationType=" + operationType +
                ", shift=" + shift +
                ", clientEmailAddress='" + clientEmailAddress + '\'' +
                ", clientPhoneNumber='" + clientPhoneNumber + '\'' +
                ", totalSum=" + totalSum +
                ", checkNum=" + checkNum +
                ", discountSum=" + discountSum +
                ", cardPaymentId=" + cardPaymentId +
                ", yandexPayInfo=" + yandexPayInfo +
                ", taxSystem=" + taxSystem +
                ", customerInn=" + customerInn +
                ", customerName=" + customerName +
                ", change" + change+
                '}';
    }

    /**
     * True when some cashier discount equals the given Discount under CashierDiscount's equals;
     * with an empty list it returns false.
     */
    public boolean isDiscountAccepted(Discount discount){
        for (CashierDiscount acceptedDiscount:cashierDiscounts) {
            if(acceptedDiscount.equals(discount))
                return true;
        }
        return false;
    }

    public Long getChange() {
        return change;
    }

    public void setChange(Long change) {
        this.change = change;
    }

    public String getHardDocumentNum() {
        return hardDocumentNum;
    }

    public void setHardDocumentNum(String hardDocumentNum) {
        this.hardDocumentNum = hardDocumentNum;
    }

    public Date getHardDocDate() {
        return hardDocDate;
    }

    public void setHardDocDate(Date hardDocDate) {
        this.hardDocDate = hardDocDate;
    }
}
