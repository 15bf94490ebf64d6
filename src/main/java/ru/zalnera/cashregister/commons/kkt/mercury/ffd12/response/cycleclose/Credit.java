/*
 * Carries one object of Gson-bound values: a single int count and twelve String totals under keys
 * such as vat0, vatNone, cash, card, prepay and barter. Corrections and CycleCounters both hold an
 * instance under the credit key. Debit, DebitRefund and CreditRefund declare the identical set of
 * keys. The class only stores values; any checking or adding up happens in callers.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleclose;

import com.google.gson.annotations.SerializedName;

public class Credit{

	@SerializedName("vat10")
	private String vat10;

	/**
	 * The JSON key has an underscore while the field does not, and the annotation string alone
	 * decides the binding. Renaming the field is harmless, but editing the string leaves the field
	 * null after parsing.
	 */
	@SerializedName("vat10_110")
	private String vat10110;

	@SerializedName("vat20_120")
	private String vat20120;

	@SerializedName("postpay")
	private String postpay;

	/**
	 * The only numeric field; an absent key reads as 0.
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

	/**
	 * Not derived from the other fields here; it holds whatever text the JSON carried, or null.
	 */
	@SerializedName("totalAmount")
	private String totalAmount;

	@SerializedName("cash")
	private String cash;

	@SerializedName("card")
	private String card;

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

	@Override
 	public String toString(){
		return 
			"Credit{" + 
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
			"}";
		}
}
