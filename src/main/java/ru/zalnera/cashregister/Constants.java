/*
 * Shared string keys, each the snake_case form of its constant's name, for the lists of discount,
 * packaged and check items.
 */
package ru.zalnera.cashregister;

public class Constants {
    public static final String listprocdiscountitem = "list_proc_discount_item";
    public static final String listdiscountitem = "list_discount_item";
    public static final String listamountdiscountitem = "list_amount_discount_item";
    public static final String listcheckpackageditem = "list_check_packaged_item";
    public static final String listcheckintitem = "list_check_int_item";
}
