package ru.zalnera.cashregister.commons.pinpad.util;

/**
 * Packed BCD as the Yarus pinpad uses it: two decimal digits a byte, the most significant first.
 */
public final class BcdUtils {

	private BcdUtils() {
	}

	/**
	 * Packs a non-negative number into as few bytes as its digits need; an odd digit count leaves
	 * the first high nibble zero. For example 12345 gives 01 23 45 and 643 gives 06 43; 0 gives 00.
	 */
	public static byte[] DecimalToBCD(long num) {
		String digits = Long.toString(num);
		// Padding to an even count gives every byte two digits. Without it the last byte would get
		// only one digit.
		if (digits.length() % 2 != 0) {
			digits = "0" + digits;
		}
		byte[] bcd = new byte[digits.length() / 2];
		for (int i = 0; i < bcd.length; i++) {
			int high = digits.charAt(2 * i) - '0';
			int low = digits.charAt(2 * i + 1) - '0';
			bcd[i] = (byte) ((high << 4) | low);
		}
		return bcd;
	}

	/**
	 * Unpacks every byte into its two digits, keeping leading zeros: 00 12 34 gives "001234".
	 */
	public static String BCDtoString(byte[] bcd) {
		StringBuilder builder = new StringBuilder(bcd.length * 2);
		for (byte b : bcd) {
			// The & 0x0F after the shift drops the sign bits of a negative byte, so (byte) 0x99
			// gives 9 and 9.
			builder.append((b >> 4) & 0x0F).append(b & 0x0F);
		}
		return builder.toString();
	}
}
