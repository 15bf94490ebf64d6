/*
 * Gson target for a group of four ints and one Object field, read from keys named like the fields
 * and exposed through plain getters and setters. Fs holds it as its notifications value, so it is
 * filled during the same parse.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

public class Notifications
{

    @SerializedName("notSendedCount")
    private int notSendedCount;

    @SerializedName("firstNotification")
    private int firstNotification;

    /**
     * Object-typed like the Object fields in Fs: a JSON null leaves it null, a string arrives as
     * String and a number as Double, so cast only after checking the type.
     */
    @SerializedName("firstNotificationDt")
    private Object firstNotificationDt;

    /**
     * Stored as received with no range enforced, so any int the JSON holds passes through
     * unchanged.
     */
    @SerializedName("memFullPercent")
    private int memFullPercent;

    /**
     * A plain int, distinct from the nested Status object that Fs keeps under its own status key.
     */
    @SerializedName("status")
    private int status;

    public void setNotSendedCount(int notSendedCount)
    {
        this.notSendedCount = notSendedCount;
    }

    public int getNotSendedCount()
    {
        return notSendedCount;
    }

    public void setFirstNotification(int firstNotification)
    {
        this.firstNotification = firstNotification;
    }

    public int getFirstNotification()
    {
        return firstNotification;
    }

    public void setFirstNotificationDt(Object firstNotificationDt)
    {
        this.firstNotificationDt = firstNotificationDt;
    }

    public Object getFirstNotificationDt()
    {
        return firstNotificationDt;
    }

    public void setMemFullPercent(int memFullPercent)
    {
        this.memFullPercent = memFullPercent;
    }

    public int getMemFullPercent()
    {
        return memFullPercent;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }

    @Override
    public String toString()
    {
        return
                "Notifications{" +
                        "notSendedCount = '" + notSendedCount + '\'' +
                        ",firstNotification = '" + firstNotification + '\'' +
                        ",firstNotificationDt = '" + firstNotificationDt + '\'' +
                        ",memFullPercent = '" + memFullPercent + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}
