package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.fscounters;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of fscounters.json: the result code and the counters kept by the fiscal storage.
 */
public class FsCountersResponse {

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

    @SerializedName("fsCounters")
    private FsCounters fsCounters;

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

    public void setFsCounters(FsCounters fsCounters) {
        this.fsCounters = fsCounters;
    }

    public FsCounters getFsCounters() {
        return fsCounters;
    }

    @Override
    public String toString() {
        return "FsCountersResponse{" +
                "result = '" + result + '\'' +
                ",message = '" + message + '\'' +
                ",fsCounters = '" + fsCounters + '\'' +
                "}";
    }
}
