/*
 * Drives the fiscal register for sales and refunds of a Check, and prints non-fiscal slips.
 * payment and refund follow the same order: cancel any open cheque, add a shift and check header,
 * and open a cheque of the matching type. They then build positions from the check items for
 * markingCodeCheck, build them again and add each one, attach customer contacts and tags, print an
 * optional UTM slip, and finally pay with a map of payment type to amount. Both use the register
 * singleton and catch CashRegisterException, cancelling the cheque and returning the error inside
 * a ChequeResult.
 */
package ru.zalnera.cashregister.commons.repo.local.kkt;

import com.annimon.stream.Objects;
import com.annimon.stream.Stream;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.egais.model.UtmRegistration;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.kkt.PersonalProtective;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ChequeType;
import ru.zalnera.cashregister.commons.kkt.model.ItemSign;
import ru.zalnera.cashregister.commons.kkt.model.TypeSign;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.model.Pair;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.utils.Strings;

public class PaymentProcessor {

    private final static Logger LOG = LoggerFactory.getLogger(PaymentProcessor.class);

    /**
     * Shared by all calls; its personalProtectiveList holds product group strings, and payment
     * writes such a string as the marking code of an unmarked item in that group.
     */
    private static final PersonalProtective personalProtective = new PersonalProtective();

