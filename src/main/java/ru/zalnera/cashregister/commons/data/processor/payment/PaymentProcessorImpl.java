/*
 * Keeps one sale or refund check in memory and changes it as the cashier adds, merges, edits or
 * removes positions and cashier discounts. After each change to a payment check it re-runs the
 * discount calculator and pushes the new check to subscribers. Payment amounts per payment type
 * sit in a shared map that the sum, change and printing logic all read. payment() runs the sale
 * through its steps: it acquires a persistence operation, checks that the shift is open, numbers
 * the check, applies print settings, registers alcohol positions with the UTM, prints on the cash
 * register and saves the document only after a successful print. A check can be parked as pending
 * and restored later, and reset() starts a fresh payment or refund check.
 */
package ru.zalnera.cashregister.commons.data.processor.payment;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;

import io.reactivex.Observable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.CashierSelectedAmountDiscount;
import ru.zalnera.cashregister.commons.data.processor.payment.tax.TaxModeCache;
import ru.zalnera.cashregister.commons.egais.EgaisSettings;
import ru.zalnera.cashregister.commons.egais.model.Utm;
import ru.zalnera.cashregister.commons.egais.model.UtmRegistration;
import ru.zalnera.cashregister.commons.egais.model.v4.CateringV4;
import ru.zalnera.cashregister.commons.egais.model.v4.ChequeV4;
import ru.zalnera.cashregister.commons.egais.model.v4.ContentV4;
import ru.zalnera.cashregister.commons.egais.model.v4.DocumentV4;
import ru.zalnera.cashregister.commons.egais.model.v4.DocumentsV4;
import ru.zalnera.cashregister.commons.egais.model.v4.HeaderV4;
import ru.zalnera.cashregister.commons.egais.model.v4.OwnerV4;
import ru.zalnera.cashregister.commons.egais.utils.UtmHelper;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.cache.alco.AlcoItemsManager;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuBarcodeConnectionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashierDiscount;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDiscount;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;
import ru.zalnera.cashregister.commons.repo.local.model.check.PaymentCheck;
import ru.zalnera.cashregister.commons.repo.local.model.check.PendingCheck;
import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;

/**
 * No method here synchronizes. check, pendingCheck and paymentTypesToAmounts are plain instance
 * fields that most public methods replace or change in place.
 */
