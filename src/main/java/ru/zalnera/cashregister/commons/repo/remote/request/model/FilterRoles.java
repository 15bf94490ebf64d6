/*
 * Enum of counterparty roles. Each stores a string equal to its name, with "filter_roles" held in
 * the static Tag.
 */
package ru.zalnera.cashregister.commons.repo.remote.request.model;

public enum FilterRoles {
    CUSTOMER("CUSTOMER"),
    SUPPLIER("SUPPLIER"),
    COMMITTEE("COMMITTEE"),
    COMMISSIONER("COMMISSIONER"),
    BANK("BANK"),
    LENDER("LENDER"),
    BORROWER("BORROWER");

    public static String Tag = "filter_roles";

    private String role;

    FilterRoles(String role) {
        this.role = role;
    }
}
