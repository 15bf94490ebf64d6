/*
 * Gson target for a status object that mixes plain values with four nested types (Transport,
 * LifeTime, Notifications, Status), each filled from the key of the same name. Callers read it
 * through the getters. toString walks every field and embeds each nested object's own toString
 * inline, so one print shows the whole tree. The boolean getters put "is" before the field name,
 * which gives isCycleIsOpen and isIsDebug.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

public class Fs
{

    @SerializedName("labelBufUsed")
    private int labelBufUsed;

    /**
     * Typed as Object, so Gson picks the Java type from the JSON token: null stays null, a string
     * becomes String, a number becomes Double and an object becomes a map. Check the runtime type
     * before casting.
     */
    @SerializedName("cycleCloseDt")
    private Object cycleCloseDt;

    /**
     * A missing key leaves false, the same as an explicit false.
     */
    @SerializedName("cycleIsOpen")
    private boolean cycleIsOpen;

    @SerializedName("release")
    private String release;

    @SerializedName("supportedFfd")
    private String supportedFfd;

    @SerializedName("transport")
    private Transport transport;

    /**
     * Object-typed like cycleCloseDt, so a JSON object here arrives as a generic map rather than a
     * dedicated class.
     */
    @SerializedName("error")
    private Object error;

    @SerializedName("cycle")
    private int cycle;

    @SerializedName("version")
    private String version;

    @SerializedName("isDebug")
    private boolean isDebug;

    @SerializedName("availableDocs")
    private int availableDocs;

    @SerializedName("freeBufSize")
    private int freeBufSize;

    @SerializedName("receipt")
    private int receipt;

    /**
     * Unlike cycleCloseDt this is a String, so a JSON object or array under this key makes Gson
     * fail.
     */
    @SerializedName("cycleOpenDt")
    private String cycleOpenDt;

    /**
     * Nested objects stay null when their key is missing, so getLifeTime, getNotifications,
     * getTransport and getStatus can return null.
     */
    @SerializedName("lifeTime")
    private LifeTime lifeTime;

    @SerializedName("currentFfd")
    private String currentFfd;

    @SerializedName("notifications")
    private Notifications notifications;

    /**
     * This status is a nested type, while Notifications declares its own status as an int; they
     * are distinct fields at different depths of the JSON.
     */
    @SerializedName("status")
    private Status status;

    public void setLabelBufUsed(int labelBufUsed)
    {
        this.labelBufUsed = labelBufUsed;
    }

    public int getLabelBufUsed()
    {
        return labelBufUsed;
    }

    public void setCycleCloseDt(Object cycleCloseDt)
    {
        this.cycleCloseDt = cycleCloseDt;
    }

    public Object getCycleCloseDt()
    {
        return cycleCloseDt;
    }

    public void setCycleIsOpen(boolean cycleIsOpen)
    {
        this.cycleIsOpen = cycleIsOpen;
    }

    public boolean isCycleIsOpen()
    {
        return cycleIsOpen;
    }

    public void setRelease(String release)
    {
        this.release = release;
    }

    public String getRelease()
    {
        return release;
    }

    public void setSupportedFfd(String supportedFfd)
    {
        this.supportedFfd = supportedFfd;
    }

    public String getSupportedFfd()
    {
        return supportedFfd;
    }

    public void setTransport(Transport transport)
    {
        this.transport = transport;
    }

    public Transport getTransport()
    {
        return transport;
    }

    public void setError(Object error)
    {
        this.error = error;
    }

    public Object getError()
    {
        return error;
    }

    public void setCycle(int cycle)
    {
        this.cycle = cycle;
    }

    public int getCycle()
    {
        return cycle;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return version;
    }

    public void setIsDebug(boolean isDebug)
    {
        this.isDebug = isDebug;
    }

    /**
     * The name doubles "Is" because the field itself already starts with is.
     */
    public boolean isIsDebug()
    {
        return isDebug;
    }

    public void setAvailableDocs(int availableDocs)
    {
        this.availableDocs = availableDocs;
    }

    public int getAvailableDocs()
    {
        return availableDocs;
    }

    public void setFreeBufSize(int freeBufSize)
    {
        this.freeBufSize = freeBufSize;
    }

    public int getFreeBufSize()
    {
        return freeBufSize;
    }

    public void setReceipt(int receipt)
    {
        this.receipt = receipt;
    }

    public int getReceipt()
    {
        return receipt;
    }

    public void setCycleOpenDt(String cycleOpenDt)
    {
        this.cycleOpenDt = cycleOpenDt;
    }

    public String getCycleOpenDt()
    {
        return cycleOpenDt;
    }

    public void setLifeTime(LifeTime lifeTime)
    {
        this.lifeTime = lifeTime;
    }

    public LifeTime getLifeTime()
    {
        return lifeTime;
    }

    public void setCurrentFfd(String currentFfd)
    {
        this.currentFfd = currentFfd;
    }

    public String getCurrentFfd()
    {
        return currentFfd;
    }

    public void setNotifications(Notifications notifications)
    {
        this.notifications = notifications;
    }

    public Notifications getNotifications()
    {
        return notifications;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    public Status getStatus()
    {
        return status;
    }

    /**
     * A null nested object prints as the text null inside quotes, and a present LifeTime prints as
     * its full LifeTime{...} text inside the quotes.
     */
    @Override
    public String toString()
    {
        return
                "Fs{" +
                        "labelBufUsed = '" + labelBufUsed + '\'' +
                        ",cycleCloseDt = '" + cycleCloseDt + '\'' +
                        ",cycleIsOpen = '" + cycleIsOpen + '\'' +
                        ",release = '" + release + '\'' +
                        ",supportedFfd = '" + supportedFfd + '\'' +
                        ",transport = '" + transport + '\'' +
                        ",error = '" + error + '\'' +
                        ",cycle = '" + cycle + '\'' +
                        ",version = '" + version + '\'' +
                        ",isDebug = '" + isDebug + '\'' +
                        ",availableDocs = '" + availableDocs + '\'' +
                        ",freeBufSize = '" + freeBufSize + '\'' +
                        ",receipt = '" + receipt + '\'' +
                        ",cycleOpenDt = '" + cycleOpenDt + '\'' +
                        ",lifeTime = '" + lifeTime + '\'' +
                        ",currentFfd = '" + currentFfd + '\'' +
                        ",notifications = '" + notifications + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}
