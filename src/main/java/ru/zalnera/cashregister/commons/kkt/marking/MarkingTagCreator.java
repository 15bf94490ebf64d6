/*
 * Builds a hex tag string from MarkingData. A fixed prefix is chosen by group, the identifying
 * fields are appended as hex, and the result is then upper- or lower-cased and optionally split
 * into space-separated pairs. The public creator overloads fix the case and formatting flags and
 * delegate to the private creator. That method routes fur, the two EGAIS groups and every other
 * group to separate layouts. The hex, character and formatting helpers repeat those in
 * MarkingProcessor.
 */
package ru.zalnera.cashregister.commons.kkt.marking;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.model.MarkingData;

@Deprecated
public class MarkingTagCreator {
    private static final Logger LOG = LoggerFactory.getLogger(MarkingTagCreator.class);

    /**
     * Prefixes written at the start of each tag. Which one is used depends only on groupId.
     */
    private static final String ID = "444d";
    private static final String ID_FUR = "5246";
    private static final String ID_EGAIS_2 = "C514";
    private static final String ID_EGAIS_3 = "C51E";

    /**
     * Yields upper case with no spacing.
     */
    public String creator(MarkingData markingData) {
        return creator(markingData, true, false);
    }

    /**
     * One flag drives both case and spacing.
     */
    public String creator(MarkingData markingData, boolean isFormated) {
        return creator(markingData, isFormated, isFormated);
    }

    /**
     * Same pairwise conversion as in MarkingProcessor: odd-length input logs and returns an empty
     * string, and a non-hex digit throws.
     */
    public String converterToAscii(String hex) {
        int n = hex.length();
        if (n % 2 != 0) {
            LOG.error("Invlid hex string.");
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

    private static int hexToInt(char ch) {
        if ('a' <= ch && ch <= 'f') { return ch - 'a' + 10; }
        if ('A' <= ch && ch <= 'F') { return ch - 'A' + 10; }
        if ('0' <= ch && ch <= '9') { return ch - '0'; }
        throw new IllegalArgumentException(String.valueOf(ch));
    }

    private String creator(MarkingData markingData, boolean isUpper, boolean isFormated) {
        // A null input short-circuits before any field is read.
        if (markingData == null) {
            // no marking data: empty tag
            return "0000";
        } else {
            // Fur tags carry only the serial number, hex-encoded from its bytes in the platform
            // default charset.
            if (markingData.groupId == MarkingParser.FUR_MARK_GROUP) {
                StringBuilder sb = new StringBuilder(ID_FUR);
                String serialNumber = convertBytesToHex(markingData.serialNumber.getBytes());
                sb.append(serialNumber);
                String mark = isUpper ? StringUtils.upperCase(sb.toString()) : StringUtils.lowerCase(sb.toString());
                return isFormated ? setFormatedMarkingCode(mark) : mark;
            } else {
                // EGAIS marks go through the EGAIS builder.
                if (markingData.groupId == MarkingParser.EGAIS_V2_GROUP) {
                    return createEgaisMarkingCodeSting(markingData, isUpper, isFormated, ID_EGAIS_2);
                } else if (markingData.groupId == MarkingParser.EGAIS_V3_GROUP) {
                    return createEgaisMarkingCodeSting(markingData, isUpper, isFormated, ID_EGAIS_3);
                }
                StringBuilder sb = new StringBuilder(ID);
                // The decimal gtin is re-encoded in hex and left-padded with zeros to 12 digits:
                // "00000000000255" becomes "ff", then "0000000000ff". A gtin that is not a number
                // makes BigInteger throw NumberFormatException.
                String gtin = StringUtils.leftPad(new BigInteger(markingData.gtin).toString(16),12,"0");
                sb.append(gtin);
                String serialNumber = convertBytesToHex(markingData.serialNumber.getBytes());
                sb.append(serialNumber);
                // mrpBase is optional. When present, its text is hex-encoded and right-padded with
                // the pair 20 to at least 12 characters, so "123" gives "313233202020". Longer
                // values are left unpadded.
                String mrp = markingData.mrpBase == null
                        ? ""
                        : StringUtils.rightPad(convertBytesToHex(String.valueOf(markingData.mrpBase).getBytes()),12, "20");
                sb.append(mrp);
                // Case is applied to the whole string, prefix included, before any pair
                // formatting.
                String mark = isUpper ? StringUtils.upperCase(sb.toString()) : StringUtils.lowerCase(sb.toString());
                return isFormated ? setFormatedMarkingCode(mark) : mark;
            }
        }
    }

    /**
     * EGAIS tags encode the gtin field's characters, not the serial number, after the chosen
     * prefix. The intermediate hex and the final tag are both written to the log.
     */
    private String createEgaisMarkingCodeSting(MarkingData markingData, boolean isUpper, boolean isFormated, String idEgais) {
        StringBuilder sb = new StringBuilder(idEgais);
        String serialNumber = convertBytesToHex(markingData.gtin.getBytes());
        LOG.error(String.format("gtin hex is %s", serialNumber));
        sb.append(serialNumber);
        String mark = isUpper ? StringUtils.upperCase(sb.toString()) : StringUtils.lowerCase(sb.toString());
        LOG.error(String.format("nomenclatureCode is %s", mark));
        return isFormated ? setFormatedMarkingCode(mark) : mark;
    }

    public String convertBytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte temp : bytes) {
            // The mask maps negative bytes to 128..255, so byte -1 is written as "ff".
            int decimal = (int) temp & 0x000000FF;
            String hex = Integer.toHexString(decimal);
            result.append(hex);
        }
        return result.toString();
    }

    /**
     * Static here, unlike the instance method of the same name in MarkingProcessor. It splits the
     * text into space-separated pairs and trims the trailing space.
     */
    protected static String setFormatedMarkingCode(String markingCode) {
        StringBuilder sb = new StringBuilder();
        int j = 0;
        for (int i = 2; i <= markingCode.length(); i += 2) {
            sb.append(markingCode, j, i).append(" ");
            j = i;
        }

        return StringUtils.trim(sb.toString());
    }
}
