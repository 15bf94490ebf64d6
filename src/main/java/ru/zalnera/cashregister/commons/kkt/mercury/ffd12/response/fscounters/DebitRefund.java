/*
 * Holds one block of counters read from a JSON response through Gson, which matches each JSON key
 * to a field by its @SerializedName value and fills the fields by reflection rather than through
 * the setters. Every value except count is kept as the raw string from the response, so callers
 * that need arithmetic must parse it themselves. The getters and setters only read and write
 * fields, and toString prints them for logging.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.fscounters;

import com.google.gson.annotations.SerializedName;

public class DebitRefund {

    @SerializedName("vat10")
    private String vat10;

    /**
     * The JSON key "vat10_110" differs from the Java field name, so this annotation is what links
     * them; renaming the field is harmless, but changing the string stops that key from being
     * parsed.
     */
    @SerializedName("vat10_110")
    private String vat10110;

    @SerializedName("vat20_120")
    private String vat20120;

    @SerializedName("postpay")
    private String postpay;

    /**
     * The only numeric field here; if the key is absent Gson leaves it at 0, while absent string
     * fields stay null.
     */
    @SerializedName("count")
    private int count;

    @SerializedName("barter")
    private String barter;

    @SerializedName("vat20")
    private String vat20;

    @SerializedName("vatNone")
    private String vatNone;

    @SerializedName("vat0")
    private String vat0;

    @SerializedName("prepay")
    private String prepay;

    @SerializedName("totalAmount")
    private String totalAmount;

    @SerializedName("cash")
    private String cash;

    @SerializedName("card")
    private String card;

    @SerializedName("amount")
    private String amount;

    public void setVat10(String vat10){
        this.vat10 = vat10;
    }

    public String getVat10(){
        return vat10;
    }

    public void setVat10110(String vat10110){
        this.vat10110 = vat10110;
    }

    public String getVat10110(){
        return vat10110;
    }

    public void setVat20120(String vat20120){
        this.vat20120 = vat20120;
    }

    public String getVat20120(){
        return vat20120;
    }

    public void setPostpay(String postpay){
        this.postpay = postpay;
    }

    public String getPostpay(){
        return postpay;
    }

    public void setCount(int count){
        this.count = count;
    }

    public int getCount(){
        return count;
    }

    public void setBarter(String barter){
        this.barter = barter;
    }

    public String getBarter(){
        return barter;
    }

    public void setVat20(String vat20){
        this.vat20 = vat20;
    }

    public String getVat20(){
        return vat20;
    }

    public void setVatNone(String vatNone){
        this.vatNone = vatNone;
    }

    public String getVatNone(){
        return vatNone;
    }

    public void setVat0(String vat0){
        this.vat0 = vat0;
    }

    public String getVat0(){
        return vat0;
    }

    public void setPrepay(String prepay){
        this.prepay = prepay;
    }

    public String getPrepay(){
        return prepay;
    }

    public void setTotalAmount(String totalAmount){
        this.totalAmount = totalAmount;
    }

    public String getTotalAmount(){
        return totalAmount;
    }

    public void setCash(String cash){
        this.cash = cash;
    }

    public String getCash(){
        return cash;
    }

    public void setCard(String card){
        this.card = card;
    }

    public String getCard(){
        return card;
    }

    public void setAmount(String amount){
        this.amount = amount;
    }

    public String getAmount(){
        return amount;
    }

    @Override
    public String toString(){
        // Labels use the JSON key names, not the field names, and wrap every value in single
        // quotes, including the int count; a null string prints as the text null, e.g. count 3 and
        // cash null give "count = '3'" and "cash = 'null'".
        return 
            "DebitRefund{" + 
            "vat10 = '" + vat10 + '\'' + 
            ",vat10_110 = '" + vat10110 + '\'' + 
            ",vat20_120 = '" + vat20120 + '\'' + 
            ",postpay = '" + postpay + '\'' + 
            ",count = '" + count + '\'' + 
            ",barter = '" + barter + '\'' + 
            ",vat20 = '" + vat20 + '\'' + 
            ",vatNone = '" + vatNone + '\'' + 
            ",vat0 = '" + vat0 + '\'' + 
            ",prepay = '" + prepay + '\'' + 
            ",totalAmount = '" + totalAmount + '\'' + 
            ",cash = '" + cash + '\'' + 
            ",card = '" + card + '\'' + 
            ",amount = '" + amount + '\'' + 
            "}";
    }
}
