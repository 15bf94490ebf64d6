/*
 * Holds the object nested in FsStatus under transport: one date-named string, a boolean and three
 * ints, each mapped by Gson through its @SerializedName key and exposed through plain accessors.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox;

import com.google.gson.annotations.SerializedName;

public class Transport {

    @SerializedName("firstDocNumber")
    private int firstDocNumber;

    /**
     * Raw string; no parsing happens here.
     */
    @SerializedName("firstDocDt")
    private String firstDocDt;

    /**
     * Primitive boolean, so a missing key reads the same as false.
     */
    @SerializedName("docIsReading")
    private boolean docIsReading;

    /**
     * offlineDocsCount, firstDocNumber and state are raw ints; nothing here checks for negatives
     * or relates the count to the first number.
     */
    @SerializedName("offlineDocsCount")
    private int offlineDocsCount;

    @SerializedName("state")
    private int state;

    public void setFirstDocNumber(int firstDocNumber) {
        this.firstDocNumber = firstDocNumber;
    }
    public int getFirstDocNumber() {
        return firstDocNumber;
    }

    public void setFirstDocDt(String firstDocDt) {
        this.firstDocDt = firstDocDt;
    }
    public String getFirstDocDt() {
        return firstDocDt;
    }

    public void setDocIsReading(boolean docIsReading) {
        this.docIsReading = docIsReading;
    }
    public boolean isDocIsReading() {
        return docIsReading;
    }

    public void setOfflineDocsCount(int offlineDocsCount) {
        this.offlineDocsCount = offlineDocsCount;
    }
    public int getOfflineDocsCount() {
        return offlineDocsCount;
    }

    public void setState(int state) {
        this.state = state;
    }
    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        // Wraps every value in single quotes; a null firstDocDt prints as null.
        return "Transport{" +
                "firstDocNumber = '" + firstDocNumber + '\'' +
                ",firstDocDt = '" + firstDocDt + '\'' +
                ",docIsReading = '" + docIsReading + '\'' +
                ",offlineDocsCount = '" + offlineDocsCount + '\'' +
                ",state = '" + state + '\'' +
                "}";
    }
}
