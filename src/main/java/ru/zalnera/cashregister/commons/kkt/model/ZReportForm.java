/*
 * Z-report form constants with titles. forTitle returns null and getByName throws
 * IllegalStateException when no title matches.
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum ZReportForm {
    /**
     * The title ends in a letter followed by a combining mark, so String.equals matches only input
     * written in this same decomposed form.
     */
    FULL("Полныи\u0306"),
    SHORT("Сокращенный");

    public final String title;

    ZReportForm(String title) {
        this.title = title;
    }

    public static ZReportForm forTitle(String title) {
        for (ZReportForm value : values()) {
            if (value.title.equals(title)) {
                return value;
            }
        }

        return null;
    }

    public static ZReportForm getByName(String name) {
        for (ZReportForm m : values()) {
            if (m.title.equals(name)) return m;
        }
        throw new IllegalStateException();
    }
}
