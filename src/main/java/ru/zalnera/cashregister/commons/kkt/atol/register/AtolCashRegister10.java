/*
 * Drives ATOL devices through the driver's JSON interface. VatTax values are mapped to the
 * driver's tax names. correctionReceipt assembles a CheckPrint, serializes it with Gson, passes it
 * to processJson and reads the fiscal document number and time from the JSON reply. Non-fiscal
 * lines queued in itemsPreNonFiscal and itemsPostNonFiscal are attached around the receipt and
 * cleared once a result has been built.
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
import ru.zalnera.cashregister.commons.kkt.atol.AtolCashRegister;
import ru.zalnera.cashregister.commons.kkt.atol.IFptr;
import ru.zalnera.cashregister.commons.kkt.atol.connector.AtolCashRegisterConnector;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.CheckPrint;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Operator;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.PaymentsItem;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Tax;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.result.ResponseCheck;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;

/**
 * Extends AtolCashRegister; AtolCashRegister105 and AtolCashRegister11 derive from this class.
 */
public class AtolCashRegister10 extends AtolCashRegister {

    public AtolCashRegister10(AtolCashRegisterConnector connector) throws CashRegisterException {
        super(connector);
    }

    /**
     * Any VatTax constant not listed in the switch falls through and gets an empty string. A null
     * tax makes the switch throw NullPointerException.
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
     * Always reports the register as ready, without querying the device.
     */
    @Override
    public boolean isCashRegisterAvailableForPrint() throws CashRegisterException {
        return true;
    }

    @Override
    public ChequeResult correctionReceipt(CorrectionType correctionType, VatTax tax, TaxSystem taxSystem, int closeType, Date date, String docNum, long sum, long taxSum) throws CashRegisterException {
        // Formats dates as a four-digit year, month and day separated by dots.
        final DateTimeFormatter datePatterm = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        final Instant instant = DateTimeUtils.toInstant(date);
        // The calendar day is taken in the JVM's default zone, so the same Date can give a
        // different day on machines set to other zones.
        LocalDate ld = LocalDateTime.ofInstant(instant, ZoneOffset.systemDefault()).toLocalDate();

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

        CheckPrint.CheckPrintStep checkPrintStep = CheckPrint.newInstance();
        List<PaymentsItem> paymentsItems = new ArrayList<>();
        paymentsItems.add(paymentsItem);

        // Pre and post lines are set only when their list has entries, so an empty or null list
        // leaves that field unset in the builder.
        if (CollectionUtils.isNotEmpty(itemsPreNonFiscal)) {
            checkPrintStep.preItems(itemsPreNonFiscal);
        }

        // The document type is always "sellCorrection", whatever the correction type. The base
        // date is the local date formatted above.
        checkPrintStep.type("sellCorrection")
                .correctionType(getCorrectionType(correctionType))
                .correctionBaseDate(ld.format(datePatterm))
                .correctionBaseNumber(docNum)
                .operator(operatorInfo)
                .taxes(taxes)
                .payments(paymentsItems)
                .taxationType(getTaxSystemCode(taxSystem));

        if (CollectionUtils.isNotEmpty(itemsPostNonFiscal)) {
            checkPrintStep.postItems(itemsPostNonFiscal);
        }

        CheckPrint printCheck = checkPrintStep.build();
        // A default Gson is used both to write the request and to read the reply.
        Gson gson = new GsonBuilder().create();
        String jsonString = gson.toJson(printCheck);

        getFptr().setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, jsonString);
        // A nonzero return from processJson hands over to checkError. The reply is read only after
        // that call returns.
        if(getFptr().processJson() != 0)
            checkError();

        // The driver returns its reply in the same JSON data parameter that carried the request.
        String result = getFptr().getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        ResponseCheck checkResponse = gson.fromJson(result, ResponseCheck.class);

        // The reply time string must be in ISO offset form. Otherwise OffsetDateTime.parse throws
        // DateTimeParseException and the queued lines are not cleared.
        OffsetDateTime odt = OffsetDateTime.parse(checkResponse.getFiscalParams().getFiscalDocumentDateTime());
        final ChequeResult chequeResult = new ChequeResult(String.valueOf(checkResponse.getFiscalParams().getFiscalDocumentNumber()), DateTimeUtils.toDate(odt.toInstant()));

        // The shared non-fiscal lists are cleared only after success, so a failed receipt leaves
        // them queued for the next document.
        itemsPostNonFiscal.clear();
        itemsPreNonFiscal.clear();

        return chequeResult;
    }
}
