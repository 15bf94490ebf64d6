package ru.talrevo.fr_drv_ng.classic_interface;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in, part of the simulation of the vendor's Shtrih driver (classic_interface) for running
 * without the device: the fiscal register itself. One register sits at each address (COM port or
 * host:port) and lives as long as the process. It keeps its mode (shift closed, open, over 24
 * hours, receipt open), the shift number, the document number, the receipt being built, its money
 * registers (sales and refunds by payment, cash in and out, cash in the drawer; all but the drawer
 * are cleared by the Z report), its settings tables and the documents not yet sent to the OFD
 * (none can be: no OFD is reachable). Sums are in kopecks. Each command returns a result code, 0
 * when done. The register's INN is taken from the system property "stubs.kkt.inn"
 * (7700000000 when it is not set). Its paper sensor: while the receipt tape is out (a test takes
 * it out with setPaper), the register is in the advanced mode "passive lack of paper" and refuses
 * every command that prints with "no receipt tape".
 */
public final class ShtrihDevice {

    static final int OK = 0;
    static final int NO_CONNECTION = -1;
    static final int SHIFT_OVER_24_HOURS = 0x16;
    static final int BAD_PARAMETERS = 0x33;
    static final int PAYMENT_LESS_THAN_TOTAL = 0x45;
    static final int NOT_ENOUGH_CASH = 0x46;
    static final int TABLE_NOT_DEFINED = 0x5D;
    static final int NO_RECEIPT_PAPER = 0x6B;
    static final int WRONG_MODE = 0x73;

    static final int MODE_SHIFT_OPEN = 2;
    static final int MODE_SHIFT_OVER_24_HOURS = 3;
    static final int MODE_SHIFT_CLOSED = 4;
    static final int MODE_RECEIPT_OPEN = 8;

    static final int ADVANCED_MODE_PAPER = 0;
    static final int ADVANCED_MODE_NO_PAPER = 1;

    /** The table of the fiscal storage data (row 1: field 1 serial number, field 2 INN). */
    static final int FS_TABLE = 18;
    static final int BUILD = 62000;

    private static final int REG_SELL = 121;
    private static final int REG_REFUND = 123;
    private static final int REG_SELL_CASH = 193;
    private static final int REG_REFUND_CASH = 195;
    private static final int REG_SELL_CARD = 197;
    private static final int REG_REFUND_CARD = 199;
    private static final int REG_CASH_IN_DRAWER = 241;
    private static final int REG_CASH_IN = 242;
    private static final int REG_CASH_OUT = 243;
    private static final int TABLE_COUNT = 24;
    private static final Map<String, ShtrihDevice> DEVICES = new HashMap<>();

    final int model;
    final String description;
    final String serialNumber;
    final String fnNumber;
    final String inn;
    final Date fnValidUntil;

    private boolean shiftOpen;
    private long shiftOpenedAt;
    private int lastClosedShift;
    private long documentNumber;
    private Receipt receipt;
    private boolean correctionBegun;
    private final long[] registers = new long[256];
    private final Map<String, Object> tables = new HashMap<>();
    private int notSentDocuments;
    private boolean paper = true;

    /** The register at the given address, made on first contact as the given model. */
    static synchronized ShtrihDevice at(String address, int model, String description) {
        return DEVICES.computeIfAbsent(address, key -> new ShtrihDevice(key, model, description));
    }

    /**
     * For a test in the same process: the receipt tape of the register at the address (reached
     * before) taken out (false) or put back (true).
     */
    public static void setPaper(String address, boolean present) {
        ShtrihDevice device;
        synchronized (ShtrihDevice.class) {
            device = DEVICES.get(address);
        }
        if (device == null) {
            throw new IllegalStateException("No register has been reached at " + address);
        }
        device.loadPaper(present);
    }

    static String describe(int code) {
        switch (code) {
            case OK:
                return "Ошибок нет";
            case NO_CONNECTION:
                return "Нет связи";
            case SHIFT_OVER_24_HOURS:
                return "Смена превысила 24 часа";
            case BAD_PARAMETERS:
                return "Некорректные параметры в команде";
            case PAYMENT_LESS_THAN_TOTAL:
                return "Сумма оплаты не совпадает с итогом чека";
            case NOT_ENOUGH_CASH:
                return "Не хватает наличности в кассе";
            case TABLE_NOT_DEFINED:
                return "Таблица не определена";
            case WRONG_MODE:
                return "Команда не поддерживается в данном режиме";
            case NO_RECEIPT_PAPER:
                return "Нет чековой ленты";
            default:
                return "Ошибка " + code;
        }
    }