    /**
     * refunds maps a register payment type code to the amount returned with it; the same map
     * closes the return cheque in payCheque, and its cash entry, if any, is first checked against
     * the register's cash.
     */
    public static ChequeResult refund(Check check,
                                      Map<Integer, Long> refunds,
                                      UtmRegistration utmResult) throws CashRegisterException {
        LOG.debug("Start refund: " + check);
        ICashRegister kkt = CashRegisterHolder.getInstance2();
        // Cancels any cheque still open on the register, before the try block, so this refund does
        // not start inside another document.
        kkt.cancelChequeNoEx();

        try {
            Pair<Integer, Long> cashRefund = findCashRefund(refunds);

            // With no cash entry in refunds the amount checked is 0, and the check runs before the
            // header is added or the cheque opened; for example, refunds with a cash entry of
            // 15000 and a card entry of 5000 checks only 15000.
            kkt.hasEnoughCashForRefund(cashRefund != null ? cashRefund.second : 0);

            LOG.debug("Print check number");
            kkt.addHeaderString("Смена №" + check.getShiftNum() + " Чек №" + check.getCheckNum());


            LOG.debug("Open check");

            kkt.openCheque(ChequeType.CHEQUE_TYPE_RETURN,check.getTaxSystem());

            List<CheckItem> checkItemList = check.getCheckItems();

            List<ChequePosition> chequePositionList = new ArrayList<>();
            // Each item becomes a RETURN position, and its marking code falls back to the alcohol
            // barcode when the item has none; ItemSign and TypeSign are looked up by enum constant
            // name, so a name missing from those enums throws IllegalArgumentException, which the
            // catch below does not handle.
            for (CheckItem checkItem : checkItemList) {
                ChequePosition.Builder builder = new ChequePosition.Builder()
                        .withCheckType(ChequeType.CHEQUE_TYPE_RETURN)
                        .withName(checkItem.getName())
                        .withQuantity(checkItem.getQuantity().doubleValue())
                        .withPrice(checkItem.getPrice())
                        .withVatTax(checkItem.getVatTax().getHardwareTax())
                        .withMarkedAlco(checkItem.isEgaisItem())
                        .withMarkingType(checkItem.getMarkingType())
                        .withMarkingCode(checkItem.getMarkingCode() == null ? checkItem.getAlcoBarcode() : checkItem.getMarkingCode())
                        .withItemSign(ItemSign.valueOf(checkItem.getItemType().name()))
                        .withPaymentTypeSign(TypeSign.valueOf(checkItem.getSettlementsType().name()))
                        .withMeasurementUnit(checkItem.getMeasurementUnit())
                        .withIndustryProperties(checkItem.getIndustryProperties());

                chequePositionList.add(builder.build());
            }

            // All positions are checked together before any is added, so if this throws
            // CashRegisterException the cheque holds no positions yet when the catch cancels it.
            kkt.markingCodeCheck(chequePositionList);

            // Builds the same positions a second time for addPosition; refund does no
            // product-group marking substitution, so these match what markingCodeCheck received.
            for (CheckItem model : checkItemList) {
                LOG.debug("Add item: " + model);
                ChequePosition.Builder builder = new ChequePosition.Builder()
                        .withCheckType(ChequeType.CHEQUE_TYPE_RETURN)
                        .withName(model.getName())
                        .withQuantity(model.getQuantity().doubleValue())
                        .withPrice(model.getPrice())
                        .withVatTax(model.getVatTax().getHardwareTax())
                        .withMarkedAlco(model.isEgaisItem())
                        .withMarkingType(model.getMarkingType())
                        .withMarkingCode(model.getMarkingCode() == null ? model.getAlcoBarcode() : model.getMarkingCode())
                        .withItemSign(ItemSign.valueOf(model.getItemType().name()))
                        .withPaymentTypeSign(TypeSign.valueOf(model.getSettlementsType().name()))
                        .withMeasurementUnit(model.getMeasurementUnit())
                        .withIndustryProperties(model.getIndustryProperties());

                kkt.addPosition(builder.build());
            }
            LOG.debug("Total items: " + checkItemList.size());

            if (!Strings.isEmpty(check.getClientEmailAddress())) {
                LOG.debug("Check has email: " + check.getClientEmailAddress());
                kkt.addClientEmailAddress(check.getClientEmailAddress());
                LOG.debug("Email added");
            }

            // The phone number always gets a + prepended before it is sent to the register.
            if (!Strings.isEmpty(check.getClientPhoneNumber())) {
                LOG.debug("Check has phone: +" + check.getClientPhoneNumber());
                kkt.addClientPhoneNumber("+" + check.getClientPhoneNumber());
                LOG.debug("Phone added");
            }

           if(!Strings.isEmpty(check.getCustomerName())){
                LOG.debug("Check has Customer Name: " + check.getCustomerName());
                kkt.addCustomerName(check.getCustomerName());
                LOG.debug("Customer Name added");
            }

            if(!Strings.isEmpty(check.getCustomerInn())){
                LOG.debug("Check has Customer Inn: " + check.getCustomerInn());
                // The INN is right-padded with spaces to 12 characters: a 10-digit INN gets two
                // trailing spaces, while one of 12 or more characters is passed unchanged.
                kkt.addCustomerInn(StringUtils.rightPad(check.getCustomerInn(),12," "));
                LOG.debug("Customer Inn added");
            }

            // Called on every cheque, whether or not any customer field above was added.
            kkt.addCustomerTags();

            // The UTM slip is printed while the fiscal cheque is still open, before payCheque;
            // printSlip logs its own register errors, so a failed slip does not cancel the cheque.
            if (utmResult != null) {
                LOG.debug("Check has utmResult: " + utmResult);
                printSlip(kkt, utmResult);
            }

            LOG.debug("Close check");
            // Closes the cheque by paying it with the same map of payment type to amount, and its
            // ChequeResult is what the caller receives.
            return kkt.payCheque(refunds,check.getTaxSystem());
        } catch (CashRegisterException e) {
            LOG.error(e.getMessage());
            kkt.cancelChequeNoEx();
            return new ChequeResult(e);
        }
    }

    /**
     * Returns the first entry whose key equals the cash payment type's register code, as a Pair of
     * code and amount, or null when refunds has no cash entry.
     */
    private static Pair<Integer, Long> findCashRefund(Map<Integer, Long> refunds) {
        for (Map.Entry<Integer, Long> entry : refunds.entrySet()) {
            if (entry.getKey() == PaymentTypeValue.CASH.kktPaymentType) {
                return new Pair<>(entry.getKey(), entry.getValue());

            }
        }
        return null;
    }

    /**
     * Uses the CategoriesDao singleton for category refreshes; the four-argument overload lets a
     * different DAO be supplied.
     */
    public static ChequeResult payment(Check check, Map<Integer, Long> payments, UtmRegistration utmResult) throws CashRegisterException {
        return payment(check, payments, utmResult, CategoriesDao.getInstance());
    }

