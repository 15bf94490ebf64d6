/*
 * Base class for converters that take a marking code, have the MarkingParser produce MarkingData,
 * and let a subclass build a result of type T from it. Both public parse overloads funnel into the
 * abstract parse(MarkingData, boolean, boolean). The map variant also stores the caller's
 * parameter map in a field that outlives the call. Protected helpers convert hex text to
 * characters and bytes to hex, and split hex into space-separated pairs. rawParser matches a code
 * against the parser's patterns in a fixed order and returns the first hit, with separators
 * inserted between its fields.
 */
package ru.zalnera.cashregister.commons.kkt.marking;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;

import ru.zalnera.cashregister.commons.kkt.model.MarkingData;

public abstract class MarkingProcessor<T> {

    /**
     * These are the keys looked up in the parameter map. They are public, static and not final, so
     * any code can reassign them and change what every instance reads.
     */
    public static String ParametrMarkingCode = "MarkingCode";

    public static String ParametrOperationType = "OperationType";

    /**
     * Character code 29, the ASCII group separator, which rawParser inserts after each
     * variable-length field.
     */
    public static final String DELIMITER = Character.toString((char) 29);

    /**
     * Static, starts as null, and is shared by every subclass. converterToAscii dereferences it on
     * odd-length input, so it has to be assigned before that path runs.
     */
    protected static Logger LOG = null;

    protected final MarkingParser markingParser;

    /**
     * Starts empty and is replaced, not merged, by parse(Map), so the instance keeps the map from
     * its most recent map call.
     */
    protected Map<String, String> parseParameter = new HashMap<>();

    protected MarkingProcessor(MarkingParser markingDataParser) {
        markingParser = markingDataParser;
    }

    /**
     * Reads the code under the MarkingCode key, so a map without that key passes null to
     * parseApproximately. The flags are fixed as upper case and unformatted.
     */
    public T parse(Map<String, String> parseParameter) {
        this.parseParameter = parseParameter;
        MarkingData markingData = markingParser.parseApproximately(this.parseParameter.get(ParametrMarkingCode));
        return parse(markingData, true, false);
    }

    public T parse(String markingCode, boolean isFormatted) {
        MarkingData markingData = markingParser.parseApproximately(markingCode);
        // Passes isFormatted as both the isUpperCase and the isFormatted argument, so this
        // overload cannot choose case and formatting separately.
        return parse(markingData, isFormatted, isFormatted);
    }

    protected abstract T parse(MarkingData markingData, boolean isUpperCase, boolean isFormatted);

    /**
     * Turns each pair of hex digits into one char: "41" gives (4 << 4) | 1 = 65, which is 'A'.
     * Odd-length input logs and returns an empty string, empty input also yields an empty string,
     * and a non-hex digit throws IllegalArgumentException from hexToInt.
     */
    protected String converterToAscii(String hex) {
        int n = hex.length();
        if (n % 2 != 0) {
            LOG.error("Invalid hex string.");
            return "";
        }

        StringBuilder sb = new StringBuilder(n / 2);
        for (int i = 0; i < n; i += 2) {
            char a = hex.charAt(i);
            char b = hex.charAt(i + 1);
            sb.append((char) ((hexToInt(a) << 4) | hexToInt(b)));
        }
        return sb.toString();
    }

