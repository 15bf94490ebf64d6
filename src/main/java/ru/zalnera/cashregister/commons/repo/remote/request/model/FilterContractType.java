/*
 * Enum of contract types. Each constant stores a string equal to its own name, and the static Tag
 * holds the key "filter_contract_type".
 */
package ru.zalnera.cashregister.commons.repo.remote.request.model;

public enum FilterContractType {
    WE_SELL("WE_SELL"),
    WE_BUY("WE_BUY"),
    WE_ARE_COMMITTENT("WE_ARE_COMMITTENT"),
    WE_ARE_COMMISSION_AGENT("WE_ARE_COMMISSION_AGENT"),
    WE_GIVE_LOAN("WE_GIVE_LOAN"),
    WE_TAKE_LOAN("WE_TAKE_LOAN"),
    WE_USE_ACQUIRING("WE_USE_ACQUIRING");

    public static String Tag = "filter_contract_type";

    private String type;

    FilterContractType(String type) {
        this.type = type;
    }
}
