/*
 * Concrete cash register exception that stores its error code in the constructor. `getMessage`
 * turns the code into user-facing text. Known codes map to fixed texts, two of them keep the
 * original message behind a "code: N msg" prefix, and any other code falls back to a generic
 * format built from the code and the raw message. It repeats the parent's code constants with
 * identical values, adds a few of its own, and answers false to every classification predicate.
 */
package ru.zalnera.cashregister.commons.kkt;

import java.util.Locale;

public class CashRegisterException extends AbstractCashRegisterExeption {
    @SuppressWarnings("WeakerAccess")
    public static final int TABLE_IS_NOT_DEFINED = 93;
    private static final String MESSAGE_FORMAT = "code: %d %s";

    @SuppressWarnings("WeakerAccess")
    public static final int OPEN_CHECK_ERROR_CODE = -3865;
    public static final int DRIVER_NOT_LOADED = -1111;
    public static final int DRIVER_NOT_FOUND = -1000;
    public static final int UNKNOWN_FFD_VERSION = -1112;
    public static final int UNKNOWN_MANUFACTURER = -1113;
    @SuppressWarnings("WeakerAccess")
    public static final int DEVICE_NOT_CONNECTED = -1;
    public static final int TEST_REGISTER_NOT_ALLOWED = -61;
    @SuppressWarnings("WeakerAccess")
    public static final int INVALID_VALUE = -6;

    public static final int SHTRIH_NOT_ENOUGH_CASH = 70;
    public static final int SHTRIH_INVALID_TAX_SYSTEM_TYPE = -9;
    public static final int SHTRIH_PROBABLY_INVALID_TAX_SYSTEM_TYPE = 51;

    public static final int SHTRIH_SHIFT_LONGER_24_HOURS = 22;
    public static final int WAITING_FOR_THE_PRINT_COMMAND_TO_CONTINUE = 88;
    public static final int REFUNDED_MORE_AMOUNT_CHECK = 117;
    public static final int FISCAL_STORAGE_FULL = 216;

    /**
     * Both this and `NO_ACTIVE_SUBSCRIPTION` are checked in `getMessage` for fixed texts.
     */
    public static final int NOT_IMPLEMENTED = -10001;
    @SuppressWarnings("WeakerAccess")
    public static final int NO_ACTIVE_SUBSCRIPTION = -10002;

    /**
     * `super(msg)` keeps only the raw message; `getMessage` combines it with the code, which is
     * assigned right after.
     */
    public CashRegisterException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public CashRegisterException(int code) {
        // With an empty message, an unmapped code renders as the generic prefix and the number
        // followed by a period. For example, code 5 ends in "5.".
        this(code, "");
    }

    @Override
    public String getMessage() {
        if (code == SHTRIH_NOT_ENOUGH_CASH) {
            return "Недостаточно наличности в кассе";
        }
        if (code == SHTRIH_INVALID_TAX_SYSTEM_TYPE) {
            return "Система налогообложения чека не соответствует параметрам фискализации ФН";
        }

        if (code == SHTRIH_PROBABLY_INVALID_TAX_SYSTEM_TYPE) {
            return String.format(Locale.getDefault(), MESSAGE_FORMAT, code, super.getMessage()) +
                    ". Возможно, система налогообложения чека не соответствует параметрам фискализации ФН";
        }

        if (code == WAITING_FOR_THE_PRINT_COMMAND_TO_CONTINUE) {
            return String.format(Locale.getDefault(), MESSAGE_FORMAT, code, super.getMessage()) +
                    "Ожидание команды продолжения печати";
        }

        if (code == REFUNDED_MORE_AMOUNT_CHECK){
            return "Сумма к возврату не может быть больше суммы по чеку";
        }
        if (code == FISCAL_STORAGE_FULL) {
            return "ФН переполнен. Настройте отправку документов в ОФД и повторите попытку";
        }
        if (code == CashRegisterException.DRIVER_NOT_FOUND){
            return "Не удалось найти ДТО АТОЛ %sbit. Проверьте разрядность установленного ДТО.";
        }
        if (code == CashRegisterException.DEVICE_NOT_CONNECTED){
            return "Нет связи";
        }
        if (code == CashRegisterException.INVALID_VALUE){
            return "Недопустимое значение";
        }
        if (code == CashRegisterException.NOT_IMPLEMENTED) {
            return "Не реализовано";
        }
        if (code == NO_ACTIVE_SUBSCRIPTION) {
            return "Нет активной подписки";
        }
        // Any other code ends up here. For example, code 3 with message "busy" yields the generic
        // prefix followed by "3.busy".
        return String.format(Locale.getDefault(), "Код ошибки - %d.%s", code, super.getMessage());
    }

    @Override
    public boolean isNoPaper2Error() {
        return false;
    }

    @Override
    public boolean isNoPaperError() {
        return false;
    }

    @Override
    public boolean isShiftLongerThan24HoursError() {
        return false;
    }

    @Override
    public boolean isWaitingforThePrintCommandToContinue() {
        return false;
    }

    @Override
    public boolean isFiscalStorageFull() {
        return false;
    }

    @Override
    public boolean isFirmwareException() {
        return false;
    }
}
