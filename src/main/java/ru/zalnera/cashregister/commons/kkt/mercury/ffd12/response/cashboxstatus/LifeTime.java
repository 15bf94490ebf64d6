/*
 * Gson target holding three int counters and one String, filled from keys named like the fields.
 * It performs no arithmetic between them, so any relation between regsCount, availableRegs and
 * expiredDays is left to the caller.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

public class LifeTime
{

    /**
     * Each int field here reads 0 when its key is missing, indistinguishable from a reported 0.
     */
    @SerializedName("regsCount")
    private int regsCount;

    @SerializedName("expiredDays")
    private int expiredDays;

    @SerializedName("availableRegs")
    private int availableRegs;

    /**
     * Kept as raw text that nothing here parses, so its format is whatever the JSON carries; a
     * JSON null leaves it null.
     */
    @SerializedName("expiredDt")
    private String expiredDt;

    public void setRegsCount(int regsCount)
    {
        this.regsCount = regsCount;
    }

    public int getRegsCount()
    {
        return regsCount;
    }

    public void setExpiredDays(int expiredDays)
    {
        this.expiredDays = expiredDays;
    }

    public int getExpiredDays()
    {
        return expiredDays;
    }

    public void setAvailableRegs(int availableRegs)
    {
        this.availableRegs = availableRegs;
    }

    public int getAvailableRegs()
    {
        return availableRegs;
    }

    public void setExpiredDt(String expiredDt)
    {
        this.expiredDt = expiredDt;
    }

    public String getExpiredDt()
    {
        return expiredDt;
    }

    @Override
    public String toString()
    {
        return
                "LifeTime{" +
                        "regsCount = '" + regsCount + '\'' +
                        ",expiredDays = '" + expiredDays + '\'' +
                        ",availableRegs = '" + availableRegs + '\'' +
                        ",expiredDt = '" + expiredDt + '\'' +
                        "}";
    }
}
