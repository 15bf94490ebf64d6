/*
 * Immutable result of closing a pinpad shift: a tid string, the slip text lines and an error code,
 * any of which the producer may leave null.
 */
package ru.zalnera.cashregister.commons.pinpad.model;

import java.util.List;

public class ShiftCloseResult {
	public final String tid;
	//слип
	public final List<String> text;
	public final PinpadError pinpadError;
	
	public ShiftCloseResult(String tid, List<String> text, PinpadError pinpadError) {
		this.text = text;
		this.tid = tid;
		this.pinpadError = pinpadError;
	}
}
