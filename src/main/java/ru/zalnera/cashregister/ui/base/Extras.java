/*
 * Shared key names for Bundle entries, so the code that puts extras and the code that reads them
 * use the same strings.
 */
package ru.zalnera.cashregister.ui.base;

public class Extras {

    public static final String PAYMENT = "PAYMENT";
    public static final String DOCUMENT = "DOCUMENT";
    public static final String MENU_STATE = "MENU_STATE";
    public static final String CATEGORY = "CATEGORY";
    public static final String ITEM = "ITEM";
    public static final String SKU = "SKU";
    public static final String OPERATION_TYPE = "OPERATION_TYPE";
    public static final String PAYMENT_TYPE_VALUE = "PAYMENT_TYPE";
    public static final String MAX_SUM = "MAX_SUM";
}
