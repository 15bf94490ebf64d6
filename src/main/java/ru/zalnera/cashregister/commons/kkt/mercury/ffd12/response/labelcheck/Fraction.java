/*
 * Holds a numerator and denominator pair parsed by Gson from the keys nominator and denominator,
 * with no arithmetic of its own.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck;

import com.google.gson.annotations.SerializedName;

public class Fraction {

    @SerializedName("nominator")
    private int nominator;

    /**
     * Left at 0 when the key is absent, so any division by it needs a zero check.
     */
    @SerializedName("denominator")
    private int denominator;

    public void setNominator(int nominator) {
        this.nominator = nominator;
    }

    public int getNominator() {
        return nominator;
    }

    public void setDenominator(int denominator) {
        this.denominator = denominator;
    }

    public int getDenominator() {
        return denominator;
    }

    @Override
    public String toString() {
        return
                "Fraction{" +
                        "nominator = '" + nominator + '\'' +
                        ",denominator = '" + denominator + '\'' +
                        "}";
    }
}
