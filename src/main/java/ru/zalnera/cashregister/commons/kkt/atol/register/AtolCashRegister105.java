/*
 * A variant of AtolCashRegister10 with its own getTaxNumber and isCashRegisterAvailableForPrint
 * overrides; correction receipts use the inherited implementation.
 */
package ru.zalnera.cashregister.commons.kkt.atol.register;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.connector.AtolCashRegisterConnector;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;

public class AtolCashRegister105 extends AtolCashRegister10 {

    public AtolCashRegister105(AtolCashRegisterConnector connector) throws CashRegisterException {
        super(connector);
    }

    /**
     * Returns the same names as AtolCashRegister10 for each listed rate and an empty string for
     * any other constant. A null tax throws NullPointerException in the switch.
     */
    @Override
    protected String getTaxNumber(VatTax tax) {

        switch (tax) {
            case VAT_18:
                return "vat18";
            case VAT_10:
                return "vat10";
            case VAT_118:
                return "vat118";
            case VAT_110:
                return "vat110";
            case VAT_0:
                return "vat0";
            case VAT_NO:
                return "none";
            case VAT_20:
                return "vat20";
            case VAT_120:
                return "vat120";
            case VAT_5:
                return "vat5";
            case VAT_105:
                return "vat105";
            case VAT_7:
                return "vat7";
            case VAT_107:
                return "vat107";
            case VAT_22:
                return "vat22";
            case VAT_122:
                return "vat122";
        }

        return "";
    }

    /**
     * Always true; the device is not queried before printing.
     */
    @Override
    public boolean isCashRegisterAvailableForPrint() throws CashRegisterException {
        return true;
    }
}
