/*
 * Holds the status object that CashboxStatus nests under fsStatus, with two objects of its own,
 * LifeTime and Transport. Gson maps each field by its @SerializedName key; absent keys leave 0,
 * false or null, and accessors store values without checks.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox;

import com.google.gson.annotations.SerializedName;

public class FsStatus {

    @SerializedName("phase")
    private int phase;

    @SerializedName("fsVersion")
    private String fsVersion;

    /**
     * Raw string from the JSON; nothing here parses it or compares it with Transport.firstDocDt.
     */
    @SerializedName("lastDocDt")
    private String lastDocDt;

    /**
     * An int rather than a boolean, so Gson expects a JSON number here; a JSON true or false under
     * this key fails the parse.
     */
    @SerializedName("cycleIsOpen")
    private int cycleIsOpen;

    /**
     * Independent of CashboxStatus.fsNumber; the two copies are not compared.
     */
    @SerializedName("fsNumber")
    private String fsNumber;

    @SerializedName("lastDocNumber")
    private int lastDocNumber;

    /**
     * lifeTime and transport are null when their keys are missing, so callers must check before
     * reading their fields.
     */
    @SerializedName("lifeTime")
    private LifeTime lifeTime;

    @SerializedName("transport")
    private Transport transport;

    @SerializedName("debugMode")
    private boolean debugMode;

    public void setPhase(int phase) {
        this.phase = phase;
    }
    public int getPhase() {
        return phase;
    }

    public void setFsVersion(String fsVersion) {
        this.fsVersion = fsVersion;
    }
    public String getFsVersion() {
        return fsVersion;
    }

    public void setLastDocDt(String lastDocDt) {
        this.lastDocDt = lastDocDt;
    }
    public String getLastDocDt() {
        return lastDocDt;
    }

    public void setCycleIsOpen(int cycleIsOpen) {
        this.cycleIsOpen = cycleIsOpen;
    }
    public int getCycleIsOpen() {
        return cycleIsOpen;
    }

    public void setFsNumber(String fsNumber) {
        this.fsNumber = fsNumber;
    }
    public String getFsNumber() {
        return fsNumber;
    }

    public void setLastDocNumber(int lastDocNumber) {
        this.lastDocNumber = lastDocNumber;
    }
    public int getLastDocNumber() {
        return lastDocNumber;
    }

    public void setLifeTime(LifeTime lifeTime) {
        this.lifeTime = lifeTime;
    }
    public LifeTime getLifeTime() {
        return lifeTime;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }
    public Transport getTransport() {
        return transport;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public String toString() {
        // Nested lifeTime and transport print through their own toString, inside single quotes
        // like every other value; a null one prints as null.
        return "FsStatus{" +
                "phase = '" + phase + '\'' +
                ",fsVersion = '" + fsVersion + '\'' +
                ",lastDocDt = '" + lastDocDt + '\'' +
                ",cycleIsOpen = '" + cycleIsOpen + '\'' +
                ",fsNumber = '" + fsNumber + '\'' +
                ",lastDocNumber = '" + lastDocNumber + '\'' +
                ",lifeTime = '" + lifeTime + '\'' +
                ",transport = '" + transport + '\'' +
                ",debugMode = '" + debugMode + '\'' +
                "}";
    }
}
