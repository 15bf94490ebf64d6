/*
 * Holds one table record that Gson reads from JSON. There are no setters, so Gson fills the
 * private fields by reflection, and callers read them through the getters.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto;

import com.google.gson.annotations.SerializedName;

public class YandexPayQrTable {
    @SerializedName("name")
    private String name;

    @SerializedName("key")
    private String key;

    @SerializedName("active")
    private int active;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public int getActive() {
        return active;
    }

    /**
     * True, если стол активен.
     */
    public boolean isActive() {
        // Only the exact value 1 counts as active: 0, any other number such as 2, or an absent key
        // (Gson leaves the int at 0) all yield false.
        return active == 1;
    }

    @Override
    public String toString() {
        return "YandexPayQrTable{" +
                "name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", active=" + active +
                '}';
    }
}
