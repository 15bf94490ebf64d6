/*
 * Recognizes a marking code by matching it against a fixed series of regular expressions and
 * builds a MarkingData from the capture groups. Three entry points share the same patterns but
 * turn a match into a result in different ways. parse with a group accepts a pattern only when the
 * caller's numeric group is in that pattern's allowed set. parseApproximately returns the first
 * pattern that matches and assigns it a fixed group, and parse without a group collects every
 * matching group into a map. All three strip whitespace from the code first, and in the first two
 * the order of checks decides which pattern wins.
 */
package ru.zalnera.cashregister.commons.kkt.marking;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.MrpUtils;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;

/**
 * The pattern names used below are not declared in this class; they resolve to fields of the
 * MarkingParser interface it implements, as the qualified
 * MarkingParser.patternTobaccoPackAlternative2 references show.
 */
public class MarkingDataParser implements MarkingParser {
    private final Logger LOG = LoggerFactory.getLogger(MarkingDataParser.class);

    /**
     * Returns the MarkingData for a code already known to belong to markingGroup. It returns null
     * when either argument is null, the group is not an integer, or no pattern allowed for that
     * group finds a match. A pattern that matches under a group it does not allow does not end the
     * search; control falls through to the next pattern, so a later pattern can still accept the
     * code.
     */
    @Override
    public MarkingData parse(String markingGroup, String markingCode) {
        if (markingGroup == null || markingCode == null)
            return null;
        // Only the code is stripped of whitespace; the group string is parsed as is. A group of "
        // 7" makes Integer.parseInt throw and the method returns null, while "07" or "+7" parse to
        // 7.
        markingCode = StringUtils.deleteWhitespace(markingCode);
        int markingGroupInt;
        try {
            markingGroupInt = Integer.parseInt(markingGroup);
        } catch (NumberFormatException e) {
            // The rejected group and the parser message go to the debug log only; nothing is
            // thrown to the caller.
            LOG.debug("allowed only integer marking group: {} {}", markingGroup, e.getLocalizedMessage());
            return null;
        }
        // find() searches for the pattern anywhere in the code rather than requiring the whole
        // string to match, unless the pattern itself is anchored. Capture groups 1 and 2 become
        // the two values passed to MarkingData.
        Matcher matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find())
        {
            // patternCommonsSn13Std is accepted for groups 1 to 4, 14 to 16 and 20 to 24; the
            // blank line between cases 14 and 15 still leaves one fall-through list. Any other
            // group leaves the switch without returning and goes on to the next pattern.
            switch (markingGroupInt)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 14:

                case 15:
                case 16:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    return new MarkingData(markingGroupInt, matcher.group(1), matcher.group(2));
            }
        }
        // Group 16 appears both here and in the list above, so when a code also fits
        // patternCommonsSn13Std, the earlier branch wins. Example: group "22" with a code matching
        // only patternCommonsSn13Short finds no case here and continues down the chain.
        matcher = patternCommonsSn13Short.matcher(markingCode);
        if (matcher.find())
        {
            switch (markingGroupInt)
            {
                case 16:
                case 20:
                case 21:
                case 23:
                case 24:
                    return new MarkingData(markingGroupInt, matcher.group(1), matcher.group(2));
            }
        }
        // patternCommonsSn6Std and patternCommonsSn6Short accept the same groups, 13, 17, 18 and
        // 19; the Std form is tried first.
        matcher = patternCommonsSn6Std.matcher(markingCode);
        if (matcher.find())
        {
            switch (markingGroupInt)
            {
                case 13:
                case 17:
                case 18:
                case 19:
                    return new MarkingData(markingGroupInt, matcher.group(1), matcher.group(2));
            }
        }
        matcher = patternCommonsSn6Short.matcher(markingCode);
        if (matcher.find())
        {
            switch (markingGroupInt)
            {
                case 13:
                case 17:
                case 18:
                case 19:
                    return new MarkingData(markingGroupInt, matcher.group(1), matcher.group(2));
            }
        }
        // From here on each pattern serves exactly one group. The match is tested before the group
        // and both must hold; otherwise the next pattern is tried.
        matcher = patternShoes.matcher(markingCode);
        if (matcher.find() && 5408 == markingGroupInt)
        {
            return new MarkingData(5408, matcher.group(1), matcher.group(2));
        }
        // For fur (group 7) and beer (group 12) the third argument is the whole stripped code
        // rather than a second capture group.
        matcher = patternFur.matcher(markingCode);
        if (matcher.find() && 7 == markingGroupInt)
        {
            return new MarkingData(7, matcher.group(1), markingCode);
        }
        matcher = patternCameras.matcher(markingCode);
        if (matcher.find() && 6 == markingGroupInt)
        {
            return new MarkingData(6, matcher.group(1), matcher.group(2));
        }
        matcher = patternBeer.matcher(markingCode);
        if (matcher.find() && 12 == markingGroupInt)
        {
            return new MarkingData(12, matcher.group(1), markingCode);
        }
        // Group 5 has two forms, and the block form is tried before the pack form. Both also pass
        // capture group 3 and a number derived from it: the block form reads it directly with
        // Long.parseLong, and the pack form passes it through MrpUtils.decode.
        matcher = patternTobaccoBlock.matcher(markingCode);
        if (matcher.find() && 5 == markingGroupInt)
        {
            return new MarkingData(5,
                    matcher.group(1),
                    matcher.group(2),
                    matcher.group(3),
                    Long.parseLong(matcher.group(3)));
        }
        matcher = patternTobaccoPack.matcher(markingCode);
        if (matcher.find() && 5 == markingGroupInt)
        {
            return new MarkingData(5,
                    matcher.group(1),
                    matcher.group(2),
                    matcher.group(3),
                    MrpUtils.decode(matcher.group(3)));
        }
        // Group 11 likewise tries patternTobaccoPackAlternative, then
        // patternTobaccoPackAlternative2, returning the first that matches.
        matcher = patternTobaccoPackAlternative.matcher(markingCode);
        if (matcher.find() && 11 == markingGroupInt)
        {
            return new MarkingData(11, matcher.group(1), matcher.group(2));
        }
        matcher = MarkingParser.patternTobaccoPackAlternative2.matcher(markingCode);
        if (matcher.find() && 11==markingGroupInt)
        {
            return new MarkingData(11, matcher.group(1), matcher.group(2));
        }
        matcher = patternMilk.matcher(markingCode);
        if (matcher.find() && 8 == markingGroupInt)
        {
            return new MarkingData(8, matcher.group(1), matcher.group(2));
        }
        matcher = patternMilkBelarus.matcher(markingCode);
        if (matcher.find() && 10 == markingGroupInt)
        {
            return new MarkingData(10, matcher.group(1), matcher.group(2));
        }
        matcher = patternWater.matcher(markingCode);
        if (matcher.find() && 9 == markingGroupInt)
        {
            return new MarkingData(9, matcher.group(1), matcher.group(2));
        }
        // No EGAIS pattern is tried in this method, so groups 5409 and 5410, which the other two
        // methods produce, lead to null here. Null is also returned when the group is known but
        // none of its patterns match.
        matcher = patternUniversalMt.matcher(markingCode);
        if (matcher.find() && 25 == markingGroupInt)
            return new MarkingData(25, matcher.group(1), matcher.group(2));
        return null;
    }

    /**
     * Guesses the group from the code alone. Patterns are tried in a fixed priority order, and the
     * first match decides both the parsed values and a fixed group id; for example, any
     * patternCommonsSn13Std match is reported as group 4, though parse would also accept it for
     * groups 1 to 3 and others. Returns null when nothing matches. markingCode must not be null:
     * StringUtils.deleteWhitespace returns null for null, and Pattern.matcher then throws
     * NullPointerException.
     */
    @Override
    public MarkingData parseApproximately(String markingCode) {
        markingCode = StringUtils.deleteWhitespace(markingCode);
        Matcher matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(4, matcher.group(1), matcher.group(2));
        matcher = patternCommonsSn13Short.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(16, matcher.group(1), matcher.group(2));
        matcher = patternCommonsSn6Std.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(13, matcher.group(1), matcher.group(2));
        matcher = patternCommonsSn6Short.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(13, matcher.group(1), matcher.group(2));
        // The order here differs from parse: cameras precede fur, and the tobacco pack form is
        // tried before the block form. A code fitting both tobacco patterns is therefore decoded
        // with MrpUtils.decode here but with Long.parseLong in parse.
        matcher = patternShoes.matcher(markingCode);
        if (matcher.find()) {
            return new MarkingData(5408, matcher.group(1), matcher.group(2));
        }
        matcher = patternCameras.matcher(markingCode);
        if (matcher.find()) {
            return new MarkingData(6, matcher.group(1), matcher.group(2));
        }
        matcher = patternFur.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(7, matcher.group(1), markingCode);
        // Beer here passes capture group 2 as the third argument, whereas the other two methods
        // pass the whole stripped code.
        matcher = patternBeer.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(12, matcher.group(1), matcher.group(2));
        matcher = patternTobaccoPack.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(5,
                    matcher.group(1),
                    matcher.group(2),
                    matcher.group(3),
                    MrpUtils.decode(matcher.group(3)));
        matcher = patternTobaccoBlock.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(5,
                    matcher.group(1),
                    matcher.group(2),
                    matcher.group(3),
                    Long.parseLong(matcher.group(3)));
        matcher = MarkingParser.patternTobaccoPackAlternative.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(11, matcher.group(1), matcher.group(2));
        matcher = MarkingParser.patternTobaccoPackAlternative2.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(11, matcher.group(1), matcher.group(2));
        // The EGAIS patterns are used only by this method and the map-building parse.
        // patternEGAISV2 takes capture group 2 as the first value, patternEGAISV3 takes group 1,
        // and both keep the whole stripped code as the second.
        matcher = patternEGAISV2.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(5409, matcher.group(2), markingCode);
        matcher = patternEGAISV3.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(5410, matcher.group(1), markingCode);
        matcher = patternMilk.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(8, matcher.group(1), matcher.group(2));
        matcher = patternMilkBelarus.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(10, matcher.group(1), matcher.group(2));
        matcher = patternWater.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(9, matcher.group(1), matcher.group(2));
        // patternUniversalMt is the last resort, checked only after every more specific pattern
        // has failed, and maps to group 25.
        matcher = patternUniversalMt.matcher(markingCode);
        if (matcher.find())
            return new MarkingData(25, matcher.group(1), matcher.group(2));
        return null;
    }

    /**
     * Builds a map of every group the code could belong to, keyed by the groupId of each
     * MarkingData. Unlike the other methods it never stops at the first match. It returns an empty
     * map rather than null when nothing matches, and a null code fails the same way as in
     * parseApproximately. When two patterns yield the same group, the later put replaces the
     * earlier entry.
     */
    @Override
    public Map<Integer, MarkingData> parse(String markingCode) {
        Map<Integer, MarkingData> result = new HashMap<>();
        markingCode = StringUtils.deleteWhitespace(markingCode);
        // A new matcher is created before each check even when the pattern repeats, because find()
        // on a reused matcher resumes after its previous match and would usually find nothing the
        // second time. The twelve patternCommonsSn13Std checks produce the same captures under
        // different group ids.
        Matcher matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(1, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(2, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(3, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(4, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(16, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(20, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(21, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(23, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(24, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(14, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(15, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(22, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        // Groups 16, 20, 21, 23 and 24 were already filled if patternCommonsSn13Std matched. When
        // patternCommonsSn13Short also matches, its entry overwrites them, the opposite precedence
        // from parse with a group.
        matcher = patternCommonsSn13Short.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(16, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Short.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(20, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Short.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(21, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Short.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(23, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn13Short.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(24, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn6Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(13, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn6Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(17, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn6Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(18, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn6Std.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(19, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        // Likewise, a patternCommonsSn6Short match replaces the patternCommonsSn6Std entries for
        // groups 13, 17, 18 and 19.
        matcher = patternCommonsSn6Short.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(13, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn6Short.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(17, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn6Short.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(18, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCommonsSn6Short.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(19, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        // Each remaining pattern adds at most one entry under its own group id, in the same order
        // as parseApproximately, so a code fitting several of them yields several keys.
        matcher = patternShoes.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(5408, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternCameras.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(6, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternFur.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(7, matcher.group(1), markingCode);
            result.put(markingData.groupId, markingData);
        }
        matcher = patternBeer.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(12, matcher.group(1), markingCode);
            result.put(markingData.groupId, markingData);
        }
        matcher = patternTobaccoPack.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(5, matcher.group(1), matcher.group(2), matcher.group(3), MrpUtils.decode(matcher.group(3)));
            result.put(markingData.groupId, markingData);
        }
        // For group 5 the block form is put after the pack form, so the block entry wins when both
        // match. For group 11, patternTobaccoPackAlternative2 likewise overrides
        // patternTobaccoPackAlternative.
        matcher = patternTobaccoBlock.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(5, matcher.group(1), matcher.group(2), matcher.group(3), Long.parseLong(matcher.group(3)));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternTobaccoPackAlternative.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(11, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = MarkingParser.patternTobaccoPackAlternative2.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(11, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        // Only this method and parseApproximately produce the EGAIS groups 5409 and 5410; parse
        // with a group cannot return them.
        matcher = patternEGAISV2.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(5409, matcher.group(2), markingCode);
            result.put(markingData.groupId, markingData);
        }
        matcher = patternEGAISV3.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(5410, matcher.group(1), markingCode);
            result.put(markingData.groupId, markingData);
        }
        matcher = patternMilk.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(8, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternMilkBelarus.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(10, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternWater.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(9, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        matcher = patternUniversalMt.matcher(markingCode);
        if (matcher.find()) {
            MarkingData markingData = new MarkingData(25, matcher.group(1), matcher.group(2));
            result.put(markingData.groupId, markingData);
        }
        // The map is a new HashMap on every call, so the caller owns it and may modify it.
        return result;
    }
}
