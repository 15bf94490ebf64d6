/*
 * Pairs a Manufacturer with an optional display name that overrides the enum's own name in
 * getName. From the enum's name it also derives a short uppercase abbreviation and a Boolean
 * isRoot flag.
 */
package ru.zalnera.cashregister.commons.kkt.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class ManufacturerWrapper implements Serializable {
    private final Manufacturer mBase;
    private final String displayName;

    public ManufacturerWrapper(Manufacturer mBase) {
        this.mBase = mBase;
        displayName = null;
    }

    public ManufacturerWrapper(Manufacturer mBase, String displayName) {
        this.mBase = mBase;
        this.displayName = displayName;
    }

    /**
     * Always works on the enum's name, never on displayName. Characters other than Latin or
     * Cyrillic letters and whitespace become spaces before splitting on single spaces. For
     * example, "РР-Электро" yields ["РР", "Электро"] and the abbreviation "РЭ".
     */
    public String getAbbreviation() throws IllegalArgumentException {
        if (StringUtils.isEmpty(mBase.getName())) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        String[] words = mBase.getName().replaceAll("[^a-zA-Zа-яА-Я\\s]", " ").split(" ");

        // One word: empty gives "", one letter is doubled, two letters are kept, and longer words
        // take the first and third letters, so "Атол" gives "АО".
        if (words.length == 1) {
            String word = words[0];
            switch (word.length()) {
                case 0:
                    return "";
                case 1:
                    return (word + word).toUpperCase();
                case 2:
                    return word.toUpperCase();
                default:
                    return result.append(word.charAt(0)).append(word.charAt(2)).toString().toUpperCase();
            }
        }

        // Several words: only the first letters of the first two pieces are used, and empty pieces
        // from adjacent spaces are skipped, so the result can be a single letter.
        for (int i = 0; i < 2; i++) {
            String word = words[i];
            if (word.length() > 0)
                result.append(word.charAt(0));
        }

        return result.toString().toUpperCase();
    }

    /**
     * True only for NO_REGISTER, MERCURY and MULTISOFT; comparing ordinals here gives the same
     * result as comparing the constants.
     */
    public Boolean isRoot() {
        return mBase.ordinal() == Manufacturer.NO_REGISTER.ordinal() || mBase.ordinal() == Manufacturer.MERCURY.ordinal()
                || mBase.ordinal() == Manufacturer.MULTISOFT.ordinal();
    }

    public String getName() {
        return displayName == null ? mBase.getName() : displayName;
    }

    public Manufacturer getManufacturer() {
        return mBase;
    }
}
