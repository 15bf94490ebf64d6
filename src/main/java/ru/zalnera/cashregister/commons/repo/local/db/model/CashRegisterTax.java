/*
 * Lists the fixed VAT variants, each with its own id and a numerator/denominator pair. find turns
 * such a pair back into a constant. TAX_VAT_NO is the only constant whose denominator is 0.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import org.jetbrains.annotations.Nullable;

public enum CashRegisterTax {
    TAX_VAT_0(1, 0, 100, "VAT"),
    TAX_VAT_10(2, 10, 100, "VAT"),
    TAX_VAT_18(3, 18, 100, "VAT"),
    TAX_VAT_NO(4, 0, 0, "VAT"),
    TAX_VAT_110(5, 10, 110, "VAT"),
    TAX_VAT_118(6, 18, 118, "VAT");

    /**
     * This id is an explicit value that starts at 1, separate from ordinal(), so reordering the
     * constants does not change it.
     */
    public final int id;
    public final int numerator;
    public final int denominator;
    public final String type;

    CashRegisterTax(int id, int numerator, int denominator, String type) {
        this.id = id;
        this.numerator = numerator;
        this.denominator = denominator;
        this.type = type;
    }

    /**
     * Needs an exact match on both numbers. find(10, 110) returns TAX_VAT_110, while find(10, 100)
     * returns TAX_VAT_10. A pair such as (20, 120) gives null, which callers must handle.
     */
    @Nullable
    public static CashRegisterTax find(int numerator, int denominator) {
        if (numerator == 0 && denominator == 100)
            return TAX_VAT_0;
        if (numerator == 10 && denominator == 100)
            return TAX_VAT_10;
        if (numerator == 18 && denominator == 100)
            return TAX_VAT_18;
        if (numerator == 0 && denominator == 0)
            return TAX_VAT_NO;
        if (numerator == 10 && denominator == 110)
            return TAX_VAT_110;
        if (numerator == 18 && denominator == 118)
            return TAX_VAT_118;

        return null;
    }
}