    /**
     * payments maps a register payment type code to the amount paid with it. Beyond the steps
     * shared with refund, an item without a marking code may receive one from its category's
     * product group, and that value is written back to the CheckItem.
     */
    public static ChequeResult payment(Check check, Map<Integer, Long> payments, UtmRegistration utmResult, CategoriesDao categories) throws CashRegisterException {
        LOG.debug("Start payment: " + check);

        ICashRegister kkt = CashRegisterHolder.getInstance2();
        // As in refund, any open cheque is cancelled first; a sale does not check the register's
        // cash.
        kkt.cancelChequeNoEx();

        try {
            LOG.debug("Print check number");
            kkt.addHeaderString("Смена №" + check.getShiftNum() + " Чек №" + check.getCheckNum());

            LOG.debug("Open check");

            kkt.openCheque(ChequeType.CHEQUE_TYPE_SELL,check.getTaxSystem());

            List<CheckItem> checkItemList = check.getCheckItems();

            Stream.of(checkItemList).sorted((o1, o2) -> Objects.compareLong(o1.getLastUpdate(), o2.getLastUpdate()));

            List<ChequePosition> chequePositionList = new ArrayList<>();
            for (CheckItem checkItem : checkItemList) {
                // The positions built for the marking check are tagged CHEQUE_TYPE_SELL, like the
                // positions added to the cheque below.
                ChequePosition.Builder builder = new ChequePosition.Builder()
                        .withCheckType(ChequeType.CHEQUE_TYPE_SELL)
                        .withName(checkItem.getName())
                        .withQuantity(checkItem.getQuantity().doubleValue())
                        .withPrice(checkItem.getPrice())
                        .withVatTax(checkItem.getVatTax().getHardwareTax())
                        .withMarkedAlco(checkItem.isEgaisItem())
                        .withMarkingType(checkItem.getMarkingType())
                        .withMarkingCode(checkItem.getMarkingCode() == null ? checkItem.getAlcoBarcode() : checkItem.getMarkingCode())
                        .withItemSign(ItemSign.valueOf(checkItem.getItemType().name()))
                        .withPaymentTypeSign(TypeSign.valueOf(checkItem.getSettlementsType().name()))
                        .withMeasurementUnit(checkItem.getMeasurementUnit())
                        .withIndustryProperties(checkItem.getIndustryProperties());

                chequePositionList.add(builder.build());
            }

            kkt.markingCodeCheck(chequePositionList);

            for (CheckItem model : checkItemList) {
                LOG.debug("Add item: " + model);
                ChequePosition.Builder builder = new ChequePosition.Builder()
                        .withCheckType(ChequeType.CHEQUE_TYPE_SELL)
                        .withName(model.getName())
                        .withQuantity(model.getQuantity().doubleValue())
                        .withPrice(model.getPrice())
                        .withVatTax(model.getVatTax().getHardwareTax())
                        .withMarkedAlco(model.isEgaisItem())
                        .withMarkingType(model.getMarkingType())
                        .withMarkingCode(model.getMarkingCode() == null ? model.getAlcoBarcode() : model.getMarkingCode())
                        .withItemSign(ItemSign.valueOf(model.getItemType().name()))
                        .withPaymentTypeSign(TypeSign.valueOf(model.getSettlementsType().name()))
                        .withMeasurementUnit(model.getMeasurementUnit())
                        .withIndustryProperties(model.getIndustryProperties());
                // Only items without a marking code are considered: the category is reloaded
                // through the DAO, and if the reload fails it is logged and the category's current
                // fields are used. If the product group is in personalProtectiveList, the group
                // string becomes the marking code and the value of getScanDataMatrixType the
                // marking type, replacing the alcohol barcode fallback set above.
                if (model.getMarkingCode() == null) {
                    Item item = model.getItem();
                    Category category = item.getCategory();
                    if (category != null) {
                        try {
                            categories.refresh(category);
                        } catch (SQLException e) {
                            LOG.error("Failed to refresh category {}", category.getId(), e);
                        }
                        String productGroup = category.getProductGroup();
                        if (personalProtective.personalProtectiveList.contains(productGroup)) {
                            builder.withMarkingCode(productGroup);
                            builder.withMarkingType(category.getScanDataMatrixType());
                            // The substitution is written back to the CheckItem, so the caller's
                            // check carries the same marking code and type that were sent to the
                            // register; markingCodeCheck ran earlier on the values before
                            // substitution.
                            model.setMarkingCode(productGroup);
                            model.setMarkingType(category.getScanDataMatrixType());
                        }
                    }
                }

                kkt.addPosition(builder.build());
            }
            LOG.debug("Total items: " + checkItemList.size());

            if (!Strings.isEmpty(check.getClientEmailAddress())) {
                LOG.debug("Check has email: " + check.getClientEmailAddress());
                kkt.addClientEmailAddress(check.getClientEmailAddress());
                LOG.debug("Email added");
            }

            if (!Strings.isEmpty(check.getClientPhoneNumber())) {
                LOG.debug("Check has phone: +" + check.getClientPhoneNumber());
                kkt.addClientPhoneNumber("+" + check.getClientPhoneNumber());
                LOG.debug("Phone added");
            }

            if(!Strings.isEmpty(check.getCustomerName())){
                LOG.debug("Check has Customer Name: " + check.getCustomerName());
                kkt.addCustomerName(check.getCustomerName());
                LOG.debug("Customer Name added");
            }

            if(!Strings.isEmpty(check.getCustomerInn())){
                LOG.debug("Check has Customer Inn: " + check.getCustomerInn());
                kkt.addCustomerInn(StringUtils.rightPad(check.getCustomerInn(),12," "));
                LOG.debug("Customer Inn added");
            }

            kkt.addCustomerTags();

            if (utmResult != null) {
                LOG.debug("Check has utmResult: " + utmResult);
                printSlip(kkt, utmResult);
            }

            LOG.debug("Close check");
            return kkt.payCheque(payments,check.getTaxSystem());
        } catch (CashRegisterException e) {
            LOG.error(e.getMessage());
            kkt.cancelChequeNoEx();
            return new ChequeResult(e);
        }
    }