public class PaymentProcessorImpl implements PaymentProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(PaymentProcessorImpl.class);

    /**
     * %S (upper case) makes String.format upper-case the inserted error text, not only insert it.
     */
    private static final String SENDING_UTM_DATA_ERROR = "Ошибка при отправке данных на УТМ ЕГАИС: %S";

    /**
     * A shared singleton, used only in sendToUtm to pick which positions are reported.
     */
    private final AlcoItemsManager alcoItemsManager = AlcoItemsManager.INSTANCE;
    private final PreferencesHelper prefsHelper;
    private final DocumentsDao docsDao;
    private final DiscountCalculator discountCalculator;
    private final TaxModeCache taxModeCache;
    /**
     * Each discount recalculation assigns the calculator's returned check to this field, and so do
     * reset and checkRecreateFromPanding. A reference obtained earlier from getCheck may therefore
     * no longer be the current check.
     */
    private Check check;
    /**
     * Holds at most one parked check, and saveToPendingCheck overwrites any earlier one.
     */
    private PendingCheck pendingCheck;
    /**
     * The amounts are in the same units as Check.getTotalSum, because getChangeSum subtracts one
     * from the other. Lookups depend on PaymentType equals/hashCode. Putting an existing key
     * replaces its amount instead of adding to it.
     */
    private final Map<PaymentType, Long> paymentTypesToAmounts = new HashMap<>();
    /**
     * All five are PublishProcessors, so they are hot and replay nothing: a subscriber only
     * receives events emitted after it subscribes. This one emits only from createCheckItem.
     */
    private final FlowableProcessor<CheckItem> checkItemProcessor = PublishProcessor.create();
    /**
     * Relays editCheckItem requests unchanged, and the check itself is not touched.
     */
    private final FlowableProcessor<CheckItem> editCheckItemProcessor = PublishProcessor.create();
    private final FlowableProcessor<Check> checkProcessor = PublishProcessor.create();
    private final FlowableProcessor<String> emailProcessor = PublishProcessor.create();
    private final FlowableProcessor<String> phoneProcessor = PublishProcessor.create();

    /**
     * The slip number passed to printSlipCard, where it appears only in log messages.
     */
    public static final int FIRST_SLIP= 1, SECOND_SLIP = 2;

    /**
     * Starts with an empty payment check stamped with the current time, and no event is emitted
     * for it.
     */
    public PaymentProcessorImpl(PreferencesHelper prefsHelper, DocumentsDao docsDao, DiscountCalculator discountCalculator, TaxModeCache taxModeCache) {
        this.prefsHelper = prefsHelper;
        this.docsDao = docsDao;
        this.discountCalculator = discountCalculator;
        this.taxModeCache = taxModeCache;
        check = new PaymentCheck();
        check.setCreationTime(new DateTime());
    }

    /**
     * toObservable turns each Flowable processor into an Observable with no backpressure.
     */
    public Observable<Check> getCheckObservable() {
        return checkProcessor.toObservable();
    }

    public Observable<CheckItem> getCheckItemObservable() {
        return checkItemProcessor.toObservable();
    }

    public Observable<CheckItem> editCheckItemObservable() {
        return editCheckItemProcessor.toObservable();
    }

    public Observable<String> getEmailObservable() {
        return emailProcessor.toObservable();
    }

    public Observable<String> getPhoneObservable() {
        return phoneProcessor.toObservable();
    }

    public Check getCheck() {
        return this.check;
    }

    public PendingCheck getPendingCheck() {
        return pendingCheck;
    }

    @Override
    public void createCheckItem(CheckItem checkItem) throws InvalidTaxModeException {
        LOG.debug("Добавление позиции в чек: {}", checkItem);
        TaxSystem taxSystem = getTaxSystem(checkItem);
        LOG.debug("СНО добавляемой позиции: {}", taxSystem);

        List<CheckItem> checkItems = check.getCheckItems();
        // For an empty check the creation time is reset, so it reflects the first item added
        // rather than the last reset.
        if (checkItems.isEmpty()) {
            check.setCreationTime(new DateTime());
            check.setTaxSystem(taxSystem);
        } else {
            TaxSystem checkTaxSystem = check.getTaxSystem();
            LOG.debug("СНО чека: {}", checkTaxSystem);
            // A free item may differ in tax system, and the check keeps the tax system set by its
            // first item.
            if (checkTaxSystem != taxSystem && !isFreeItem(checkItem)) {
                throw new InvalidTaxModeException("Item tax mode differs from check tax mode", checkTaxSystem, taxSystem);
            }
        }

        boolean isCheckItemExists = false;
        int oldCheckItemPosition = 0;
        Sku newSku = checkItem.getSku();
        long newBasePrice = checkItem.getBasePrice();
        String newMarkingCode = checkItem.getMarkingCode();
        String newMarkingType = checkItem.getMarkingType();
        // Because of the break, oldCheckItemPosition is incremented only past non-matching items,
        // so after the loop it is the index of the matched item.
        for (CheckItem item : checkItems) {
            // A repeated non-null marking code is rejected even if SKU or price differ. Null codes
            // never count as duplicates.
            if (haveSameMarkingCodes(newMarkingCode, item)) {
                throw new IllegalArgumentException("Товар с такой маркой уже есть в чеке");
            } else {
                // Merge rule: the existing item has no alco barcode, and both share marking type,
                // marking code, SKU and base price. Two null codes count as equal through
                // Objects.equals. Example: existing quantity 2 with max 5 plus an added 1 gives 3.
                // If the total would be 6, the quantity stays 2, but the existing item is still
                // taken as the result.
                if (item.getAlcoBarcode() == null
                        && Objects.equals(newMarkingType, item.getMarkingType())
                        && Objects.equals(newMarkingCode, item.getMarkingCode())
                        && Objects.equals(newSku, item.getSku())
                        && newBasePrice == item.getBasePrice()) {
                    BigDecimal newQuantity = item.getQuantity().add(checkItem.getQuantity());
                    if (item.getMaxQuantity().compareTo(newQuantity) >= 0)  {
                        item.setQuantity(newQuantity);
                        item.setLastUpdate(System.currentTimeMillis());
                    }
                    checkItem = item;
                    isCheckItemExists = true;
                    break;
                }
            }
            oldCheckItemPosition++;
        }
        if (isCheckItemExists) {
            LOG.debug("Такая позиция уже есть в чеке и будет обновлена");
            // oldCheckItemPosition is an int, so this is remove(int index) and not remove(Object).
            checkItems.remove(oldCheckItemPosition);
        }

        // The most recently added or merged position always goes to index 0.
        checkItems.add(0, checkItem);
        check.setCheckItems(checkItems);

        // Only payment checks get discounts recalculated. The calculator returns the check that
        // becomes the current one.
        if (check.operationType == OperationType.PAYMENT) {
            check = discountCalculator.calculateDiscount(check);
        }

        // Subscribers get the item event before the check event.
        checkItemProcessor.onNext(checkItem);
        checkProcessor.onNext(check);
    }

    /**
     * True only when both codes are non-null and equal.
     */
    private boolean haveSameMarkingCodes(String newMarkingCode, CheckItem item) {
        return newMarkingCode != null && item.getMarkingCode() != null && newMarkingCode.equals(item.getMarkingCode());
    }

    /**
     * Compares the catalog item id with the free item id kept in preferences, and gives false if
     * either is null.
     */
    private boolean isFreeItem(CheckItem checkItem) {
        Item item = checkItem.getItem();
        String freeItemId = prefsHelper.getFreeItemId();
        return item != null && freeItemId != null && freeItemId.equals(item.getId());
    }

    @Nullable
    private TaxSystem getTaxSystem(CheckItem checkItem) {
        TaxSystem taxSystem = null;

        Item.TaxModeSource taxModeSource = checkItem.getItem().getTaxModeSource();
        switch (taxModeSource) {
            case FROM_CASHREGISTER:
                taxSystem = prefsHelper.getTaxSystem();
                break;
            case FROM_DIVISION:
                Item.TaxMode taxMode = taxModeCache.getTaxMode(new LocalDate());
                if (taxMode == null) {
                    taxSystem = prefsHelper.getTaxSystem();
                } else {
                    taxSystem = taxMode.getTaxSystem();
                }
                break;
            case FROM_CATALOG_ITEM:
                taxSystem = checkItem.getItem().getTaxMode() != null
                        ? checkItem.getItem().getTaxMode().getTaxSystem()
                        : TaxSystem.KKT;
                break;
        }
        return taxSystem;
    }

    /**
     * Replaces the first item equal to oldCheckItem with newCheckItem. Every other item equal to
     * newCheckItem is folded into it, adding its quantity and removing it from the list. The
     * quantity of the caller's newCheckItem object is changed. Example: [A(1), B(2), C(3)] with
     * old = A and new equal to C gives changedPosition 0 and removedPositions [2]. The new item's
     * quantity rises by 3 and the list becomes [new, B]. A null newCheckItem does nothing and
     * emits nothing.
     */
    public void updateCheckItem(CheckItem oldCheckItem, CheckItem newCheckItem) {
        if (newCheckItem == null) {
            return;
        }

        int changedPosition = -1;

        final List<Integer> removedPositions = new ArrayList<>();

        List<CheckItem> checkItems = check.getCheckItems();
        for (int i = 0; i < checkItems.size(); i++ ) {
            final CheckItem candidate = checkItems.get(i);
            // The changedPosition guard replaces only the first match of oldCheckItem. Any later
            // item is compared with newCheckItem instead.
            if (changedPosition == -1 && candidate.equals(oldCheckItem)) {
                changedPosition = i;
            } else if (candidate.equals(newCheckItem)) {
                removedPositions.add(i);
                newCheckItem.setQuantity(newCheckItem.getQuantity().add(candidate.getQuantity()));
            }
        }
        if (changedPosition > -1) {
            checkItems.set(changedPosition, newCheckItem);
        }
        // The indices were gathered in ascending order before the set at changedPosition. Each
        // remove(int) shifts the later items down, so the indices are removed in descending order.
        Collections.reverse(removedPositions);
        // Declaring the loop variable as int unboxes each Integer, so remove(int index) is called
        // rather than remove(Object), which would look for an equal Integer element.
        for (int i :removedPositions) {
            checkItems.remove(i);
        }

        check.setCheckItems(checkItems);
        if (check.getOperationType() == OperationType.PAYMENT) {
            check = discountCalculator.calculateDiscount(check);
        }

        checkProcessor.onNext(check);
    }

    @Override
    public void updateCheckItemQuantity(CheckItem sourceTechnicalItem, BigDecimal finalQuantity) {
        if (sourceTechnicalItem == null) {
            throw new IllegalArgumentException("sourceTechnicalItem must not be null");
        }
        if (finalQuantity == null || finalQuantity.compareTo(BigDecimal.ZERO) <= 0) {
            throw new IllegalArgumentException("finalQuantity must be greater than zero");
        }
        if (check.getOperationType() != OperationType.PAYMENT) {
            throw new IllegalStateException("Quantity update is supported only for payment checks");
        }
        if (!sourceTechnicalItem.canChangeQuantity()) {
            throw new IllegalArgumentException("Quantity cannot be changed for this item");
        }
        if (finalQuantity.compareTo(sourceTechnicalItem.getMaxQuantity()) > 0) {
            throw new IllegalArgumentException("finalQuantity exceeds maxQuantity");
        }

        final LogicalPositionKey sourceKey = LogicalPositionKey.from(sourceTechnicalItem);
        final List<CheckItem> currentItems = check.getCheckItems();
        int logicalPositionOrder = -1;
        CheckItem canonicalItem = null;
        final List<CheckItem> remainingItems = new ArrayList<>(currentItems.size());
        for (CheckItem candidate : currentItems) {
            if (sourceKey.equals(LogicalPositionKey.from(candidate))) {
                if (canonicalItem == null) {
                    // The size of remainingItems at the first match counts the non-matching items
                    // before it, so inserting back at this index keeps the position's place.
                    logicalPositionOrder = remainingItems.size();
                    canonicalItem = candidate.copy();
                }
                // Later matches are skipped, so their quantities are dropped and not added.
                // finalQuantity is the whole new quantity.
                continue;
            }
            remainingItems.add(candidate);
        }
        if (canonicalItem == null) {
            throw new IllegalArgumentException("Logical position was not found in the current check");
        }

        canonicalItem.setQuantity(finalQuantity);
        // The price is reset to the base price and the discounts are cleared, so the recalculation
        // below starts from the undiscounted position.
        canonicalItem.setPrice(canonicalItem.getBasePrice());
        canonicalItem.setDiscounts(new ArrayList<>());
        remainingItems.add(logicalPositionOrder, canonicalItem);

        check.setCheckItems(remainingItems);
        // Recalculated without a type check because only payment checks get past the guard above.
        check = discountCalculator.calculateDiscount(check);
        checkProcessor.onNext(check);
    }

    @Override
    public void removeCheckItem(CheckItem checkItem) {
        List<CheckItem> checkItems = check.getCheckItems();
        for (Iterator<CheckItem> checkItemIterator = checkItems.iterator(); checkItemIterator.hasNext(); ) {
            final CheckItem item = checkItemIterator.next();
            if (checkItem.equals(item)) {
                checkItemIterator.remove();
                break;
            }
        }
        check.setCheckItems(checkItems);

        if (check.getOperationType() == OperationType.PAYMENT) {
            check = discountCalculator.calculateDiscount(check);
        }

        checkProcessor.onNext(check);
    }

    public void editCheckItem(CheckItem checkItem) {
        editCheckItemProcessor.onNext(checkItem);
    }

    /**
     * The address is stored on the check and also emitted to email subscribers.
     */
    public void setEmail(String email) {
        check.setClientEmailAddress(email);
        emailProcessor.onNext(email);
    }

    public void setPhone(String phone) {
        check.setClientPhoneNumber(phone);
        phoneProcessor.onNext(phone);
    }

    /**
     * A type that is already present has its amount overwritten, not increased.
     */
    public void addPaymentType(PaymentType paymentType, long sum) {
        paymentTypesToAmounts.put(paymentType, sum);
        LOG.debug("Add item to paymentTypesToAmounts {}, {}", paymentTypesToAmounts, sum);
    }

    /**
     * putAll copies the entries, so later changes to the caller's map do not reach this map.
     */
    public void setPaymentTypes(Map<PaymentType, Long> typesToAmounts) {
        paymentTypesToAmounts.clear();
        paymentTypesToAmounts.putAll(typesToAmounts);
    }

    /**
     * A type with no entry reports 0.
     */
    public long getPaymentTypeSum(PaymentType paymentType) {
        LOG.debug("getPaymentTypeSum id={}, currentMap={}", paymentType.getId(), paymentTypesToAmounts);
        return paymentTypesToAmounts.getOrDefault(paymentType, 0L);
    }

    @Override
    public long getPaymentTypeSize() {
        return paymentTypesToAmounts.size();
    }

    @Override
    public boolean hasCardPaymentType() {
        for (PaymentType paymentType: paymentTypesToAmounts.keySet()) {
            PaymentType.Value value = PaymentType.Value.valueOf(paymentType.getValue());
            if (value == PaymentType.Value.BANK_CARD) { return true; }
        }
        return false;
    }

    public long getTotalSum() {
        return getCheck().getTotalSum();
    }

    /**
     * Example: paid 50000 against a total of 43200 gives 6800. The value is also written to the
     * check as its change, and it is negative when the payment is short.
     */
    public long getChangeSum() {
        long changeSum = getPaymentSum() - getCheck().getTotalSum();
        check.setChange(changeSum);
        return changeSum;
    }

    @Override
    public ChequeResult payment(Shift shift) {
        final DocumentPersistenceSession.Operation operation;
        try {
            operation = docsDao.getSession().acquire();
        } catch (IllegalStateException error) {
            return new ChequeResult(error.getMessage());
        }
        try {
            try {
                // The shift is admitted first and then re-read through the same session. A missing
                // row, or one with a soft end time, refuses the payment before any printing.
                operation.admitPayment(shift == null ? null : shift.getId());
                final Shift persisted = operation.session().shifts().getDao().queryForId(shift.getId());
                if (persisted == null || persisted.getSoftEndTime() != null) {
                    return new ChequeResult("Payment shift is not locally open");
                }
            } catch (IllegalStateException | IllegalArgumentException | SQLException error) {
                return new ChequeResult(error.getMessage());
            }
            // The number is the last document number for the shift plus one, so after 17 this
            // check is 18. It is set before the UTM header and the print both use it.
            getCheck().setShift(shift);
            long lastCheckNum = docsDao.getLastDocumentNum(shift);
            getCheck().setCheckNum(lastCheckNum + 1);

            CashRegisterModel cashRegisterModel;
            ChequeResult printResult = null;
            try {
                // The ban flag raises a CashRegisterException that is caught below, so nothing is
                // sent, printed or saved.
                if(prefsHelper.isBan()) {
                    throw new CashRegisterException(-10002);
                }
                // Integer.valueOf throws NumberFormatException for a non-numeric timeout string,
                // and this block does not catch it.
                CashRegisterHolder.getInstance2().setKMTimeout(Integer.valueOf(prefsHelper.getTimeoutKM()));
                PrintedSettings ps = prefsHelper.getPrintedSettings();
                // A paper receipt is printed when the setting is ALWAYS, or when it is
                // CASHIER_CHOICE and the cashier's print flag is set.
                boolean isPrint = ps == PrintedSettings.ALWAYS || (ps == PrintedSettings.CASHIER_CHOICE && prefsHelper.getPrint());
                CashRegisterHolder.getInstance2().setPrinted(isPrint);

                // With no paper receipt and neither email nor phone on the check, the default mail
                // address from preferences is set as the recipient.
                if (!isPrint && StringUtils.isEmpty(getCheck().getClientEmailAddress())
                        && StringUtils.isEmpty(getCheck().getClientPhoneNumber())) {
                    getCheck().setClientEmailAddress(prefsHelper.getDefaultMailAddress());
                }
                cashRegisterModel = CashRegisterHolder.getInstance2().getCashRegisterModel();
            } catch (CashRegisterException e) {
                return new ChequeResult(e.getMessage());
            }
            // The active user is read in this session before printing and is used only when the
            // document is saved.
            final User user = operation.session().users().getActiveUser();
            // sendToUtm returns null when no position qualifies. Only a non-null result that
            // failed aborts the sale, and it does so before printing.
            UtmRegistration utmRegistrationResult = sendToUtm(check, cashRegisterModel.getSerialNumber(),
                    operation.session().skuBarcodeConnections());
            if (utmRegistrationResult != null && !utmRegistrationResult.isSuccessful()) {
                LOG.debug("UTM data sending error: {}", utmRegistrationResult.getError());
                printResult = new ChequeResult(String.format(SENDING_UTM_DATA_ERROR, utmRegistrationResult.getError()));
                return printResult;
            }
            // Amounts are regrouped by cash register payment code, and types that map to the same
            // code are summed. Example: two types on code 1 with 30000 and 20000 become {1:
            // 50000}.
            Map<Integer, Long> payments = new HashMap<>();
            for (Map.Entry<PaymentType, Long> entry : paymentTypesToAmounts.entrySet()) {
                final int kktPaymentType = PaymentTypeValue.fromPaymentType(entry.getKey()).kktPaymentType;
                payments.merge(kktPaymentType, entry.getValue(), Long::sum);
            }

            if (check.operationType == OperationType.PAYMENT) {
                LOG.debug("Start payment printing");
                try {
                    // A CashRegisterException becomes a failed result. The result's date and
                    // number are copied onto the check whether or not printing succeeded.
                    printResult = ru.zalnera.cashregister.commons.repo.local.kkt.PaymentProcessor.payment(getCheck(), payments, utmRegistrationResult, operation.session().categories());
                } catch (CashRegisterException e) {
                    printResult = new ChequeResult(e);
                }
                getCheck().setHardDocDate(printResult.date);
                getCheck().setHardDocumentNum(printResult.number);

                if (printResult.isSuccessful) {
                    LOG.debug("payment: Start saving in db");
                    docsDao.createPayment(user, getCheck(), paymentTypesToAmounts, getCheck().getHardDocumentNum(), getCheck().getHardDocDate(), operation);
                    LOG.debug("End saving in db payment");
                }
                return printResult;
            } else if (check.operationType == OperationType.REFUND) {
                LOG.debug("Start refund printing");
                try {
                    // The cast to RefundCheck holds for checks created by reset(true, ...), which
                    // carry the original payment document used when saving the refund.
                    printResult = ru.zalnera.cashregister.commons.repo.local.kkt.PaymentProcessor.refund(getCheck(), payments, utmRegistrationResult);
                } catch (CashRegisterException e) {
                    printResult = new ChequeResult(e);
                }
                LOG.debug("End printing");
                getCheck().setHardDocDate(printResult.date);
                getCheck().setHardDocumentNum(printResult.number);

                if (printResult.isSuccessful) {
                    LOG.debug("Start saving in db");
                    docsDao.createRefund(user, getCheck(), ((RefundCheck) getCheck()).getPaymentDocument(),
                            paymentTypesToAmounts, getCheck().getHardDocumentNum(), getCheck().getHardDocDate(), operation);
                    LOG.debug("End saving in db refund");
                }
                return printResult;
            }
            // If the check is neither a payment nor a refund, nothing is printed and null is
            // returned.
            return printResult;
        } finally {
            operation.close();
        }
    }

    @Override
    public void printSlipCard(int slipNumber) throws CashRegisterException {
        LOG.debug("Preparing to print slip #{}", slipNumber);
        if(getCheck().getCardSlip() != null) {
            try {
                if(prefsHelper.isBan()) {
                    throw new CashRegisterException(-10002);
                }
                PrintedSettings ps = prefsHelper.getPrintedSettings();
                CashRegisterHolder.getInstance2().setPrinted(ps == PrintedSettings.ALWAYS
                        || (ps == PrintedSettings.CASHIER_CHOICE && prefsHelper.getPrint()));
            } catch (CashRegisterException e) {
                LOG.error("No detect print setting #{}", slipNumber);
            }
            ru.zalnera.cashregister.commons.repo.local.kkt.PaymentProcessor.printCardSlip(getCheck().getCardSlip());
        } else {
            LOG.debug("No data to print slip #{}", slipNumber);
        }
    }

    @Override
    public void addCashierDiscount(CashierDiscount discount) {
        check.addCashierDiscount(discount);
        if (check.getOperationType() == OperationType.PAYMENT) {
            check = discountCalculator.calculateDiscount(check);
        }
        checkProcessor.onNext(check);
    }

    @Override
    public void removeCashierDiscount(CashierDiscount discount) {
        check.removeCashierDiscount(discount);
        if (check.getOperationType() == OperationType.PAYMENT) {
            check = discountCalculator.calculateDiscount(check);
        }
        checkProcessor.onNext(check);
    }

    @Override
    public boolean hasCashierDiscount(CashierDiscount discount) {
        return check.getCashierDiscounts().contains(discount);
    }

    @Override
    public CashierDiscountApplyResult applyCashierSelectedAmountDiscount(String discountId, long requestedAmount,
                                                                         boolean applyToAll,
                                                                         Set<LogicalPositionKey> selectedPositions) {
        if (check.getOperationType() != OperationType.PAYMENT) {
            return CashierDiscountApplyResult.failure(CashierDiscountApplyResult.Status.INVALID_OPERATION, requestedAmount);
        }
        if (requestedAmount < 0) {
            return CashierDiscountApplyResult.failure(CashierDiscountApplyResult.Status.NEGATIVE_AMOUNT, requestedAmount);
        }
        if (discountId == null) {
            return CashierDiscountApplyResult.failure(CashierDiscountApplyResult.Status.DISCOUNT_NOT_FOUND, requestedAmount);
        }

        Optional<Discount> configuredDiscount = discountCalculator.findDiscount(discountId);
        if (!configuredDiscount.isPresent()) {
            return CashierDiscountApplyResult.failure(CashierDiscountApplyResult.Status.DISCOUNT_NOT_FOUND, requestedAmount);
        }

        final Discount discount = configuredDiscount.get();
        if (!(discount instanceof CashierSelectedAmountDiscount)) {
            return CashierDiscountApplyResult.failure(CashierDiscountApplyResult.Status.INVALID_DISCOUNT_TYPE, requestedAmount);
        }

        final CashierSelectedAmountDiscount selectedAmountDiscount = (CashierSelectedAmountDiscount) discount;
        long maximum = selectedAmountDiscount.getConfiguredMaxDiscountAmount();
        // A maximum of 0 or less means no limit. Example: with a maximum of 10000 a request of
        // 15000 fails, and with a maximum of 0 it passes.
        if (maximum > 0L && requestedAmount > maximum) {
            return CashierDiscountApplyResult.failure(CashierDiscountApplyResult.Status.AMOUNT_EXCEEDS_MAXIMUM, requestedAmount);
        }

        // Zero is handled before the selection is validated, so a zero request succeeds even with
        // a null or inconsistent selection.
        if (requestedAmount == 0L) {
            check.removeCashierDiscount(CashierDiscount.acceptConfigured(discountId));
            check = discountCalculator.calculateDiscount(check);
            checkProcessor.onNext(check);
            return CashierDiscountApplyResult.success(0L, 0L);
        }

        // "apply to all" expects an empty selection, otherwise at least one position must be selected
        if (selectedPositions == null || (applyToAll && !selectedPositions.isEmpty()) || (!applyToAll && selectedPositions.isEmpty())) {
            return CashierDiscountApplyResult.failure(CashierDiscountApplyResult.Status.INVALID_SELECTION, requestedAmount);
        }

        if (applyToAll) {
            check.addCashierDiscount(CashierDiscount.forAllAmount(discountId, requestedAmount));
        } else {
            check.addCashierDiscount(CashierDiscount.forSelectedAmount(discountId, requestedAmount, selectedPositions));
        }
        check = discountCalculator.calculateDiscount(check);
        // The applied amount is taken from the recalculated check, not assumed equal to the
        // request.
        long appliedAmount = getAppliedDiscountAmount(check, discountId);
        checkProcessor.onNext(check);
        return CashierDiscountApplyResult.success(requestedAmount, appliedAmount);
    }

    /**
     * Returns the sum of the first check discount whose id matches, or 0 when the calculator did
     * not apply it.
     */
    private long getAppliedDiscountAmount(Check calculatedCheck, String discountId) {
        for (CheckDiscount checkDiscount: calculatedCheck.getCheckDiscounts()) {
            if (checkDiscount.discount.getId().equals(discountId)) {
                return checkDiscount.discountSum;
            }
        }
        return 0L;
    }

    @Override
    public Set<LogicalPositionKey> getCashierSelectedAmountEligiblePositions(String discountId) {
        // The LinkedHashSet copy keeps the calculator's iteration order, and the returned view
        // cannot be modified.
        return Collections.unmodifiableSet(new LinkedHashSet<>(discountCalculator.getEligibleLogicalPositions(check, discountId)));
    }

    /**
     * Reports only positions the alco manager marks as both EGAIS and alcohol. If none qualify,
     * nothing is sent and null is returned. Items are read from the parameter while the header
     * reads getCheck(), and payment passes the field itself, so both are the same check.
     */
    private UtmRegistration sendToUtm(Check check, @NotNull String serialNumber,
                                      final SkuBarcodeConnectionsDao barcodes) {
        String sign;
        if (check.operationType == OperationType.REFUND) {
            sign = "-";
        } else {
            sign = "";
        }
        String utmDateTime = UtmHelper.getUtmDateString();
        List<CateringV4> cateringV4List = new ArrayList<>();
        for (int i = 0; i < check.getCheckItems().size(); i++) {
            CheckItem checkItem = check.getCheckItems().get(i);
            Sku sku = checkItem.getSku();
            Item item = sku.getItem();
            // A price of 12345 is formatted as "123.45" and 5 as "0.05". In a refund the sign
            // makes the first "-123.45".
            long price = checkItem.getPrice();

            if (alcoItemsManager.isEgais(item) && alcoItemsManager.isAlco(item)) {
                // The unit of measure comes from the SKU's first barcode, or null when the SKU has
                // none.
                List<BarCode> barCodeList = barcodes.getBarcodeListBySku(sku);
                BarCode barCode = barCodeList.isEmpty() ? null : barCodeList.get(0);
                CateringV4 cateringV4 = new CateringV4(
                        checkItem.getAlcoBarcode(),
                        barCode == null ? null : barCode.getUom(),
                        sign + price / 100 + "." + String.format("%02d", price % 100),
                        (int) checkItem.getAlcoVolume()
                );
                cateringV4List.add(cateringV4);
            }
        }

        if (!cateringV4List.isEmpty()) {
            ContentV4 contentV4 = new ContentV4(cateringV4List);
            HeaderV4 headerV4 = new HeaderV4(utmDateTime, serialNumber, getCheck().getShiftNum(), getCheck().getCheckNum(), "Продажа");
            ChequeV4 chequeV4 = new ChequeV4("01", headerV4, contentV4);
            DocumentV4 documentV4 = new DocumentV4(chequeV4);
            EgaisSettings settings = prefsHelper.getEgaisSettings();
            OwnerV4 ownerV4 = new OwnerV4(settings.utmFsrarId);

            DocumentsV4 documentsV4 = new DocumentsV4();
            documentsV4.setOwner(ownerV4);
            documentsV4.setDocument(documentV4);

            Utm utm = new Utm(1, String.format("http://%s:%d", settings.utmHost, settings.utmPort), settings.utmInn, settings.utmKpp,
                    settings.utmOrganizationName, settings.utmOrganizationAddress, Utm.Usage.FULLY, utmDateTime, serialNumber);

            UtmHelper utmHelper = new UtmHelper(utm);
            LOG.debug("Sending document to utm: {}", utm);
            UtmRegistration utmRegistrationResult = utmHelper.registerV4(documentsV4, getCheck().getShiftNum(), getCheck().getCheckNum());
            return utmRegistrationResult;
        }
        return null;
    }

    /**
     * An empty map gives 0.
     */
    public long getPaymentSum() {
        long paymentSum = 0;
        for (Map.Entry<PaymentType, Long> entry : paymentTypesToAmounts.entrySet()) {
            paymentSum += entry.getValue();
        }
        return paymentSum;
    }

    /**
     * Starts a new payment check, clears the payments and emits it. The pending check is kept, and
     * no email or phone event is sent.
     */
    public void reset() {
        check = new PaymentCheck();
        paymentTypesToAmounts.clear();
        check.setCreationTime(new DateTime());
        checkProcessor.onNext(check);
    }

    /**
     * paymentDocument is used only for a refund. The payment branch ignores it, so null is fine
     * there.
     */
    public void reset(boolean isRefund, @Nullable Document paymentDocument) {
        check = isRefund ? new RefundCheck(paymentDocument) : new PaymentCheck();
        paymentTypesToAmounts.clear();
        check.setCreationTime(new DateTime());
        checkProcessor.onNext(check);
    }

    /**
     * Restores the pending check if there is one, or else keeps the current check. Null phone and
     * email are emitted as empty strings, because RxJava 2 processors do not accept null items.
     * The payment map is not restored, since the pending check holds only the check.
     */
    public void checkRecreateFromPanding() {
        check = pendingCheck != null ? pendingCheck.toCheck() : check;
        checkProcessor.onNext(check);
        phoneProcessor.onNext(Optional.ofNullable(check.getClientPhoneNumber()).orElse(""));
        emailProcessor.onNext(Optional.ofNullable(check.getClientEmailAddress()).orElse(""));
        pendingCheck = null;
    }

    @Override
    public void saveToPendingCheck() {
        // Parks a copy with the current time, replacing any earlier pending check. reset then
        // emits a new empty payment check.
        pendingCheck = new PendingCheck(check.copy(), new Date());
        reset();
    }

    @Override
    public void clearPendingCheck() {
        // Drops the parked check without restoring it, and the current check is unchanged.
        pendingCheck = null;
    }
}
