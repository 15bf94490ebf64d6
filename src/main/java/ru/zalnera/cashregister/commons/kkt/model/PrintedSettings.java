/*
 * Printing setting constants, each with a display title. Two lookups map a title back to a
 * constant and differ only in what they do when nothing matches.
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum PrintedSettings {
    ALWAYS("Всегда"),
    NEVER("Никогда"),
    CASHIER_CHOICE("По выбору кассира");

    public final String title;

    PrintedSettings(String title) {
        this.title = title;
    }

    /**
     * Returns null when no title matches, including for a null argument.
     */
    public static PrintedSettings forTitle(String title) {
        for (PrintedSettings value : values()) {
            if (value.title.equals(title)) {
                return value;
            }
        }

        return null;
    }
    /**
     * Uses the same exact title match as forTitle, but throws IllegalStateException instead of
     * returning null.
     */
    public static PrintedSettings getByName(String name) {
        for (PrintedSettings m : values()) {
            if (m.title.equals(name)) return m;
        }
        throw new IllegalStateException();
    }
}
