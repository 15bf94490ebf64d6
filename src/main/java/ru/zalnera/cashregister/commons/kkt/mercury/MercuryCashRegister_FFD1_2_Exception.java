/*
 * Exception for Mercury registers on FFD 1.2. It matches the pre-1.2 exception except that only
 * code 975 counts as a no-paper error.
 */
package ru.zalnera.cashregister.commons.kkt.mercury;

import java.util.Locale;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;

public class MercuryCashRegister_FFD1_2_Exception extends CashRegisterException {

    private final String message;

    public MercuryCashRegister_FFD1_2_Exception(int code, String msg) {
        super(code, msg);
        this.message = msg;
    }

    @Override
    public String getMessage() {
        // Example: code 12 with message X renders as the prefix, then 12, a period and X, with no
        // space between them.
        return String.format(Locale.getDefault(), "Код ошибки - %d.%s", code, message);
    }

    @Override
    public boolean isNoPaperError() {
        return code == 975;
    }

    @Override
    public boolean isShiftLongerThan24HoursError() {
        return code == 1302;
    }

    @Override
    public boolean isWaitingforThePrintCommandToContinue() {
        return code == 65;
    }

    @Override
    public boolean isFiscalStorageFull() {
        return code == FISCAL_STORAGE_FULL;
    }
}
