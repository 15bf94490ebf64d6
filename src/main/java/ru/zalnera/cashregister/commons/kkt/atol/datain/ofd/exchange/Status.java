/*
 * Summarizes unsent documents as Gson reads them from JSON: how many there are, the number of the
 * first one, and that first one's date-time. A missing key and an explicit zero both give
 * notSentCount 0, so the count alone cannot tell them apart.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.ofd.exchange;

import com.google.gson.annotations.SerializedName;

public class Status {

    @SerializedName("notSentFirstDocNumber")
    private int notSentFirstDocNumber;

    @SerializedName("notSentCount")
    private int notSentCount;

    /**
     * Kept as the raw JSON string with no parsing, so its format is whatever the device sends, and
     * it is null when the key is absent.
     */
    @SerializedName("notSentFirstDocDateTime")
    private String notSentFirstDocDateTime;

    public void setNotSentFirstDocNumber(int notSentFirstDocNumber) {
        this.notSentFirstDocNumber = notSentFirstDocNumber;
    }

    public int getNotSentFirstDocNumber() {
        return notSentFirstDocNumber;
    }

    public void setNotSentCount(int notSentCount) {
        this.notSentCount = notSentCount;
    }

    public int getNotSentCount() {
        return notSentCount;
    }

    public void setNotSentFirstDocDateTime(String notSentFirstDocDateTime) {
        this.notSentFirstDocDateTime = notSentFirstDocDateTime;
    }

    public String getNotSentFirstDocDateTime() {
        return notSentFirstDocDateTime;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Status{")
                .append("notSentFirstDocNumber = '" + notSentFirstDocNumber + '\'')
                .append(",notSentCount = '" + notSentCount + '\'')
                .append(",notSentFirstDocDateTime = '" + notSentFirstDocDateTime + '\'')
                .append("}")
                .toString();
    }
}
