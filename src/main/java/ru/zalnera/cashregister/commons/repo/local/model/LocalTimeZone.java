/*
 * Immutable, serializable holder of a time zone's id, offset and display name, all kept as plain
 * strings.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

import java.io.Serializable;

public class LocalTimeZone implements Serializable {

    public final String timezoneId, offset, displayName;

    public LocalTimeZone(String id, String offset, String displayName) {
        this.timezoneId = id;
        this.offset = offset;
        this.displayName = displayName;
    }
}