    /**
     * Prints the UTM registration as a non-fiscal document: the registration name centred, INN,
     * KPP (empty when null), register, shift, receipt number with date, a QR code of the response
     * URL, the URL and its sign as text, then three blank lines. Any CashRegisterException is
     * logged and not rethrown, so the calling cheque continues.
     */
    private static void printSlip(ICashRegister kkt, UtmRegistration registration) {
        try {
            String date = null;
            try {
                // The UTM date-time in yyyy-MM-dd'T'HH:mm:ss.SSS form is reprinted as dd.MM.yy
                // HH:mm; if it cannot be parsed, the error is logged, date stays null and the slip
                // is still printed.
                date = new SimpleDateFormat("dd.MM.yy HH:mm")
                        .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                                .parse(registration.getDateTime()));
            } catch (ParseException e) {
                LOG.error("Failed to parse slip from {}", registration.getDateTime(), e);
            }
            kkt.createNonFiscalDocument();
            kkt.addLine(1);
            kkt.addTextCenter(registration.getName());
            kkt.addLine(1);
            kkt.addText("ИНН: " + registration.getInn());
            kkt.addText("КПП: " + (registration.getKpp() == null ? "" : registration.getKpp()));
            kkt.addText("КАССА: " + registration.getKassa());
            kkt.addText("СМЕНА: " + registration.getShift());
            kkt.addText("ЧЕК: " + registration.getNumber() + "   ДАТА:" + date);
            kkt.addLine(1);
            kkt.addQrCode(registration.getUrlResponse().getUrl());
            kkt.addLine(1);
            kkt.addText(registration.getUrlResponse().getUrl());
            kkt.addLine(1);
            kkt.addText(registration.getUrlResponse().getSign());
            kkt.addLine(3);
            kkt.printNonFiscalDocument(true);
        } catch (CashRegisterException e) {
            LOG.error("Failed to print slip {}", registration, e);
        }
    }

    /**
     * Prints the given slip lines as a non-fiscal document, feeds one line and then tries to cut;
     * errors before the cut reach the caller, while a failed cut is only logged at debug level and
     * ignored.
     */
    public static void printCardSlip(List<String> slip) throws CashRegisterException {
        LOG.debug("Print card slip {}", Strings.join(",", slip));
        ICashRegister kkt = CashRegisterHolder.getInstance2();
        kkt.createNonFiscalDocument();
        kkt.printDocument(slip);
        kkt.feedCheque(1);
        kkt.printNonFiscalDocument(false);
        try {
            kkt.cutCheque();
        } catch (CashRegisterException e) {
            LOG.debug("Check cutting is no supported by KKT");
        }
    }

}
