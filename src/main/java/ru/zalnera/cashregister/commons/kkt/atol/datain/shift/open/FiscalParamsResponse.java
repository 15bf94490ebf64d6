/*
 * Top-level Gson target for the shift-opening reply, pairing the warnings object with the fiscal
 * parameters; either field stays null when its key is absent from the JSON.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.open;

import com.google.gson.annotations.SerializedName;

public class FiscalParamsResponse {

    @SerializedName("warnings")
    private Warnings warnings;

    @SerializedName("fiscalParams")
    private FiscalParams fiscalParams;

    public void setWarnings(Warnings warnings) {
        this.warnings = warnings;
    }

    public Warnings getWarnings() {
        return warnings;
    }

    public void setFiscalParams(FiscalParams fiscalParams) {
        this.fiscalParams = fiscalParams;
    }

    public FiscalParams getFiscalParams() {
        return fiscalParams;
    }

    /**
     * Nests the toString output of both parts inside quotes, or prints null for a missing part.
     */
    @Override
    public String toString() {
        return "FiscalParamsResponse{" +
                        "warnings = '" + warnings + '\'' +
                        ",fiscalParams = '" + fiscalParams + '\'' +
                        "}";
    }
}
