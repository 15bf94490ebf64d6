/*
 * Gson maps one JSON object of fourteen keys onto these fields: one int count and thirteen amounts
 * stored as strings. Because the amounts are strings, no numeric parsing or rounding occurs in
 * this class, and arithmetic is up to whoever reads them. CycleCounters and Corrections each keep
 * one under the "debit" key. Setters and getters store and return values without validation.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cyclecounters;

import com.google.gson.annotations.SerializedName;

public class Debit {
	@SerializedName("vat10")
	private String vat10;

	/**
	 * The field name lacks the underscore of the JSON key vat10_110, so this annotation is what
	 * binds them. If it were removed, Gson would seek vat10110 and the field would stay null.
	 */
	@SerializedName("vat10_110")
	private String vat10110;

	/**
	 * Same kind of mapping, for the key vat20_120.
	 */
	@SerializedName("vat20_120")
	private String vat20120;

	@SerializedName("postpay")
	private String postpay;

	/**
	 * Being a primitive int, it stays 0 when the JSON has no count key. A count of zero and a
	 * missing count therefore look identical.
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

	/**
	 * The text uses JSON key names such as vat20_120, not the field names. Any amount left unset
	 * appears as 'null'.
	 */
	@Override
 	public String toString(){
		return 
			"Debit{" + 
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
