/*
 * Holds the result of an offline check read from JSON: two booleans, fmCheck and fmCheckResult,
 * and a fmCheckErrorReason string that stays null when its key is absent. Values are set through
 * setters only, and toString prints each field in single quotes.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.response;

import com.google.gson.annotations.SerializedName;

public class OfflineValidation
{
    @SerializedName("fmCheckResult")
    private boolean fmCheckResult;

    @SerializedName("fmCheck")
    private boolean fmCheck;

    @SerializedName("fmCheckErrorReason")
    private String fmCheckErrorReason;

    public void setFmCheckResult(boolean fmCheckResult){
        this.fmCheckResult = fmCheckResult;
    }

    public boolean isFmCheckResult(){
        return fmCheckResult;
    }

    public void setFmCheck(boolean fmCheck){
        this.fmCheck = fmCheck;
    }

    public boolean isFmCheck(){
        return fmCheck;
    }

    public void setFmCheckErrorReason(String fmCheckErrorReason){
        this.fmCheckErrorReason = fmCheckErrorReason;
    }

    public String getFmCheckErrorReason(){
        return fmCheckErrorReason;
    }

    /**
     * Booleans are printed as true or false inside quotes, the same way as the string field.
     */
    @Override
    public String toString(){
        return
                "OfflineValidation{" +
                        "fmCheckResult = '" + fmCheckResult + '\'' +
                        ",fmCheck = '" + fmCheck + '\'' +
                        ",fmCheckErrorReason = '" + fmCheckErrorReason + '\'' +
                        "}";
    }
}
