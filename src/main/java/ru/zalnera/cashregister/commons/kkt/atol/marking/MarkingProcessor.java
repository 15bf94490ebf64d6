/*
 * Normalizes a raw marking string by testing it against MarkingParser's patterns in a fixed order.
 * For the first pattern that matches, it returns a regex string for that layout plus a normalized
 * form of the code. For prefixed-section layouts, the normalized form is rebuilt from the match
 * groups with DELIMITER between sections. Fur, tobacco pack and universal layouts are returned as
 * they are, and EGAIS layouts keep a substring. Subclasses call rawParser and build driver JSON
 * from the pair.
 */
package ru.zalnera.cashregister.commons.kkt.atol.marking;

import java.util.regex.Matcher;

import org.apache.commons.lang3.tuple.ImmutablePair;

import ru.zalnera.cashregister.commons.kkt.marking.MarkingParser;

/**
 * Sits between the common MarkingProcessor and the ATOL processors; it supplies only the ATOL form
 * of rawParser and leaves parse to subclasses.
 */
public abstract class MarkingProcessor<T> extends ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor<T> {
    protected MarkingProcessor(MarkingParser markingDataParser) {
        super(markingDataParser);
    }

    @Override
    protected ImmutablePair<String, String> rawParser(String marking) {
        // The order of checks decides the result when more than one pattern would match, since the
        // first hit returns. find() accepts a match anywhere in the string unless the pattern
        // itself is anchored.
        Matcher matcher = MarkingParser.patternCommonsSn13Std.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{13})91(\\S{4})92(\\S{44})$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "91" + matcher.group(3) + DELIMITER + "92" + matcher.group(4));

        matcher = MarkingParser.patternCommonsSn13Short.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{13})93(\\S{4})$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "93" + matcher.group(3));

        matcher = MarkingParser.patternCommonsSn6Std.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{6})91(\\S{4})92(\\S{44})$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "91" + matcher.group(3) + DELIMITER + "92" + matcher.group(4));

        matcher = MarkingParser.patternCommonsSn6Short.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{6})93(\\S{4})$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "93" + matcher.group(3));

        matcher = MarkingParser.patternShoes.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{13})91(\\S{4})92(\\S{88})$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "91" + matcher.group(3) + DELIMITER + "92" + matcher.group(4));

        matcher = MarkingParser.patternCameras.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{20})91(\\S{4})92(\\S{44})$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "91" + matcher.group(3) + DELIMITER + "92" + matcher.group(4));

        matcher = MarkingParser.patternFur.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^(\\S{2})-(\\S{6,})-(\\S{9,})$", marking);

        matcher = MarkingParser.patternBeer.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("01(\\d{14})21(\\S{7})93(\\S{4})(335)?(\\d)?(\\d{6})?$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "93" + matcher.group(3));

        matcher = MarkingParser.patternTobaccoPack.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^(\\d{14})(\\S{7})(\\S{4})(\\S{4})$", marking);

        matcher = MarkingParser.patternTobaccoPackAlternative2.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^(\\d{14})(\\S{7})(AAAA)(\\S{4})(\\S*)$", marking);

        matcher = MarkingParser.patternTobaccoBlock.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{7})8005(\\d{6})93(\\S{4})(.+)?$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "8005" + matcher.group(3) + DELIMITER + "93" + matcher.group(4));

        matcher = MarkingParser.patternTobaccoPackAlternative.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{7})93(\\S{4})(\\S*)$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "93" + matcher.group(3));

        matcher = MarkingParser.patternMilk.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{6})93(\\S{4}).*$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "93" + matcher.group(3));

        matcher = MarkingParser.patternMilkBelarus.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{8})93(\\S{4}).*$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "93" + matcher.group(3));

        matcher = MarkingParser.patternWater.matcher(marking);
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(\\S{13})93(\\S{4})$",
                    "01" + matcher.group(1) + "21" + matcher.group(2) + DELIMITER + "93" + matcher.group(3));

        matcher = MarkingParser.patternEGAISV2.matcher(marking);
        // Keeps the 23 characters at indices 8 to 30, which is the middle group of the returned
        // regex.
        if (matcher.find())
            return new ImmutablePair<>("^(\\S{8})(\\S{23})(\\S{37})$", marking.substring(8, 31));

        matcher = MarkingParser.patternEGAISV3.matcher(marking);
        // Keeps only the first 14 characters, matching the leading digit group of the regex.
        if (matcher.find())
            return new ImmutablePair<>("^(\\d{14})\\d{7}(\\S{129})$", marking.substring(0, 14));

        matcher = MarkingParser.patternUniversalMt.matcher(marking);
        // Last check. The regex describes 01, 14 digits, 21 and any tail, and the code is returned
        // unchanged.
        if (matcher.find())
            return new ImmutablePair<>("^01(\\d{14})21(.*)$", marking);

        // null means no layout matched, and callers must handle it.
        return null;
    }
}
