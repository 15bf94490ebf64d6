/*
 * Names the three states an action event can be in, each with its own string code, and parses such
 * a code back into a constant.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

public enum ActionEvent {
    ACTIVE("ACTIVE"),
    INACTIVE("INACTIVE"),
    BACKGROUND("BACKGROUND");

    private final String activeType;

    ActionEvent(String activeType) {
        this.activeType = activeType;
    }

    /**
     * Only the exact upper-case codes match, and any other text falls back to ACTIVE, so
     * "inactive" returns ACTIVE. A null argument throws NullPointerException because the switch is
     * on a String.
     */
    public static ActionEvent fromString(String activeType) {
        switch (activeType) {
            case "ACTIVE":
                return ACTIVE;
            case "INACTIVE":
                return INACTIVE;
            case "BACKGROUND":
                return BACKGROUND;
            default:
                return ACTIVE;
        }
    }

    public String getActiveType() {
        return activeType;
    }
}
