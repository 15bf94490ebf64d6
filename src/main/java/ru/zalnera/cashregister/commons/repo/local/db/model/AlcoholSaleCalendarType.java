/*
 * Six constants with no fields or methods, each naming a kind of calendar rule.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

public enum AlcoholSaleCalendarType {
    EXCEPTIONAL_DATE,
    DATE_IN_ANY_YEAR,
    DAY_OF_WEEK,
    DAY_OFF,
    WORKING_DAY,
    ANY_DAY,
}