    private ShtrihDevice(String address, int model, String description) {
        this.model = model;
        this.description = description;
        String digits = String.format("%010d", Math.abs((long) address.hashCode()));
        serialNumber = "00" + digits.substring(0, 8);
        fnNumber = "99990" + digits + "0";
        inn = System.getProperty("stubs.kkt.inn", "7700000000");
        fnValidUntil = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3 * 365));
        writeTable(FS_TABLE, 1, 1, serialNumber);
        writeTable(FS_TABLE, 1, 2, inn);
        // FFD version of the fiscal storage: 4 is FFD 1.2.
        writeTable(17, 1, 17, 4);
    }

    synchronized int mode() {
        if (receipt != null) {
            return MODE_RECEIPT_OPEN;
        }
        if (!shiftOpen) {
            return MODE_SHIFT_CLOSED;
        }
        boolean over = System.currentTimeMillis() - shiftOpenedAt > TimeUnit.HOURS.toMillis(24);
        return over ? MODE_SHIFT_OVER_24_HOURS : MODE_SHIFT_OPEN;
    }

    /** The advanced mode: whether the receipt tape is in (nothing is printing when asked). */
    synchronized int advancedMode() {
        return paper ? ADVANCED_MODE_PAPER : ADVANCED_MODE_NO_PAPER;
    }

    synchronized void loadPaper(boolean present) {
        paper = present;
    }

    /** A command that prints needs the receipt tape; it prints nothing of its own here. */
    synchronized int print() {
        return paper ? OK : NO_RECEIPT_PAPER;
    }

    /** In an open receipt, its type (0 sale, 1 purchase, 2 sale return, 3 purchase return). */
    synchronized int modeStatus() {
        return receipt != null ? receipt.type : 0;
    }

    synchronized int lastClosedShift() {
        return lastClosedShift;
    }

    synchronized long documentNumber() {
        return documentNumber;
    }

    synchronized int notSentDocuments() {
        return notSentDocuments;
    }

    synchronized int beginOpenSession() {
        return shiftOpen ? WRONG_MODE : OK;
    }

    synchronized int openSession() {
        if (shiftOpen) {
            return WRONG_MODE;
        }
        if (!paper) {
            return NO_RECEIPT_PAPER;
        }
        shiftOpen = true;
        shiftOpenedAt = System.currentTimeMillis();
        fiscalDocument();
        return OK;
    }

    synchronized int beginCloseSession() {
        return shiftOpen && receipt == null ? OK : WRONG_MODE;
    }

    /** Z report: closes the shift and clears every register but the cash in the drawer. */
    synchronized int closeSession() {
        if (!shiftOpen || receipt != null) {
            return WRONG_MODE;
        }
        if (!paper) {
            return NO_RECEIPT_PAPER;
        }
        fiscalDocument();
        shiftOpen = false;
        lastClosedShift++;
        long drawer = registers[REG_CASH_IN_DRAWER];
        Arrays.fill(registers, 0);
        registers[REG_CASH_IN_DRAWER] = drawer;
        return OK;
    }

    synchronized int reportX() {
        if (receipt != null) {
            return WRONG_MODE;
        }
        if (!paper) {
            return NO_RECEIPT_PAPER;
        }
        documentNumber++;
        return OK;
    }

    synchronized int openCheck(int type) {
        int result = requireShift();
        if (result != OK) {
            return result;
        }
        if (type < 0 || type > 3) {
            return BAD_PARAMETERS;
        }
        if (!paper) {
            return NO_RECEIPT_PAPER;
        }
        receipt = new Receipt(type);
        return OK;
    }

    /**
     * One position; the operation type (1 sale, 2 sale return, 3 purchase, 4 purchase return) must
     * match the open receipt, and a position in an open shift opens the receipt itself.
     */
    synchronized int operation(int operationType, double quantity, long price, long givenAmount) {
        int receiptType = Receipt.typeOfOperation(operationType);
        if (receiptType < 0 || quantity <= 0 || price < 0) {
            return BAD_PARAMETERS;
        }
        if (receipt == null) {
            int result = openCheck(receiptType);
            if (result != OK) {
                return result;
            }
        } else if (receipt.type != receiptType) {
            return WRONG_MODE;
        }
        receipt.total += givenAmount >= 0 ? givenAmount : Math.round(quantity * price);
        receipt.positions++;
        return OK;
    }

    /** A tag that belongs to the last position needs one. */
    synchronized int positionTag() {
        return receipt != null && receipt.positions > 0 ? OK : WRONG_MODE;
    }

    /**
     * Closes the receipt with the payments by type (index 0 cash, 1 card, the rest other kinds):
     * they must cover the total, change comes from the cash, and a refund must find its cash in
     * the drawer.
     */
    synchronized int closeCheck(long[] payments) {
        if (receipt == null) {
            return WRONG_MODE;
        }
        if (!paper) {
            return NO_RECEIPT_PAPER;
        }
        long paid = 0;
        for (long payment : payments) {
            paid += payment;
        }
        long cash = payments[0];
        if (paid < receipt.total || paid - cash > receipt.total) {
            return PAYMENT_LESS_THAN_TOTAL;
        }
        long cashKept = cash - (paid - receipt.total);
        boolean cashGoesOut = receipt.type == 1 || receipt.type == 2;
        if (cashGoesOut && cashKept > registers[REG_CASH_IN_DRAWER]) {
            return NOT_ENOUGH_CASH;
        }
        registers[REG_CASH_IN_DRAWER] += cashGoesOut ? -cashKept : cashKept;
        if (receipt.type == 0) {
            registers[REG_SELL] += receipt.total;
            registers[REG_SELL_CASH] += cashKept;
            registers[REG_SELL_CARD] += payments[1];
        } else if (receipt.type == 2) {
            registers[REG_REFUND] += receipt.total;
            registers[REG_REFUND_CASH] += cashKept;
            registers[REG_REFUND_CARD] += payments[1];
        }
        receipt = null;
        fiscalDocument();
        return OK;
    }

    synchronized int cancelCheck() {
        if (receipt == null) {
            return WRONG_MODE;
        }
        if (!paper) {
            return NO_RECEIPT_PAPER;
        }
        receipt = null;
        documentNumber++;
        return OK;
    }

    synchronized int cashInOut(long sum, boolean in) {
        int result = requireShift();
        if (result != OK) {
            return result;
        }
        if (sum <= 0) {
            return BAD_PARAMETERS;
        }
        if (!in && sum > registers[REG_CASH_IN_DRAWER]) {
            return NOT_ENOUGH_CASH;
        }
        if (!paper) {
            return NO_RECEIPT_PAPER;
        }
        registers[REG_CASH_IN_DRAWER] += in ? sum : -sum;
        registers[in ? REG_CASH_IN : REG_CASH_OUT] += sum;
        documentNumber++;
        return OK;
    }

    synchronized int beginCorrection() {
        int result = requireShift();
        correctionBegun = result == OK;
        return result;
    }

    /** Correction receipt of income: total, paid in cash and by card. */
    synchronized int buildCorrection(long total, long cash, long card) {
        if (!correctionBegun) {
            return WRONG_MODE;
        }
        if (cash + card != total) {
            return PAYMENT_LESS_THAN_TOTAL;
        }
        if (!paper) {
            return NO_RECEIPT_PAPER;
        }
        correctionBegun = false;
        registers[REG_CASH_IN_DRAWER] += cash;
        fiscalDocument();
        return OK;
    }

    /** Value of a money register, or null when there is no such register. */
    synchronized Long register(int number) {
        return number >= 0 && number < registers.length ? registers[number] : null;
    }

    /** Value of a table cell (0 when never written), or null when the table is not defined. */
    synchronized Object readTable(int table, int row, int field) {
        if (table < 1 || table > TABLE_COUNT) {
            return null;
        }
        return tables.getOrDefault(table + "." + row + "." + field, 0);
    }

    synchronized int writeTable(int table, int row, int field, Object value) {
        if (table < 1 || table > TABLE_COUNT) {
            return TABLE_NOT_DEFINED;
        }
        tables.put(table + "." + row + "." + field, value);
        return OK;
    }

    private int requireShift() {
        switch (mode()) {
            case MODE_SHIFT_OPEN:
                return OK;
            case MODE_SHIFT_OVER_24_HOURS:
                return SHIFT_OVER_24_HOURS;
            default:
                return WRONG_MODE;
        }
    }

    private void fiscalDocument() {
        documentNumber++;
        notSentDocuments++;
    }

    /** The receipt being built. */
    private static final class Receipt {
        final int type;
        long total;
        int positions;

        Receipt(int type) {
            this.type = type;
        }

        /** Operation types 1..4 belong to receipt types 0, 2, 1, 3. */
        static int typeOfOperation(int operationType) {
            switch (operationType) {
                case 1:
                    return 0;
                case 2:
                    return 2;
                case 3:
                    return 1;
                case 4:
                    return 3;
                default:
                    return -1;
            }
        }
    }
}
