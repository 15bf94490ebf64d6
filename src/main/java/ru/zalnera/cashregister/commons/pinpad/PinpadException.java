/*
 * Checked exception for pinpad failures, with a message and an optional underlying cause.
 */
package ru.zalnera.cashregister.commons.pinpad;

public class PinpadException extends Exception {
	
	public PinpadException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public PinpadException(String message) {
		super(message);
	}
	
}
