/*
 * Top-level Gson target for a shift status reply, unwrapping the shiftStatus key into its object,
 * which stays null when the key is absent.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.state;

import com.google.gson.annotations.SerializedName;

public class ShiftStatusResponse {

    @SerializedName("shiftStatus")
    private ShiftStatus shiftStatus;

    public void setShiftStatus(ShiftStatus shiftStatus) {
        this.shiftStatus = shiftStatus;
    }

    public ShiftStatus getShiftStatus() {
        return shiftStatus;
    }

    @Override
    public String toString() {
        return "ShiftStatusResponse{" +
                        "shiftStatus = '" + shiftStatus + '\'' +
                        "}";
    }
}
