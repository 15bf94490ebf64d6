/*
 * Exception for Shtrih result codes. It puts the code into its message and answers the yes/no
 * checks that CashRegisterException declares by comparing the inherited code with one constant per
 * check.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import java.util.Locale;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;

public class ShtrihCashRegisterExeption extends CashRegisterException {

    /**
     * 0x6C is 108 and 0x6B is 107; each is tested by its own method, so one code never satisfies
     * both checks.
     */
    public static final int NO_PAPER = 0x6C;
    public static final int NO_PAPER_2 = 0x6B;


    /**
     * Устройство не подключено.
     */
    public static final int DEVICE_NOT_CONNECTED = -1;

    /**
     * Таблица не определена.
     */
    public static final int TABLE_IS_NOT_DEFINED = 0x5d;

    private final String message;

    public ShtrihCashRegisterExeption(int code, String msg) {
        super(code, msg);
        this.message = msg;
    }

    @Override
    public String getMessage() {
        // Code 108 with msg "X" yields "Код ошибки - 108.X"; no space follows the period, and a
        // null msg prints as "null".
        return String.format(Locale.getDefault(),"Код ошибки - %d.%s", code, message);
    }

    @Override
    public boolean isNoPaperError() {
        return code == NO_PAPER;
    }

    @Override
    public boolean isNoPaper2Error() {
        return code == NO_PAPER_2;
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
    public boolean isFirmwareException() {
        return code == TABLE_IS_NOT_DEFINED;
    }

}
