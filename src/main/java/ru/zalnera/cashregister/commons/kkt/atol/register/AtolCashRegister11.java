/*
 * Builds correction receipts for ATOL devices through the driver's JSON interface. It keeps the
 * tax mapping rules and the print-readiness answer of AtolCashRegister10, but fills the inherited
 * checkPrintStep builder instead of a new one. The request gets one tax entry, one payment and one
 * item with no fields set, is serialized with Gson and is sent through processJson. The fiscal
 * document number and time from the reply form the ChequeResult. Queued non-fiscal lines are
 * attached before and after, and are cleared only on success.
 */
package ru.zalnera.cashregister.commons.kkt.atol.register;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.IFptr;
import ru.zalnera.cashregister.commons.kkt.atol.connector.AtolCashRegisterConnector;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.CheckPrint;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Item;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Operator;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.PaymentsItem;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Tax;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.result.ResponseCheck;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;

public class AtolCashRegister11 extends AtolCashRegister10 {

    public AtolCashRegister11(AtolCashRegisterConnector connector) throws CashRegisterException {
        super(connector);
    }

    /**
     * Same mapping as the parent: listed rates get their names, any other constant gets an empty
     * string, and null throws NullPointerException.
     */
    @Override
    protected String getTaxNumber(VatTax tax) {

        switch (tax) {
            case VAT_18:
                return "vat18";
            case VAT_10:
                return "vat10";
            case VAT_118:
                return "vat118";
            case VAT_110:
                return "vat110";
            case VAT_0:
                return "vat0";
            case VAT_NO:
                return "none";
            case VAT_20:
                return "vat20";
            case VAT_120:
                return "vat120";
            case VAT_5:
                return "vat5";
            case VAT_105:
                return "vat105";
            case VAT_7:
                return "vat7";
            case VAT_107:
                return "vat107";
            case VAT_22:
                return "vat22";
            case VAT_122:
                return "vat122";
        }

        return "";
    }

    /**
     * Unlike AtolCashRegister10, this method sets no type(...) on the builder and includes an
     * items list.
     */
    @Override
    public ChequeResult correctionReceipt(CorrectionType correctionType, VatTax tax, TaxSystem taxSystem, int closeType, Date date, String docNum, long sum, long taxSum) throws CashRegisterException {

        final DateTimeFormatter datePatterm = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        final Instant instant = DateTimeUtils.toInstant(date);
        // The local date is taken in the JVM's default zone and later formatted with the dotted
        // year, month, day pattern.
        LocalDate ld = LocalDateTime.ofInstant(instant, ZoneOffset.systemDefault()).toLocalDate();

        // Pre lines go onto the inherited checkPrintStep first; an empty or null list is skipped.
        if(CollectionUtils.isNotEmpty(itemsPreNonFiscal))
            checkPrintStep.preItems(itemsPreNonFiscal);

        Operator operatorInfo =
                Operator.newInstance().name(getCashierName()).vatin(getCashierInn()).build();

        // Ставка налога:
        Tax taxInfo =
                Tax.newInstance().type(getTaxNumber(tax)).sum(castLongSumToDouble(taxSum)).build();

        List<Tax> taxes = new ArrayList<>();
        taxes.add(taxInfo);

        // Информация об оплате:
        PaymentsItem paymentsItem =
                PaymentsItem.newInstance().type(closeType == 0 ? "cash" : "electronically").sum(castLongSumToDouble(sum)).build();

        List<PaymentsItem> paymentsItems = new ArrayList<>();
        paymentsItems.add(paymentsItem);
        List<Item> items = new ArrayList<>();

        // A single item built with no fields set is sent in items.
        Item item = Item.newInstance().build();
        items.add(item);

        // The same inherited builder receives every field, so checkPrintStep must be non-null
        // before this method runs or a NullPointerException follows.
        checkPrintStep.taxationType(getTaxSystemCode(taxSystem))
                .correctionType(getCorrectionType(correctionType))
                .correctionBaseDate(ld.format(datePatterm))
                .correctionBaseNumber(docNum)
                .operator(operatorInfo)
                .payments(paymentsItems)
                .taxes(taxes)
                .items(items);

        if(CollectionUtils.isNotEmpty(itemsPostNonFiscal))
            checkPrintStep.postItems(itemsPostNonFiscal);

        final CheckPrint checkPrint = checkPrintStep.build();

        Gson gson = new GsonBuilder().create();
        String jsonString = gson.toJson(checkPrint);

        getFptr().setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, jsonString);
        // A nonzero result goes to checkError before the reply is read.
        if(getFptr().processJson() != 0)
            checkError();

        String result = getFptr().getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        ResponseCheck checkResponse = gson.fromJson(result, ResponseCheck.class);

        // The reply must carry an ISO offset time string; a parse failure throws before the lists
        // are cleared.
        OffsetDateTime odt = OffsetDateTime.parse(checkResponse.getFiscalParams().getFiscalDocumentDateTime());
        final ChequeResult chequeResult = new ChequeResult(String.valueOf(checkResponse.getFiscalParams().getFiscalDocumentNumber()), DateTimeUtils.toDate(odt.toInstant()));

        // Clearing after success keeps the lines of one receipt out of the next; on failure they
        // stay queued.
        itemsPostNonFiscal.clear();
        itemsPreNonFiscal.clear();

        return chequeResult;
    }
}
