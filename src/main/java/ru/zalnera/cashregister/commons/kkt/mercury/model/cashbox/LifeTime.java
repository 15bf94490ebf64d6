/*
 * Holds the object nested in FsStatus under lifeTime: one string and two int counters mapped by
 * Gson through their @SerializedName keys, with plain accessors and a one-line toString.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox;

import com.google.gson.annotations.SerializedName;

public class LifeTime {

    /**
     * Kept as text; nothing here parses it or compares it with the current time.
     */
    @SerializedName("expirationDt")
    private String expirationDt;

    /**
     * Two separate ints; nothing checks that they are non-negative or relates one to the other,
     * and both read 0 when their keys are absent.
     */
    @SerializedName("availableRegistrations")
    private int availableRegistrations;

    @SerializedName("completedRegistrations")
    private int completedRegistrations;

    public void setExpirationDt(String expirationDt) {
        this.expirationDt = expirationDt;
    }
    public String getExpirationDt() {
        return expirationDt;
    }

    public void setAvailableRegistrations(int availableRegistrations) {
        this.availableRegistrations = availableRegistrations;
    }
    public int getAvailableRegistrations() {
        return availableRegistrations;
    }

    public void setCompletedRegistrations(int completedRegistrations) {
        this.completedRegistrations = completedRegistrations;
    }
    public int getCompletedRegistrations() {
        return completedRegistrations;
    }

    @Override
    public String toString() {
        return "LifeTime{" +
                "expirationDt = '" + expirationDt + '\'' +
                ",availableRegistrations = '" + availableRegistrations + '\'' +
                ",completedRegistrations = '" + completedRegistrations + '\'' +
                "}";
    }
}
