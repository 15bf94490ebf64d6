/*
 * Maps the top level of a counters response. Gson fills the two int fields and the type string
 * directly, and builds each nested object, including DebitRefund, from the matching JSON object.
 * Callers read the parts through the getters; nothing here checks or combines them.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.fscounters;

import com.google.gson.annotations.SerializedName;

public class FsCounters {

    /**
     * Nested objects stay null when their key is missing from the response, so callers must check
     * before reading into them.
     */
    @SerializedName("corrections")
    private Corrections corrections;

    @SerializedName("count")
    private int count;

    @SerializedName("debitRefund")
    private DebitRefund debitRefund;

    @SerializedName("creditRefund")
    private CreditRefund creditRefund;

    @SerializedName("credit")
    private Credit credit;

    @SerializedName("debit")
    private Debit debit;

    @SerializedName("type")
    private String type;

    /**
     * Like count, an int that defaults to 0 when the key is absent, which cannot be told apart
     * from a reported 0.
     */
    @SerializedName("cycle")
    private int cycle;

    public void setCorrections(Corrections corrections) {
        this.corrections = corrections;
    }

    public Corrections getCorrections() {
        return corrections;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setDebitRefund(DebitRefund debitRefund) {
        this.debitRefund = debitRefund;
    }

    public DebitRefund getDebitRefund() {
        return debitRefund;
    }

    public void setCreditRefund(CreditRefund creditRefund) {
        this.creditRefund = creditRefund;
    }

    public CreditRefund getCreditRefund() {
        return creditRefund;
    }

    public void setCredit(Credit credit) {
        this.credit = credit;
    }

    public Credit getCredit() {
        return credit;
    }

    public void setDebit(Debit debit) {
        this.debit = debit;
    }

    public Debit getDebit() {
        return debit;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getCycle() {
        return cycle;
    }

    @Override
    public String toString() {
        // Nested objects are printed through their own toString, so the output embeds each block's
        // full text; a null block prints as null.
        return
            "FsCounters{" +
                    "corrections = '" + corrections + '\'' +
                    ",count = '" + count + '\'' +
                    ",debitRefund = '" + debitRefund + '\'' +
                    ",creditRefund = '" + creditRefund + '\'' +
                    ",credit = '" + credit + '\'' +
                    ",debit = '" + debit + '\'' +
                    ",type = '" + type + '\'' +
                    ",cycle = '" + cycle + '\'' +
                    "}";
    }
}
