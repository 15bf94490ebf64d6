/*
 * Represents the counters object as Gson parses it: a count, the four summaries Debit, Credit,
 * DebitRefund and CreditRefund, and a Corrections block that repeats the same four types with its
 * own count. The result is a two-level tree whose leaves share classes, so code walking both
 * levels can reuse one routine per summary type.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleclose;

import com.google.gson.annotations.SerializedName;

public class CycleCounters{

    /**
     * Null when the JSON omits corrections, so callers must check before reading its nested
     * summaries.
     */
    @SerializedName("corrections")
    private Corrections corrections;

    /**
     * Top-level count, separate from the count inside corrections and from each summary's own
     * count; nothing here relates them.
     */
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

    public void setCorrections(Corrections corrections){
        this.corrections = corrections;
    }

    public Corrections getCorrections(){
        return corrections;
    }

    public void setCount(int count){
        this.count = count;
    }

    public int getCount(){
        return count;
    }

    public void setDebitRefund(DebitRefund debitRefund){
        this.debitRefund = debitRefund;
    }

    public DebitRefund getDebitRefund(){
        return debitRefund;
    }

    public void setCreditRefund(CreditRefund creditRefund){
        this.creditRefund = creditRefund;
    }

    public CreditRefund getCreditRefund(){
        return creditRefund;
    }

    public void setCredit(Credit credit){
        this.credit = credit;
    }

    public Credit getCredit(){
        return credit;
    }

    public void setDebit(Debit debit){
        this.debit = debit;
    }

    public Debit getDebit(){
        return debit;
    }

    @Override
    public String toString(){
        // Prints the whole tree, nested Corrections and summaries included, by chaining each
        // object's toString.
        return
                "CycleCounters{" +
                        "corrections = '" + corrections + '\'' +
                        ",count = '" + count + '\'' +
                        ",debitRefund = '" + debitRefund + '\'' +
                        ",creditRefund = '" + creditRefund + '\'' +
                        ",credit = '" + credit + '\'' +
                        ",debit = '" + debit + '\'' +
                        "}";
    }
}
