/*
 * Wraps the single counters object Gson reads from a cash-in/out reply. The field is null when the
 * reply has no counters key, so getCounters needs a null check.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.cashInOut;

import com.google.gson.annotations.SerializedName;

public class CashInOutResponse {

    @SerializedName("counters")
    private Counters counters;

    public void setCounters(Counters counters) {
        this.counters = counters;
    }

    public Counters getCounters() {
        return counters;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("CashInOutResponse{")
                .append("counters = '" + counters + '\'')
                .append("}")
                .toString();
    }
}
