/*
 * Declares an empty class with no declared members.
 */
package ru.zalnera.cashregister.ui.widget.controls;

public class BanknoteButtonSkin {
}
