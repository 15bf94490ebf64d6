/*
 * Lists the supported currency kinds as a plain enum with no fields.
 */
package ru.zalnera.cashregister.commons.pinpad;

/**
 * Типы валют.
 */
public enum Currency {
	EURO,
	RUSSIAN_ROUBLE,
	US_DOLLAR
}
