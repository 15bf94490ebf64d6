/*
 * Classifies scanned strings by length and decodes weighted-item barcodes described by a
 * WeightBarcodeTemplate. isWeightBarcode must pass before getItemCodeFromWeightBarcode and
 * getWeightFromWeightBarcode are used, since those two cut fixed positions out of the string
 * without checks. The layout is the prefix, then weightBarcodeCode digits of item code, then
 * weightBarcodeWeight digits of weight. For EAN13 the last digit is a check digit, verified with
 * calculateGTINCheckDigit.
 */
package ru.zalnera.cashregister.commons.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.model.Pair;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.WeightBarcodeTemplate;

public final class BarcodeScannerUtil {
    private static final int ALCO_QR_CODE_LENGTH = 68;
    private static final int ALCO_DATA_MATRIX_LENGTH = 150;
    private static final int MIN_BARCODE_LENGTH = 4;
    private static final int MAX_BARCODE_LENGTH = 20;
    // Максимальная длина кода EAN13 - 13 символов
    private static final int EAN13_WEIGHT_BARCODE_LENGTH = 13;
    public static final int SCANNER_SYMBOLS_DELAY = 100;

    private BarcodeScannerUtil() {
    }

    public static boolean isBarcode(@NotNull String str) {
        return str.length() >= MIN_BARCODE_LENGTH;
    }

    public static boolean isItemBarcode(@NotNull String str) {
        return str.length() >= MIN_BARCODE_LENGTH && str.length() <= MAX_BARCODE_LENGTH;
    }

    public static boolean isAlcoBarcode(@NotNull String str) {
        return str.length() == ALCO_QR_CODE_LENGTH || str.length() == ALCO_DATA_MATRIX_LENGTH;
    }

    /**
     * Returns group 1, the 14 digits after the leading "01", and group 6, the six digits after
     * "3103". Groups 2 to 4 belong to the 6- or 8-character field after "21", and group 5 to the
     * four characters after "93". Returns null when the pattern does not match the whole string.
     */
    public static Pair<String, String> getWeightBarcodeMilk(String code) {
        String MILK = "^01(\\d{14})21((\\S{6})|(\\S{8}))93(\\S{4})3103(\\d{6})(\\S*)$";
        Pattern patternMilk = Pattern.compile(MILK);
        Matcher matcher = patternMilk.matcher(code);

        if (matcher.find()) {
            return new Pair<>(matcher.group(1), matcher.group(6));
        } else {
            return null;
        }
    }

    /**
     * EAN13 needs a 13-character string and a template length of 12; Code39 only needs the string
     * to match the template length; any other format is rejected.
     */
    public static boolean isWeightBarcode(@NotNull String str, @NotNull WeightBarcodeTemplate template) {
        if (!template.generateWeightBarcode)
            return false;

        if (template.weightBarcodeFormat == null || template.weightBarcodeSource == null)
            return false;

        int strLength = str.length();

        // Проверки в зависимости от используемого стандарта
        switch (template.weightBarcodeFormat) {
            case EAN13:
                if (strLength != EAN13_WEIGHT_BARCODE_LENGTH || template.weightBarcodeLength != 12)
                    return false;
                break;

            case Code39:
                if (strLength != template.weightBarcodeLength)
                    return false;
                break;

            default:
                return false;
        }

        // Все символы должны быть цифрами
        for (int i = 0; i < strLength; ++i) {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }

        // Проверка длины
        int prefix = template.weightBarcodePrefix;
        String prefixString = Integer.toString(prefix);
        int prefixLength = prefixString.length();
        // Prefix width is the number of characters in the decimal form of the integer prefix, so
        // leading zeros in a configured prefix are not counted. Example: prefix 22, code 5 and
        // weight 5 give 12, plus one check digit for EAN13, 13.
        int barcodeLength =
                prefixLength +
                        template.weightBarcodeCode + template.weightBarcodeWeight;

        if (template.weightBarcodeFormat == WeightBarcodeTemplate.Format.EAN13)
            ++barcodeLength;

        if (strLength != barcodeLength)
            return false;

        if (!str.startsWith(prefixString)) {
            return false;
        }

        // Если код используется в стандарте EAN13, то проверяется контрольная сумма
        if (template.weightBarcodeFormat == WeightBarcodeTemplate.Format.EAN13) {
            // The check digit is computed over all characters but the last and compared with the
            // last digit.
            int calculatedCheckDigit = calculateGTINCheckDigit(str.substring(0, strLength - 1));
            int providedCheckDigit = str.charAt(str.length() - 1) - '0';
            return calculatedCheckDigit == providedCheckDigit;
        }

        return true;
    }

    public static String getItemCodeFromWeightBarcode(@NotNull String str, @NotNull WeightBarcodeTemplate template) {
        int prefixLength = Integer.toString(template.weightBarcodePrefix).length();
        String itemCode = str.substring(prefixLength, prefixLength + template.weightBarcodeCode);
        return itemCode;
    }

    /**
     * The weight is parsed as a plain integer, so leading zeros drop: with prefix 22, code length
     * 5 and weight length 5, "2212345001505" gives item code "12345" and weight 150.
     */
    public static int getWeightFromWeightBarcode(@NotNull String str, @NotNull WeightBarcodeTemplate template) {
        int prefixLength = Integer.toString(template.weightBarcodePrefix).length();
        String weightString =
                str.substring(
                        prefixLength + template.weightBarcodeCode,
                        prefixLength + template.weightBarcodeCode + template.weightBarcodeWeight
                );
        int weight = Integer.parseInt(weightString);
        return weight;
    }

    /**
     * Алгоритм вычисления контрольного числа штрихкода GTIN (European Article
     * Number, Universal Product Code и пр.). Цифры, считая справа налево,
     * поочерёдно домножаются на 3 и на 1, начиная с крайней правой. Затем
     * полученные результаты складываются, и контрольная цифра дополняет сумму
     * до ближайшего числа, кратного десяти.
     *
     * @param str строка кода без контрольной цифры
     * @return контрольная цифра
     */
    public static int calculateGTINCheckDigit(@NotNull String str) {
        // Example: "123" sums 3·3 + 2·1 + 1·3 = 14, remainder 4, so the check digit is 6; a sum
        // divisible by ten gives 0. A non-digit throws IllegalArgumentException.
        int sum = 0;
        int multiplier = 3;

        for (int i = str.length() - 1; i >= 0; --i) {
            char digit = str.charAt(i);

            if (!Character.isDigit(digit))
                throw new IllegalArgumentException("Only digits are expected in GTIN barcode");

            int number = digit - '0';
            sum += number * multiplier;
            multiplier = multiplier == 1 ? 3 : 1;
        }

        int remainder = sum % 10;
        int checkDigit = remainder != 0 ? 10 - remainder : 0;
        return checkDigit;
    }
}
