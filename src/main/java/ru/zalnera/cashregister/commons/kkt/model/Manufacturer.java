/*
 * Supported cash register makers, each with a Russian display name that forName maps back to its
 * constant.
 */
package ru.zalnera.cashregister.commons.kkt.model;

import java.io.Serializable;

public enum Manufacturer implements Serializable {
    ATOL("Атол"),
    SHTRIKH("Штрих"),
    RR_ELECTRO("РР-Электро"),
    POS_CENTER("РИТЕЙЛ/POSCENTER"),
    MERCURY("ККМ Онлайн"),
    MULTISOFT("МультиСофт"),
    NO_REGISTER("Без кассы");

    private final String name;

    Manufacturer(String name) {
        this.name = name;
    }

    /**
     * Linear, case-sensitive scan of the display names. Returns null when nothing matches,
     * including for a null name, since equals(null) is false.
     */
    public static Manufacturer forName(String name) {
        for (Manufacturer value : Manufacturer.values()) {
            if (value.name.equals(name))
                return value;
        }

        return null;
    }


    public String getName() {
        return name;
    }
}
