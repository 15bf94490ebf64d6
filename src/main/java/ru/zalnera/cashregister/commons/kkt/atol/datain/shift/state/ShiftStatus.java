package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.state;

import com.google.gson.annotations.SerializedName;

/**
 * Shift state reply body: the shift number and its state ("closed", "opened" or "expired").
 */
public class ShiftStatus {

    /**
     * An absent key reads as 0.
     */
    @SerializedName("number")
    private int number;

    /**
     * Compared case-insensitively with AtolConstants.ShiftStatus names.
     */
    @SerializedName("state")
    private String state;

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Null when the reply has no "state" key.
     */
    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ShiftStatus{" +
                        "number = '" + number + '\'' +
                        ",state = '" + state + '\'' +
                        "}";
    }
}
