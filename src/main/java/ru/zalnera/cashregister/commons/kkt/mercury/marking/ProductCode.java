/*
 * Lists the product-code tags with their numeric codes, 1300 to 1309 and 1320 to 1325. toString
 * returns the number rather than the constant name, so concatenating LabelFur gives "1307"; name()
 * still returns the identifier.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.marking;

public enum ProductCode {

    LabelUnknown(1300),

    LabelEan8(1301),
    LabelEan13(1302),
    LabelItf14(1303),
    LabelGs10(1304),
    LabelGs1M(1305),
    LabelShortCode(1306),
    LabelFur(1307),
    LabelEgais2(1308),
    LabelEGais3(1309),

    LabelF1(1320),
    LabelF2(1321),
    LabelF3(1322),
    LabelF4(1323),
    LabelF5(1324),
    LabelF6(1325)

    ;

    /**
     * No getter exposes this int; toString is the only way to read it.
     */
    private final int productCode;
    ProductCode(int productCode) {
        this.productCode = productCode;
    }

    @Override
    public String toString() {
        return String.valueOf(productCode);
    }
}
