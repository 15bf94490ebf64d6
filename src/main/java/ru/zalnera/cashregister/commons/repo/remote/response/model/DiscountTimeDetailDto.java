package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A time window of a discount. dayType names a DiscountTimeDetailEntity.DayType constant (ANY_DAY,
 * WORKING_DAY, DAY_OFF, DAY_OF_WEEK); the hours are kept as the strings the server sends.
 */
public class DiscountTimeDetailDto implements Serializable {

    private String id;
    @SerializedName("created_at")
    private long createDate;
    @SerializedName("updated_at")
    private long updateDate;
    /**
     * day reads as 0 when the key is absent, and its range is not checked here.
     */
    private int day;
    @SerializedName("day_type")
    private String dayType;
    /**
     * The hours are not parsed here, so any text the server sends passes through unchanged, and so
     * does an unknown dayType.
     */
    @SerializedName("start_hour")
    private String startHour;
    @SerializedName("finish_hour")
    private String finishHour;

    public String getId() {
        return id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public int getDay() {
        return day;
    }

    public String getDayType() {
        return dayType;
    }

    public String getStartHour() {
        return startHour;
    }

    public String getFinishHour() {
        return finishHour;
    }
}
