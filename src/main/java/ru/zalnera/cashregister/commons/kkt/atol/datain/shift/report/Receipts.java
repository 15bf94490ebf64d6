/*
 * Groups the shift report's receipt data under four JSON keys, one nested object each for sell,
 * sell return, buy and buy return. Gson builds each nested object from its key and leaves the
 * field null when the key is missing.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

import com.google.gson.annotations.SerializedName;

public class Receipts {

    @SerializedName("sellReturn")
    private SellReturn sellReturn;

    @SerializedName("buy")
    private Buy buy;

    @SerializedName("buyReturn")
    private BuyReturn buyReturn;

    @SerializedName("sell")
    private Sell sell;

    public void setSellReturn(SellReturn sellReturn) {
        this.sellReturn = sellReturn;
    }

    public SellReturn getSellReturn() {
        return sellReturn;
    }

    public void setBuy(Buy buy) {
        this.buy = buy;
    }

    public Buy getBuy() {
        return buy;
    }

    public void setBuyReturn(BuyReturn buyReturn) {
        this.buyReturn = buyReturn;
    }

    public BuyReturn getBuyReturn() {
        return buyReturn;
    }

    public void setSell(Sell sell) {
        this.sell = sell;
    }

    public Sell getSell() {
        return sell;
    }

    /**
     * Delegates to each nested object's toString, so the depth of the output follows those types;
     * a null part prints as null.
     */
    @Override
    public String toString() {
        return "Receipts{" +
                        "sellReturn = '" + sellReturn + '\'' +
                        ",buy = '" + buy + '\'' +
                        ",buyReturn = '" + buyReturn + '\'' +
                        ",sell = '" + sell + '\'' +
                        "}";
    }
}
