/*
 * Kinds of receipt item, each with a numeric code returned by getTypeCode. Codes run from 1 to 20
 * consecutively and then jump to 30 through 33, so they cannot be derived from ordinal().
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum ItemSign {
    GOODS(1),
    EXCISE_GOODS(2),
    WORK(3),
    SERVICE(4),
    GAME_BET(5),
    GAME_WINNING(6),
    LOTTERY_TICKET(7),
    LOTTERY_WINNING(8),
    COPYRIGHT_PRODUCT(9),
    PAYMENT(10),
    AGENTS_COMMISSION(11),
    COMPOSITE(12),
    OTHER(13),
    PROPERTY(14),
    NON_SALES_INCOME(15),
    INSURANCE_CONTRIBUTION(16),
    TRADE_FEE(17),
    TOURIST_FEE(18),
    DEPOSIT(19),
    ITEM(20),
    ATNM(30),
    ATM(31),
    TNM(32),
    TM(33);

    private final int itemType;

    ItemSign(@SuppressWarnings("SameParameterValue") int itemType) {
        this.itemType = itemType;
    }

    public int getTypeCode() {
        return itemType;
    }

}
