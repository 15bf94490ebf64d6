/*
 * Maps the warnings object of the shift-opening reply to a single flag; a missing notPrinted key
 * leaves it false, because the field is a primitive boolean.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.open;

import com.google.gson.annotations.SerializedName;

public class Warnings {

    @SerializedName("notPrinted")
    private boolean notPrinted;

    public void setNotPrinted(boolean notPrinted) {
        this.notPrinted = notPrinted;
    }

    public boolean isNotPrinted() {
        return notPrinted;
    }

    @Override
    public String toString() {
        return "Warnings{" +
                        "notPrinted = '" + notPrinted + '\'' +
                        "}";
    }
}
