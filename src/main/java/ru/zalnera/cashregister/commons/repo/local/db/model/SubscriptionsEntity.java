/*
 * Keeps one subscription from a cash register session as a local row, keyed by its position in the
 * received list. The constructor copies the name, the expiry text and the sync flag from the
 * remote Subscriptions object, and takes the active flag from the caller. ORMLite uses the empty
 * constructor when reading rows.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession.Subscriptions;

public class SubscriptionsEntity implements DbModel {

    public static final String SUBSCRIPTIONS_ID = "SUBSCRIPTIONS_ID";
    public static final String EXPIRE_DATE = "EXPIRE_DATE";
    public static final String SYNC_ENABLED = "SYNC_ENABLED";
    public static final String NAME = "NAME";
    public static final String ACTIVE = "ACTIVE";

    @DatabaseField(id = true, columnName = SUBSCRIPTIONS_ID)
    private String id;

    /**
     * Kept exactly as the text the server object returns; nothing here parses it as a date.
     */
    @DatabaseField(columnName = EXPIRE_DATE)
    private String expireDate;

    @DatabaseField(columnName = SYNC_ENABLED)
    private boolean syncEnabled;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = ACTIVE)
    private boolean isActive;

    public SubscriptionsEntity() {
    }

    /**
     * The key is the index as text, so index 2 gives id "2". If the same subscriptions arrive in a
     * different order, their ids follow the new positions, not the subscriptions themselves.
     */
    public SubscriptionsEntity(int index, boolean isActive, Subscriptions subscription) {
        this.setId(String.valueOf(index));
        this.setExpireDate(subscription.getExpireDate());
        this.setSyncEnabled(subscription.isSyncEnabled());
        this.setActive(isActive);
        this.setName(subscription.getName());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return SUBSCRIPTIONS_ID;
    }
}
