/*
 * Error codes a pinpad operation can report; NO_ERROR marks success, as TestPinpad returns for its
 * completed operations.
 */
package ru.zalnera.cashregister.commons.pinpad.model;

public enum PinpadError {
	AUTH_ERROR(),
	BANK_SIDE_ERROR(),
	CANCELED_BY_CUSTOMER(),
	CARD_PROCESSING_ERROR(),
	BANK_CONNECTION_ERROR(),
	NO_ERROR(),
	UNKNOWN_ERROR(),
	PIN_ERROR(),
	PINPAD_ERROR(),
	OPERATION_DECLINED(),
	CURRENCY_ERROR(),
	OPERATION_DUPLICATE(),
	NOT_SUPPORT()
}
