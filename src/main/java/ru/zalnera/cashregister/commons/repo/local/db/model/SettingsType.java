package ru.zalnera.cashregister.commons.repo.local.db.model;

/**
 * Settings kept in the Settings table: order is the row id, type the stored parameter name.
 */
public enum SettingsType {
    /**
     * Orders are the row ids, so they must stay unique; changing one moves the setting to another
     * row.
     */
    AUTO_SYNCH_INTERVAL("1", "AUTO_SYNCH_INTERVAL"),
    AUTO_SYNCH_INTERVAL_NO_SUBSCRIPTION("2", "AUTO_SYNCH_INTERVAL_NO_SUBSCRIPTION");

    private final String order;
    private final String type;

    SettingsType(String order, String type) {
        this.order = order;
        this.type = type;
    }

    public String getOrder() {
        return order;
    }

    public String getType() {
        return type;
    }
}
