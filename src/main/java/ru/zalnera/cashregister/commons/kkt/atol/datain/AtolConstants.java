/*
 * String keys for JSON requests to the register, grouped as value keywords and, under the
 * request-types heading, the names of request kinds such as sell, openShift or reportX.
 * ShiftStatus gives shift states a lowercase string form. The values match exactly, so a changed
 * letter changes what is sent.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain;

public class AtolConstants {
    public static String OTHER = "other";
    public static String CREDIT = "credit";
    public static String PREPAID = "prepaid";
    public static String CASH = "cash";
    public static String ELECTRONICALLY = "electronically";
    public static String CENTER = "center";
    /**
     * Upper case, unlike the other keywords; the string is used as written.
     */
    public static String QR = "QR";
    public static String BARCODE = "barcode";
    public static String TEXT = "text";
    public static String POSITION = "position";
    //  Типы запросов
    public static String SELL = "sell";
    public static String SELL_RETURN = "sellReturn";
    public static String NON_FISCAL = "nonFiscal";
    public static String GET_FN_STATUS = "getFnStatus";
    public static String GET_DEVICE_PARAMETERS = "getDeviceParameters";
    public static String SET_DEVICE_PARAMETERS = "setDeviceParameters";
    public static String GET_DEVICE_STATUS = "getDeviceStatus";
    public static String OFD_EXCHANGE_STATUS = "ofdExchangeStatus";
    public static String GET_SHIFT_TOTALS = "getShiftTotals";
    public static String GET_SHIFT_STATUS = "getShiftStatus";
    public static String GET_DEVICE_INFO = "getDeviceInfo";
    public static String OPEN_SHIFT = "openShift";
    public static String CLOSE_SHIFT = "closeShift";
    public static String REPORT_X = "reportX";
    public static String CASH_IN = "cashIn";
    public static String CASH_OUT = "cashOut";

    /**
     * Each constant stores a lowercase string in its private name field. That field is separate
     * from the enum's built-in name(), which returns the upper-case constant name.
     */
    public enum ShiftStatus {
        CLOSED("closed"),//смена закрыта
        OPENED("opened"),//смена уже открыта
        EXPIRED("expired");//смена просрочена

        private final String name;

        ShiftStatus(final String name) {
            this.name = name;
        }
    }
}
