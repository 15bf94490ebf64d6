/*
 * Turns a numeric product barcode into a hex tag string. The tag is a four-character prefix chosen
 * by barcode length, followed by the barcode's value in hexadecimal padded to twelve characters.
 * creator first checks the final digit as a weighted check digit, then classifies by length and
 * dispatches through generateBarCodeTag1162. Any input that fails the check or has another length
 * maps to ZERO_CODE. The two-argument creator can also upper-case the result and pass it through
 * setFormatedMarkingCode from MarkingTagCreator.
 */
package ru.zalnera.cashregister.commons.kkt.marking;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class BarCodeTagCreator extends MarkingTagCreator {

    private static final String ZERO_CODE = "0000";
    private static final String EAN8 = "4508";
    private static final String EAN13 = "450D";
    private static final String ITF14 = "490E";

    enum TYPES {
        NONE,
        EAN8,
        EAN13,
        ITF14
    }


    public String creator(String barcode, boolean isFormated) {
        String mark = creator(barcode);
        // BigInteger.toString(16) yields lowercase hex, so only the formatted variant comes back
        // upper-case.
        return isFormated ? setFormatedMarkingCode(StringUtils.upperCase(mark)) : mark;
    }

    public String creator(String barcode) {
        TYPES type = detectBarcodeType(barcode);
        return generateBarCodeTag1162(barcode, type);
    }

    private TYPES detectBarcodeType(String barcode) {
        // A 13-digit string with a wrong check digit is classed NONE, not EAN13, and gets
        // ZERO_CODE. A valid 12-digit string also ends up NONE, because no length test below
        // matches it.
        if (!isValid(barcode)){
            return TYPES.NONE;
        }

        if(isEAN13(barcode)){
            return TYPES.EAN13;
        }

        if(isEAN8(barcode)){
            return TYPES.EAN8;
        }

        if(isITF14(barcode)){
            return TYPES.ITF14;
        }

        return TYPES.NONE;
    }


    public String generateBarCodeTag1162(String barcode, TYPES type) {
        switch (type) {
            // default shares the NONE branch, so any unlisted type yields ZERO_CODE.
            default:
            case NONE:
                return generate(barcode);

            case EAN8:
                return generateEAN8(barcode);

            case EAN13:
                return generateEAN13(barcode);

            case ITF14:
                return generateITF14(barcode);
        }
    }
    /*
    Для любого вида бар кода, кроме указанных ниже
     */
    private String generate(String barcode) {
        return ZERO_CODE;
    }

    private String generateITF14(String barcode) {
        //Переводим в HEX, дополняем до 12 символов и приставляем кода ITF14
        return ITF14 + StringUtils.leftPad(new BigInteger(barcode).toString(16), 12, "0");
    }

    /**
     * For 96385074 the hex value is 5beb832, padded to 000005beb832 and prefixed with EAN8, giving
     * 4508000005beb832. Up to 14 digits always fit, since 10^14 - 1 is 5af3107a3fff in hex, so the
     * padded part never grows beyond 12 characters.
     */
    private String generateEAN8(String barcode) {
        //Переводим в HEX, дополняем до 12 символов и приставляем кода EAN8
        return EAN8 + StringUtils.leftPad(new BigInteger(barcode).toString(16), 12, "0");
    }

    private String generateEAN13(String barcode) {
        //Переводим в HEX, дополняем до 12 символов и приставляем кода EAN13
        return EAN13 + StringUtils.leftPad(new BigInteger(barcode).toString(16), 12, "0");
    }

    private boolean isValid(String barcode) {
        if (!isDigits(barcode) || barcode.length() < 2) {
            return false;
        }

        // The last digit must equal the check digit computed over all the digits before it.
        char checkSum = checksum(barcode.substring(0, barcode.length() - 1));
        char digitSum = barcode.charAt(barcode.length() - 1);
        return digitSum == checkSum;
    }

    private char checksum(String barcode) {
        int sum = 0;
        int i = 0;
        // position counts down from the data length, so the rightmost data digit has position 1.
        int position = barcode.length();
        while (i < barcode.length()) {
            int n = barcode.charAt(i) - '0';
            // Adds n, plus 2n when position is odd, so digits at odd positions from the right
            // weigh 3 and the others weigh 1. For 9638507 this sums 27+6+9+8+15+0+21 = 86.
            sum += n + (n + n) * (position & 1);
            i++;
            position--;
        }
        // Takes the distance to the next multiple of ten, and the outer modulo turns 10 into 0. A
        // sum of 86 gives 4, so 96385074 is valid.
        return (char) ((10 - sum % 10) % 10 + '0');
    }


    private boolean isDigits(String input) {
        if (input == null || input.length() < 1) {
            return false;
        }
        char c;
        for (int i = 0; i < input.length(); i++) {
            c = input.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public boolean isBarCode(String barcode) {
        // Also accepts length 12, unlike the type checks that creator uses.
        return isDigits(barcode) && (barcode.length() == 14 || barcode.length() == 13 || barcode.length() == 12 || barcode.length() == 8);
    }

    public boolean isITF14(String barcode) {
        return isDigits(barcode) && barcode.length() == 14;
    }

    public boolean isEAN13(String barcode) {
        return isDigits(barcode) && barcode.length() == 13;
    }

    public boolean isEAN8(String barcode) {
        return isDigits(barcode) && barcode.length() == 8;
    }


}
