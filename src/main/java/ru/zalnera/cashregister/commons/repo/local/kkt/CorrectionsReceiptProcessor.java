/*
 * Prints a correction receipt on the register held by CashRegisterHolder: it adds a header with
 * the shift and check numbers, parses the correction date, and passes the correction type, tax
 * data, payment type and amount to correctionReceipt. Register errors are caught, the open cheque
 * is cancelled, and the error is returned wrapped in a ChequeResult instead of being thrown.
 */
package ru.zalnera.cashregister.commons.repo.local.kkt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.utils.TaxCalculator;

public class CorrectionsReceiptProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(CorrectionsReceiptProcessor.class);

    public static ChequeResult correction(int shiftNum, long checkNum, CorrectionType correctionType, PaymentTypeValue paymentTypeValue,
                                          String dateStr, String docNum,
                                          TaxGroup taxGroup, TaxSystem taxSystem, long correctionVal) throws CashRegisterException {

        LOG.debug("Start correction. shiftNum = "+shiftNum + " checkNum = "+checkNum + " correctionType = "+ correctionType + " paymentTypeValue = "+ paymentTypeValue + "  dateStr = " + dateStr +" docNum = "+docNum + " taxGroup = " + taxGroup + " correctionVal = "+correctionVal);

        ICashRegister kkt = CashRegisterHolder.getInstance2();

        try {
            kkt.addHeaderString("Смена №"+shiftNum + " Чек №"+checkNum);

            // The date must be written as day.month.four-digit-year; parsing in UTC fixes the
            // instant at UTC midnight of that day, whatever the device time zone is.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", new Locale("ru"));
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // If dateStr fails to parse, a warning is logged, the cheque is cancelled and an
            // IllegalArgumentException is thrown.
            Calendar cal = Calendar.getInstance();
            try {
                Date parse = format.parse(dateStr);

                cal.setTime(parse);
            } catch (ParseException e) {
                LOG.warn("Can't parse softDate string",e);
                kkt.cancelChequeNoEx();
                throw new IllegalArgumentException("Can't parse correction date: " + dateStr, e);
            }

            // The payment type is sent as its enum ordinal and the VAT rate as the group's
            // hardware tax code, while TaxCalculator computes the tax amount from correctionVal
            // and taxGroup.
            return CashRegisterHolder.getInstance2().correctionReceipt(correctionType, taxGroup.getVatTax().getHardwareTax(), taxSystem, paymentTypeValue.ordinal(), cal.getTime(), docNum, correctionVal, TaxCalculator.INSTANCE.calculateTax(correctionVal, taxGroup));
        } catch (CashRegisterException e) {
            LOG.debug(e.getMessage());
            kkt.cancelChequeNoEx();
            return new ChequeResult(e);
        }
    }

}
