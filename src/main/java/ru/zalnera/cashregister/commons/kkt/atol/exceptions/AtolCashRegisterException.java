/*
 * Carries a numeric device error code with its text. It answers the superclass's error-kind checks
 * by comparing that code with the constants declared here.
 */
package ru.zalnera.cashregister.commons.kkt.atol.exceptions;

import java.util.Locale;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;

public class AtolCashRegisterException extends CashRegisterException {
    public static final int NO_PAPER = -3807;
    public static final int NO_PAPER_2 = -3807;
    public static final int SHTRIH_SHIFT_LONGER_24_HOURS = -3822;
    public static final int WAITING_FOR_THE_PRINT_COMMAND_TO_CONTINUE = -4024;
    public static final int FISCAL_STORAGE_FULL = -3908;
    public static final int NOT_ENOUGH_CASH = -3896;
    public static final int DEVICE_NOT_CONNECTED = -1;

    /**
     * Own copy of the constructor text, read back by getMessage to build the generic message.
     */
    private final String message;

    public AtolCashRegisterException(int code, String msg) {
        super(code, msg);
        this.message = msg;
    }

    @Override
    public boolean isNoPaperError() {
        return code == NO_PAPER || code == NO_PAPER_2;
    }

    @Override
    public boolean isShiftLongerThan24HoursError() {
        return code == SHTRIH_SHIFT_LONGER_24_HOURS;
    }

    @Override
    public boolean isWaitingforThePrintCommandToContinue() {
        return code == WAITING_FOR_THE_PRINT_COMMAND_TO_CONTINUE;
    }

    @Override
    public boolean isFiscalStorageFull() {
        return code == FISCAL_STORAGE_FULL;
    }

    @Override
    public String getMessage() {
        if (code == DRIVER_NOT_FOUND) {
            return "Не удалось найти ДТО АТОЛ %sbit. Проверьте разрядность установленного ДТО.";
        }

        if (code == DEVICE_NOT_CONNECTED) {
            return "Нет связи";
        }

        if (code == INVALID_VALUE) {
            return "Недопустимое значение";
        }

        // Fallback for every other code: the code and the stored text are joined after a dot, e.g.
        // code 5 with text "x" gives "Код ошибки - 5.x"; the default locale only sets how the
        // digits are written.
        return String.format(Locale.getDefault(), "Код ошибки - %d.%s", code, message);
    }
}
