/*
 * Exception for Mercury registers before FFD 1.2. It keeps the raw message so getMessage can put
 * the error code in front of it. It answers the base class's condition checks from the numeric
 * code.
 */
package ru.zalnera.cashregister.commons.kkt.mercury;

import java.util.Locale;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;

@SuppressWarnings({"WeakerAccess"})
public class MercuryCashRegisterException extends CashRegisterException {
    private final String message;

    public MercuryCashRegisterException(int code, String msg) {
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
        // Two codes count here, while the FFD 1.2 exception checks only 975.
        return code == 975 || code == 1005;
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