    protected String convertBytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte temp : bytes) {
            // The mask undoes sign extension, so byte -1 becomes 255 and is written as lower-case
            // "ff".
            int decimal = (int) temp & 0x000000FF;
            String hex = Integer.toHexString(decimal);
            result.append(hex);
        }
        return result.toString();
    }

    /**
     * Accepts either letter case and throws on anything else, so a bad digit fails loudly instead
     * of producing a wrong char.
     */
    protected static int hexToInt(char ch) {
        if ('a' <= ch && ch <= 'f') { return ch - 'a' + 10; }
        if ('A' <= ch && ch <= 'F') { return ch - 'A' + 10; }
        if ('0' <= ch && ch <= '9') { return ch - '0'; }
        throw new IllegalArgumentException(String.valueOf(ch));
    }

    /**
     * Copies two characters at a time, each followed by a space, then trims the trailing space:
     * "A1B2C3" becomes "A1 B2 C3".
     */
    protected String setFormatedMarkingCode(String markingCode) {
        StringBuilder sb = new StringBuilder();
        int j = 0;
        for (int i = 2; i <= markingCode.length(); i += 2) {
            sb.append(markingCode, j, i).append(" ");
            j = i;
        }

        return StringUtils.trim(sb.toString());
    }

    // Returns the matched expression and the code with group separators inserted between its fields
    protected ImmutablePair<String, String> rawParser(String marking) {
        // Order matters because the first pattern that finds a match wins, and several overlap. A
        // 37-character code (01 + 14 digits + 21 + 13 chars + 93 + 4 chars) is taken by the SN13
        // short branch before any later expression of the same shape is tried. Standard forms are
        // checked before short ones.
        Matcher matcher = MarkingParser.patternCommonsSn13Std.matcher(marking);
        // Rebuilt codes keep every prefix but put DELIMITER after each variable field: 01, gtin,
        // 21, serial, DELIMITER, 91, four chars, DELIMITER, 92, 44 chars.
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.COMMONS_EXP_SN13_STD,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            "91" + matcher.group(3) + MarkingProcessor.DELIMITER +
                            "92" + matcher.group(4));

        matcher = MarkingParser.patternCommonsSn13Short.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.COMMONS_EXP_SN13_SHORT,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            MarkingParser.CHECK_CODE + matcher.group(3));

        matcher = MarkingParser.patternCommonsSn6Std.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.COMMONS_EXP_SN6_STD,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            "91" + matcher.group(3) + MarkingProcessor.DELIMITER +
                            "92" + matcher.group(4));

        matcher = MarkingParser.patternCommonsSn6Short.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.COMMONS_EXP_SN6_SHORT,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            MarkingParser.CHECK_CODE + matcher.group(3));

        matcher = MarkingParser.patternShoes.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.SHOES_REG_EXP,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            "91" + matcher.group(3) + MarkingProcessor.DELIMITER +
                            "92" + matcher.group(4));

        matcher = MarkingParser.patternCameras.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.CAMERAS_MARK_REG_EXP,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            "91" + matcher.group(3) + MarkingProcessor.DELIMITER +
                            "92" + matcher.group(4));

        // Fur, tobacco pack, the second tobacco alternative, EGAIS and universal matches return
        // the input unchanged as the second element, with no separators added.
        matcher = MarkingParser.patternFur.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.FUR_REG_EXP, marking);

        // Only the product, serial and check fields are kept. Anything matched by the optional
        // groups 4 to 6 is left out of the rebuilt code.
        matcher = MarkingParser.patternBeer.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.BEER_MARK_REG_EXP,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            MarkingParser.CHECK_CODE + matcher.group(3));

        matcher = MarkingParser.patternTobaccoPack.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.TOBACCO_PACK_REG_EXP, marking);

        matcher = MarkingParser.patternTobaccoPackAlternative2.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.TOBACCO_PACK_ALTERNATIVE_REG_EXP_2, marking);

        // Keeps three fields, inserting DELIMITER before 8005 and before 93. The optional tail in
        // group 5 is discarded.
        matcher = MarkingParser.patternTobaccoBlock.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.TOBACCO_BLOCK_REG_EXP,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            MarkingParser.MRP + matcher.group(3) + MarkingProcessor.DELIMITER +
                            MarkingParser.CHECK_CODE + matcher.group(4));

        // Any characters after the four check characters, captured by group 4, are dropped from
        // the rebuilt code.
        matcher = MarkingParser.patternTobaccoPackAlternative.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.TOBACCO_PACK_ALTERNATIVE_REG_EXP,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            MarkingParser.CHECK_CODE + matcher.group(3));

        // The milk expressions allow trailing text after the check field and drop it. Exact
        // six-character-serial codes without trailing text were already taken by the SN6 short
        // branch.
        matcher = MarkingParser.patternMilk.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.MILK_MARK_REG_EXP,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            MarkingParser.CHECK_CODE + matcher.group(3));

        matcher = MarkingParser.patternMilkBelarus.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.MILK_BELARUS_MARK_REG_EXP,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            MarkingParser.CHECK_CODE + matcher.group(3));

        matcher = MarkingParser.patternWater.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.MILK_MARK_REG_EXP,
                    MarkingParser.PRODUCT_CODE + matcher.group(1) + MarkingParser.SERIAL_NUMBER + matcher.group(2) + MarkingProcessor.DELIMITER +
                            MarkingParser.CHECK_CODE + matcher.group(3));

        matcher = MarkingParser.patternEGAISV2.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.EGIS_V2, marking);

        matcher = MarkingParser.patternEGAISV3.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.EGIS_V3, marking);

        // Last resort: any code beginning with 01, fourteen digits and 21 is returned unchanged.
        matcher = MarkingParser.patternUniversalMt.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<String, String>(MarkingParser.UNIVERSAL_MT_REG_EXP, marking);

        // Null means no expression matched, so callers must check for it before reading the pair.
        return null;
    }

}
