/*
 * Top-level Gson target for a shift report reply; it only unwraps the shiftTotals key, which stays
 * null if the reply lacks it.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

import com.google.gson.annotations.SerializedName;

public class ShiftTotalsResponse {

    @SerializedName("shiftTotals")
    private ShiftTotals shiftTotals;

    public void setShiftTotals(ShiftTotals shiftTotals) {
        this.shiftTotals = shiftTotals;
    }

    public ShiftTotals getShiftTotals() {
        return shiftTotals;
    }

    @Override
    public String toString() {
        return "ShiftTotalsResponse{" +
                        "shiftTotals = '" + shiftTotals + '\'' +
                        "}";
    }
}
