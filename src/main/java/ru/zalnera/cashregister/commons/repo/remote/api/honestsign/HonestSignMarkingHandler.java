/*
 * Turns a scanned marking code into a normalized string, using the regular expressions held in
 * MarkingParser, with its prefixed parts split by MarkingProcessor.DELIMITER. parser picks one
 * pattern from a numeric type supplied by the caller. rawParser works without a type: it tries the
 * patterns one after another and also returns a layout string. extractCis builds on rawParser and
 * keeps only the leading part of a code. Every method is static and keeps no state, so the class
 * is a set of helpers over MarkingParser's shared patterns.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign;

import java.util.regex.Matcher;

import org.apache.commons.lang3.tuple.ImmutablePair;

import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;

public class HonestSignMarkingHandler {

    /**
     * Normalizes marks according to type. When the type's pattern finds a match, groups 1 and 2
     * are emitted after the fixed prefixes "01" and "21", and each further group gets DELIMITER
     * plus its own prefix. When the pattern does not match, marks comes back unchanged. A type
     * with no case at all yields null.
     */
    public static String parser(int type, String marks) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Types 1 to 4 fall through to one shared pattern, so they are normalized
                // identically. find() succeeds on a match anywhere in marks unless the pattern
                // itself is anchored.
                Matcher matcherCommonsSn13Std = MarkingParser.patternCommonsSn13Std.matcher(marks);
                // Worked example: groups 04601234567890, ABCDEFGHIJKLM, abcd and a 44-character
                // tail give "0104601234567890" + "21ABCDEFGHIJKLM" + DELIMITER + "91abcd" +
                // DELIMITER + "92" followed by the tail.
                if (matcherCommonsSn13Std.find())
                    return "01" + matcherCommonsSn13Std.group(1)
                            + "21" + matcherCommonsSn13Std.group(2)
                            + MarkingProcessor.DELIMITER + "91" + matcherCommonsSn13Std.group(3)
                            + MarkingProcessor.DELIMITER + "92" + matcherCommonsSn13Std.group(4);
                return marks;
            case 5408:
                Matcher matcherShoes = MarkingParser.patternShoes.matcher(marks);
                if (matcherShoes.find())
                    return "01" + matcherShoes.group(1)
                            + "21" + matcherShoes.group(2)
                            + MarkingProcessor.DELIMITER + "91" + matcherShoes.group(3)
                            + MarkingProcessor.DELIMITER + "92" + matcherShoes.group(4);
                return marks;
            // These three types have no pattern and are returned exactly as given, so a null marks
            // also comes back as null.
            case 5410:
            case 5409:
            case 7:
                return marks;
            case 6:
                Matcher matcherCameras = MarkingParser.patternCameras.matcher(marks);
                if (matcherCameras.find())
                    return "01" + matcherCameras.group(1)
                            + "21" + matcherCameras.group(2)
                            + MarkingProcessor.DELIMITER + "91" + matcherCameras.group(3)
                            + MarkingProcessor.DELIMITER + "92" + matcherCameras.group(4);
                return marks;
            case 5:
                // Unlike the other four-group cases, groups 3 and 4 are prefixed with "8005" and
                // "93" rather than "91" and "92".
                Matcher matcherTobaccoBlock = MarkingParser.patternTobaccoBlock.matcher(marks);
                if (matcherTobaccoBlock.find())
                    return "01" + matcherTobaccoBlock.group(1)
                            + "21" + matcherTobaccoBlock.group(2)
                            + MarkingProcessor.DELIMITER + "8005" + matcherTobaccoBlock.group(3)
                            + MarkingProcessor.DELIMITER + "93" + matcherTobaccoBlock.group(4);
                return marks;
            case 8:
                // Cases 8, 12, 10, 9 and 11 each use their own pattern but emit only three groups:
                // the "01" part, the "21" part and one DELIMITER-separated "93" part.
                Matcher matcherMilk = MarkingParser.patternMilk.matcher(marks);
                // Worked example: groups 04601234567890, ABC123 and wxyz give "0104601234567890" +
                // "21ABC123" + DELIMITER + "93wxyz".
                if (matcherMilk.find())
                    return "01" + matcherMilk.group(1)
                            + "21" + matcherMilk.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherMilk.group(3);
                return marks;
            case 12:
                Matcher matcherBeer = MarkingParser.patternBeer.matcher(marks);
                if (matcherBeer.find())
                    return "01" + matcherBeer.group(1)
                            + "21" + matcherBeer.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherBeer.group(3);
                return marks;
            case 10:
                Matcher matcherMilkBelarus = MarkingParser.patternMilkBelarus.matcher(marks);
                if (matcherMilkBelarus.find())
                    return "01" + matcherMilkBelarus.group(1)
                            + "21" + matcherMilkBelarus.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherMilkBelarus.group(3);
                return marks;
            case 9:
                Matcher matcherWater = MarkingParser.patternWater.matcher(marks);
                if (matcherWater.find())
                    return "01" + matcherWater.group(1)
                            + "21" + matcherWater.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherWater.group(3);
                return marks;
            case 11:
                Matcher matcherTobaccoPackAlternative = MarkingParser.patternTobaccoPackAlternative.matcher(marks);
                if (matcherTobaccoPackAlternative.find())
                    return "01" + matcherTobaccoPackAlternative.group(1)
                            + "21" + matcherTobaccoPackAlternative.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherTobaccoPackAlternative.group(3);
                return marks;
        }

        // Reached only for a type not listed in any case. Callers must tell this null apart from
        // an unmatched code, which is returned unchanged.
        return null;
    }

    /**
     * Classifies markCode without a type hint. Each pattern is tried in a fixed sequence and the
     * first one that finds a match decides the result, so reordering the checks changes the
     * outcome for any code that more than one pattern accepts. The pair's left side is a
     * regular-expression string describing the matched layout. Its right side is the normalized
     * code, built the same way as in parser. Returns null when no pattern matches.
     */
    public static ImmutablePair<String, String> rawParser(String markCode) {

        Matcher matcherCommonsSn13Std = MarkingParser.patternCommonsSn13Std.matcher(markCode);
        if (matcherCommonsSn13Std.find()) {
            // The left string is a literal written here next to the MarkingParser pattern, so
            // editing one does not change the other.
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{13})91(\\S{4})92(\\S{44})$",
                    "01" + matcherCommonsSn13Std.group(1)
                            + "21" + matcherCommonsSn13Std.group(2)
                            + MarkingProcessor.DELIMITER + "91" + matcherCommonsSn13Std.group(3)
                            + MarkingProcessor.DELIMITER + "92" + matcherCommonsSn13Std.group(4));
        }

        // The short layouts carry a single "93" part, so the right side has one DELIMITER instead
        // of two.
        Matcher matcherCommonsSn13Short = MarkingParser.patternCommonsSn13Short.matcher(markCode);
        if (matcherCommonsSn13Short.find()) {
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{13})93(\\S{4})$",
                    "01" + matcherCommonsSn13Short.group(1)
                            + "21" + matcherCommonsSn13Short.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherCommonsSn13Short.group(3));
        }

        Matcher matcherCommonsSn6Std = MarkingParser.patternCommonsSn6Std.matcher(markCode);
        if (matcherCommonsSn6Std.find()) {
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{6})91(\\S{4})92(\\S{44})$",
                    "01" + matcherCommonsSn6Std.group(1)
                            + "21" + matcherCommonsSn6Std.group(2)
                            + MarkingProcessor.DELIMITER + "91" + matcherCommonsSn6Std.group(3)
                            + MarkingProcessor.DELIMITER + "92" + matcherCommonsSn6Std.group(4));
        }

        Matcher matcherCommonsSn6Short = MarkingParser.patternCommonsSn6Short.matcher(markCode);
        if (matcherCommonsSn6Short.find()) {
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{6})93(\\S{4})$",
                    "01" + matcherCommonsSn6Short.group(1)
                            + "21" + matcherCommonsSn6Short.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherCommonsSn6Short.group(3));
        }

        Matcher matcherShoes = MarkingParser.patternShoes.matcher(markCode);
        if (matcherShoes.find()) {
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{13})91(\\S{4})92(\\S{88})$",
                    "01" + matcherShoes.group(1)
                            + "21" + matcherShoes.group(2)
                            + MarkingProcessor.DELIMITER + "91" + matcherShoes.group(3)
                            + MarkingProcessor.DELIMITER + "92" + matcherShoes.group(4));
        }

        Matcher matcherCameras = MarkingParser.patternCameras.matcher(markCode);
        if (matcherCameras.find()) {
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{20})91(\\S{4})92(\\S{44})$",
                    "01" + matcherCameras.group(1)
                            + "21" + matcherCameras.group(2)
                            + MarkingProcessor.DELIMITER + "91" + matcherCameras.group(3)
                            + MarkingProcessor.DELIMITER + "92" + matcherCameras.group(4));
        }

        // For this layout, the tobacco-pack layout and both EGAIS layouts, the right side is
        // markCode unchanged, with no prefixes or DELIMITER added.
        Matcher matcherFur = MarkingParser.patternFur.matcher(markCode);
        if (matcherFur.find()) {
            return new ImmutablePair<>(
                    "^(\\S{2})-(\\S{6,})-(\\S{9,})$",
                    markCode);
        }

        Matcher matcherBeer = MarkingParser.patternBeer.matcher(markCode);
        if (matcherBeer.find()) {
            // Only groups 1 to 3 are copied to the right side, so any further text in markCode is
            // not carried over; this layout string also has no leading ^.
            return new ImmutablePair<>(
                    "01(\\d{14})21(\\S{7})93(\\S{4})(335)?(\\d)?(\\d{6})?$",
                    "01" + matcherBeer.group(1)
                            + "21" + matcherBeer.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherBeer.group(3));
        }

        Matcher matcherTobaccoPack = MarkingParser.patternTobaccoPack.matcher(markCode);
        if (matcherTobaccoPack.find()) {
            return new ImmutablePair<>(
                    "^(\\d{14})(\\S{7})(\\S{4})(\\S{4})$",
                    markCode);
        }

        Matcher matcherTobaccoBlock = MarkingParser.patternTobaccoBlock.matcher(markCode);
        if (matcherTobaccoBlock.find()) {
            // Any text after the "93" part is left out of the right side, which holds only the
            // four captured groups.
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{7})8005(\\d{6})93(\\S{4})(.+)?$",
                    "01" + matcherTobaccoBlock.group(1)
                            + "21" + matcherTobaccoBlock.group(2)
                            + MarkingProcessor.DELIMITER + "8005" + matcherTobaccoBlock.group(3)
                            + MarkingProcessor.DELIMITER + "93" + matcherTobaccoBlock.group(4));
        }

        Matcher matcherTobaccoPackAlternative = MarkingParser.patternTobaccoPackAlternative.matcher(markCode);
        if (matcherTobaccoPackAlternative.find()) {
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{7})93(\\S{4})(\\S*)$",
                    "01" + matcherTobaccoPackAlternative.group(1)
                            + "21" + matcherTobaccoPackAlternative.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherTobaccoPackAlternative.group(3));
        }

        Matcher matcherMilk = MarkingParser.patternMilk.matcher(markCode);
        if (matcherMilk.find()) {
            // This layout string is identical to the one returned for patternWater below, so the
            // left side alone does not tell the two apart.
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{6})93(\\S{4}).*$",
                    "01" + matcherMilk.group(1)
                            + "21" + matcherMilk.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherMilk.group(3));
        }

        Matcher matcherMilkBelarus = MarkingParser.patternMilkBelarus.matcher(markCode);
        if (matcherMilkBelarus.find()) {
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{8})93(\\S{4}).*$",
                    "01" + matcherMilkBelarus.group(1)
                            + "21" + matcherMilkBelarus.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherMilkBelarus.group(3));
        }

        Matcher matcherWater = MarkingParser.patternWater.matcher(markCode);
        if (matcherWater.find()) {
            return new ImmutablePair<>(
                    "^01(\\d{14})21(\\S{6})93(\\S{4}).*$",
                    "01" + matcherWater.group(1)
                            + "21" + matcherWater.group(2)
                            + MarkingProcessor.DELIMITER + "93" + matcherWater.group(3));
        }

        Matcher matcherEGAISV2 = MarkingParser.patternEGAISV2.matcher(markCode);
        if (matcherEGAISV2.find()) {
            return new ImmutablePair<>(
                    "^(\\S{8})(\\S{23})(\\S{37})$",
                    markCode);
        }

        Matcher matcherEGAISV3 = MarkingParser.patternEGAISV3.matcher(markCode);
        if (matcherEGAISV3.find()) {
            return new ImmutablePair<>(
                    "^(\\d{14})\\d{7}(\\S{129})$",
                    markCode);
        }
        // Reached when no pattern finds a match; extractCis then falls back to a fixed-length cut.
        return null;
    }

    /**
     * Убирает всё начиная с < 0x1D > - разделитель код группы из кода маркировке
     * @param rawMarking код
     * @return обрезанний код
     */
    public static String extractCis(String rawMarking) {
        if (rawMarking == null) {
            return null;
        }
        // Character 29 is searched for directly, independent of MarkingProcessor.DELIMITER, so a
        // code that already carries this separator is cut without any pattern matching.
        final int firstEot = rawMarking.indexOf((char) 29);
        if (firstEot >= 0) {
            // The separator itself is excluded; a code that starts with it yields an empty string.
            return rawMarking.substring(0, firstEot);
        }
        // With no separator, a known layout is cut where its first separator would stand;
        // otherwise at most the first 21 characters are kept.
        final ImmutablePair<String, String> parsed = rawParser(rawMarking);
        if (parsed != null) {
            // In normalized layouts the first DELIMITER follows the "21" part, so
            // "0104601234567890" + "21ABC123" + DELIMITER + "93wxyz" is cut to "0104601234567890"
            // + "21ABC123". When the right side has no DELIMITER, control falls through to the
            // fixed-length cut.
            final int firstDelimiter = parsed.getRight().indexOf(MarkingProcessor.DELIMITER);
            if (firstDelimiter >= 0) {
                return parsed.getRight().substring(0, firstDelimiter);
            }
        }
        // Math.min keeps substring in range for short input: a 30-character code keeps its first
        // 21 characters, and a 10-character code is returned whole.
        return rawMarking.substring(0, Math.min(21, rawMarking.length()));
    }
}
