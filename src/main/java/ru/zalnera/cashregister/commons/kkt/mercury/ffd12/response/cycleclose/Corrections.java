/*
 * Models a corrections block with Gson: a count plus one summary object for each of debit, credit,
 * debitRefund and creditRefund. The four nested classes are the same ones CycleCounters holds at
 * its top level, so a change to, say, Credit alters both places. Absent nested keys leave those
 * fields null.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleclose;

import com.google.gson.annotations.SerializedName;

public class Corrections{

    /**
     * Read straight from the JSON key; nothing here sums it or checks it against the nested count
     * fields.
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
        // Nested objects print through their own toString inside quotes, and an absent one prints
        // as 'null'.
        return
                "Corrections{" +
                        "count = '" + count + '\'' +
                        ",debitRefund = '" + debitRefund + '\'' +
                        ",creditRefund = '" + creditRefund + '\'' +
                        ",credit = '" + credit + '\'' +
                        ",debit = '" + debit + '\'' +
                        "}";
    }
}
