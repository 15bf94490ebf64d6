/*
 * Marker event with no fields; subscribers react to its type alone.
 */
package ru.zalnera.cashregister.ui.bus.event.settings;

public class PaymentTypesFocus {
}
