/*
 * Maps a set of boolean permission flags from a login response through Gson, one flag per JSON
 * key. The class only stores the flags and exposes them through is-style getters; deciding what
 * each flag allows is left to callers.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.login;

import com.google.gson.annotations.SerializedName;

public class Permissions {

    /**
     * The JSON keys start with a capital letter while the fields do not, and Gson matches keys
     * case-sensitively, so this annotation is what links them; a key sent as cycleClose would be
     * ignored and leave the field false.
     */
    @SerializedName("CycleClose")
    private boolean cycleClose;

    @SerializedName("CycleOpen")
    private boolean cycleOpen;

    @SerializedName("WriteSerial")
    private boolean writeSerial;

    /**
     * A missing key leaves a boolean field false, so an absent permission reads the same as one
     * explicitly denied.
     */
    @SerializedName("ReturnReceipts")
    private boolean returnReceipts;

    @SerializedName("Reports")
    private boolean reports;

    @SerializedName("OfflineNotifications")
    private boolean offlineNotifications;

    @SerializedName("Fiscalization")
    private boolean fiscalization;

    @SerializedName("Receipts")
    private boolean receipts;

    @SerializedName("ReturnCorrections")
    private boolean returnCorrections;

    @SerializedName("Corrections")
    private boolean corrections;

    @SerializedName("Settings")
    private boolean settings;

    /**
     * Setters only change this object; Gson does not call them when parsing, so logic placed in
     * them would not run on deserialization.
     */
    public void setCycleClose(boolean cycleClose) {
        this.cycleClose = cycleClose;
    }

    /**
     * Boolean getters use the is prefix, which bean-style tools treat as the property cycleClose.
     */
    public boolean isCycleClose() {
        return cycleClose;
    }

    public void setCycleOpen(boolean cycleOpen) {
        this.cycleOpen = cycleOpen;
    }

    public boolean isCycleOpen() {
        return cycleOpen;
    }

    public void setWriteSerial(boolean writeSerial) {
        this.writeSerial = writeSerial;
    }

    public boolean isWriteSerial() {
        return writeSerial;
    }

    public void setReturnReceipts(boolean returnReceipts) {
        this.returnReceipts = returnReceipts;
    }

    public boolean isReturnReceipts() {
        return returnReceipts;
    }

    public void setReports(boolean reports) {
        this.reports = reports;
    }

    public boolean isReports() {
        return reports;
    }

    public void setOfflineNotifications(boolean offlineNotifications) {
        this.offlineNotifications = offlineNotifications;
    }

    public boolean isOfflineNotifications() {
        return offlineNotifications;
    }

    public void setFiscalization(boolean fiscalization) {
        this.fiscalization = fiscalization;
    }

    public boolean isFiscalization() {
        return fiscalization;
    }

    public void setReceipts(boolean receipts) {
        this.receipts = receipts;
    }

    public boolean isReceipts() {
        return receipts;
    }

    public void setReturnCorrections(boolean returnCorrections) {
        this.returnCorrections = returnCorrections;
    }

    public boolean isReturnCorrections() {
        return returnCorrections;
    }

    public void setCorrections(boolean corrections) {
        this.corrections = corrections;
    }

    public boolean isCorrections() {
        return corrections;
    }

    public void setSettings(boolean settings) {
        this.settings = settings;
    }

    public boolean isSettings() {
        return settings;
    }

    @Override
    public String toString() {
        // Labels use the lowercase field names, not the capitalized JSON keys, and quote every
        // flag, e.g. "cycleClose = 'true'".
        return
                "Permissions{" +
                        "cycleClose = '" + cycleClose + '\'' +
                        ",cycleOpen = '" + cycleOpen + '\'' +
                        ",writeSerial = '" + writeSerial + '\'' +
                        ",returnReceipts = '" + returnReceipts + '\'' +
                        ",reports = '" + reports + '\'' +
                        ",offlineNotifications = '" + offlineNotifications + '\'' +
                        ",fiscalization = '" + fiscalization + '\'' +
                        ",receipts = '" + receipts + '\'' +
                        ",returnCorrections = '" + returnCorrections + '\'' +
                        ",corrections = '" + corrections + '\'' +
                        ",settings = '" + settings + '\'' +
                        "}";
    }
}
