package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cyclecounters;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of cyclecounters.json: the result code and the counters of the current shift.
 */
public class CycleCountersResponse {

    /**
     * 0 means success; an absent key reads as 0 as well.
     */
    @SerializedName("result")
    private int result;

    /**
     * The register's text for a non-zero result.
     */
    @SerializedName("message")
    private String message;

    @SerializedName("cycleCounters")
    private CycleCounters cycleCounters;

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setCycleCounters(CycleCounters cycleCounters) {
        this.cycleCounters = cycleCounters;
    }

    public CycleCounters getCycleCounters() {
        return cycleCounters;
    }

    @Override
    public String toString() {
        return "CycleCountersResponse{" +
                "result = '" + result + '\'' +
                ",message = '" + message + '\'' +
                ",cycleCounters = '" + cycleCounters + '\'' +
                "}";
    }
}
