/*
 * VAT rate constants with integer ids. The ids repeat: VAT_18 and VAT_20 both hold 2, and VAT_118
 * and VAT_120 both hold 5.
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum VatTax {
    VAT_0(0),
    VAT_10(1),
    VAT_18(2),
    VAT_NO(3),
    VAT_110(4),
    VAT_118(5),

    VAT_20(2),
    VAT_120(5),
    VAT_5(6),
    VAT_105(7),
    VAT_7(8),
    VAT_107(9),
    VAT_22(10),
    VAT_122(11)
    ;

    private int id;

    VatTax(int id) {
        this.id = id;
    }
}
