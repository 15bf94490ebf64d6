/*
 * Lists the main screen sections that menu clicks post on the bus.
 */
package ru.zalnera.cashregister.ui.controller.main;

public enum MainScrState {
    PAYMENT,
    REFUND,
    SHIFTS,
    SETTINGS,
    SETTINGS_EGAIS,
    SETTINGS_HARDWARE,
    SETTINGS_PIN_PAD,
    ABOUT;
}
