/*
 * Tax system constants with display titles. forTitle finds the constant whose title equals the
 * argument exactly, and returns null for no match or for null input.
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum TaxSystem {
    OSN("ОСН"),
    USN_INCOME("УСН ДОХОД"),
    USN_INCOME_OUTCOME("УСН ДОХОД-РАСХОД"),
    ESN("ЕСХН"),
    PATENT("ПАТЕНТ"),
    KKT("Не указана");

    public final String title;

    TaxSystem(String title) {
        this.title = title;
    }

    public static TaxSystem forTitle(String title) {
        for (TaxSystem value : values()) {
            if (value.title.equals(title)) {
                return value;
            }
        }
        return null;
    }
}
