/*
 * A user returned by the remote side, with an id, an array of role strings and a time-zone id read
 * from the "time_zone" key.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    public final String id;
    /**
     * The field is final, but only the array reference is fixed; its elements can still be
     * reassigned.
     */
    public final String[] roles;

    @SerializedName("time_zone")
    public final String timezoneId;

    public User(String id, String[] roles, String timezoneId) {
        this.id = id;
        this.roles = roles;
        this.timezoneId = timezoneId;
    }

}
