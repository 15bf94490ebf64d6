/*
 * Connection kinds for a pinpad, each with a display title that can be mapped back to its
 * constant.
 */
package ru.zalnera.cashregister.commons.pinpad;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

public enum PinpadConnectionType {
	TCP_IP("TCP_IP"),
	COM_PORT("COM PORT"),
	ANDROID_INTENT("ANDROID INTENT"),
	USB("USB"),
	BLUETOOTH("BLUETOOTH"),
	OTHER("OTHER");

	public final String title;

	PinpadConnectionType(String title) {
		this.title = title;
	}

	/**
	 * Returns the first constant whose title matches exactly, or an empty Optional; titles can
	 * differ from constant names, as in "COM PORT" for COM_PORT.
	 */
	public static Optional<PinpadConnectionType> fromTitle(String title) {
		return Stream.of(values()).filter(v -> v.title.equals(title)).findFirst();
	}
}
