/*
 * Base checked exception for cash register failures. It carries a numeric error code in the public
 * `code` field and a set of known code constants. Subclasses must answer the boolean predicates
 * that classify the failure (paper, shift length, print continuation, fiscal storage, firmware).
 */
package ru.zalnera.cashregister.commons.kkt;

public abstract class AbstractCashRegisterExeption extends Exception {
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
     * The constructor here takes only a message, so subclasses assign this after `super`. Until
     * they do, it stays 0.
     */
    public int code;

    public AbstractCashRegisterExeption(String msg) {
        super(msg);
    }

    /**
     * Each subclass decides these classifications, so callers can branch on them instead of
     * comparing raw `code` values.
     */
    public abstract boolean isNoPaperError();
    public abstract boolean isNoPaper2Error();
    public abstract boolean isShiftLongerThan24HoursError();
    public abstract boolean isWaitingforThePrintCommandToContinue();
    public abstract boolean isFiscalStorageFull();
    public abstract boolean isFirmwareException();
}
