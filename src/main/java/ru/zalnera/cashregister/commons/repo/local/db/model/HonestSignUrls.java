/*
 * Keeps one host entry of the HonestSignUrls table together with a locked value, a request time
 * and a ttl, all stored as longs beside the host string. Instances come either from ORMLite
 * reading rows through the public no-argument constructor, or from the Builder, which copies its
 * five values into the private constructor. The id is generated by the database, and the public
 * column constants let queries name the columns.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "HonestSignUrls")
public class HonestSignUrls implements DbModel {

    public static final String HOST = "HOST";
    public static final String LOCKED = "LOCKED";
    /**
     * The constant is named HONEST_SIGN_ID, but the column itself is called ID, which
     * getIdFieldName returns.
     */
    public static final String HONEST_SIGN_ID = "ID";
    public static final String TTL = "TTL";
    public static final String REQUEST_TIME = "REQUEST_TIME";

    @DatabaseField(generatedId = true, columnName = HONEST_SIGN_ID)
    private long id;

    @DatabaseField(columnName = HOST)
    private String host;

    @DatabaseField(columnName = LOCKED)
    private long locked;

    /**
     * Indexed so that queries filtering or sorting entries by request time can use the index.
     */
    @DatabaseField(columnName = REQUEST_TIME, index = true)
    private long requestTime;

    @DatabaseField(columnName = TTL)
    private long ttl;

    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows.
     */
    public HonestSignUrls() {
    }

    private HonestSignUrls(final Builder builder) {
        id = builder.id;
        host = builder.host;
        locked = builder.locked;
        ttl = builder.ttl;
        requestTime = builder.requestTime;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return HONEST_SIGN_ID;
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public long getLocked() {
        return locked;
    }

    public void setLocked(final long locked) {
        this.locked = locked;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(final long ttl) {
        this.ttl = ttl;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(final long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Unset values stay at Java defaults, 0 for the longs and null for host; each build call
     * returns a new entity from the current values.
     */
    public static final class Builder {
        private long id;
        private String host;
        private long locked;
        private long ttl;
        private long requestTime;

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder withId(final long val) {
            id = val;
            return this;
        }

        public Builder withHost(final String val) {
            host = val;
            return this;
        }

        public Builder withLocked(final long val) {
            locked = val;
            return this;
        }

        public Builder withTtl(final long val) {
            ttl = val;
            return this;
        }

        public Builder withRequestTime(final long val) {
            requestTime = val;
            return this;
        }

        public HonestSignUrls build() {
            return new HonestSignUrls(this);
        }
    }
}
