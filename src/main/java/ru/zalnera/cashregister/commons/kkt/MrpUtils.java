/*
 * Turns a string into a number by reading it as positional digits in an 80-symbol alphabet, most
 * significant symbol first.
 */
package ru.zalnera.cashregister.commons.kkt;

public class MrpUtils
{
    /**
     * Order fixes each symbol's digit value: A is 0, a is 26, 0 is 52; the array length, 80, is
     * the base.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"%&'*+-./_,:;=<>?".toCharArray();

    /**
     * Example: "BA" gives 1·80 + 0 = 80; an empty string gives 0 and a symbol outside ALPHABET
     * throws. Nine symbols always fit in a long, while longer strings can wrap past
     * Long.MAX_VALUE.
     */
    public static long decode(String s) throws IllegalArgumentException {
        long result = 0;
        char[] chrs = s.toCharArray();
        for (int i = 0; i < chrs.length; i++) {
            int x = indexOf(ALPHABET, chrs[i]);
            if (x < 0) throw new IllegalArgumentException(String.format("Invalid character %s", chrs[i]));
            result += pow(ALPHABET.length, chrs.length - i - 1) * x;
        }
        return result;
    }

    /**
     * Integer power by repeated multiplication; exponent must be zero or positive, a negative
     * exponent returns base itself.
     */
    private static long pow(int base, int exponent) {
        if (exponent == 0) { return 1; }
        long result = base;
        for (; exponent > 1; exponent--) {
            result *= base;
        }
        return result;
    }

    /**
     * Linear scan returning the first matching position, or -1, which decode treats as an invalid
     * character.
     */
    private static int indexOf(char[] chars, char x) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == x) { return i; }
        }
        return -1;
    }
}
