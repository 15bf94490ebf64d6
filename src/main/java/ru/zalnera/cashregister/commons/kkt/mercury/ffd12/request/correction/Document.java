/*
 * Holds the body of a correction request as a plain mutable bean that Gson maps to and from JSON,
 * with each @SerializedName value as the key. Callers fill it through the setters and read it back
 * through the getters. Nothing is checked or derived, so the object carries exactly what was set.
 * With Gson's default settings, String and list fields left null are left out of the JSON, while
 * the three int fields are always written and are 0 when never set.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.correction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept.OperationsItem;

public class Document{

	@SerializedName("address")
	private String address;

	/**
	 * Even when never set, this int is written as 0, so the JSON cannot tell an unset value from
	 * an explicit zero.
	 */
	@SerializedName("tax")
	private int tax;

	@SerializedName("paymentAttr")
	private int paymentAttr;

	@SerializedName("buyerPhone")
	private String buyerPhone;

	@SerializedName("cashierInn")
	private String cashierInn;

	/**
	 * Gson writes this list as a JSON array in list order, and an empty list gives [].
	 */
	@SerializedName("operations")
	private List<OperationsItem> operations;

	@SerializedName("ownerName")
	private String ownerName;

	@SerializedName("cashier")
	private String cashier;

	@SerializedName("options")
	private int options;

	@SerializedName("additionalParam")
	private String additionalParam;

	@SerializedName("additionalData")
	private String additionalData;

	@SerializedName("place")
	private String place;

	/**
	 * Held as a String, so Gson writes it as a JSON string rather than a number.
	 */
	@SerializedName("cash")
	private String cash;

	public void setAddress(String address){
		this.address = address;
	}

	public String getAddress(){
		return address;
	}

	public void setTax(int tax){
		this.tax = tax;
	}

	public int getTax(){
		return tax;
	}

	public void setPaymentAttr(int paymentAttr){
		this.paymentAttr = paymentAttr;
	}

	public int getPaymentAttr(){
		return paymentAttr;
	}

	public void setBuyerPhone(String buyerPhone){
		this.buyerPhone = buyerPhone;
	}

	public String getBuyerPhone(){
		return buyerPhone;
	}

	public void setCashierInn(String cashierInn){
		this.cashierInn = cashierInn;
	}

	public String getCashierInn(){
		return cashierInn;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up in this document and
	 * in what gets serialized.
	 */
	public void setOperations(List<OperationsItem> operations){
		this.operations = operations;
	}

	public List<OperationsItem> getOperations(){
		return operations;
	}

	public void setOwnerName(String ownerName){
		this.ownerName = ownerName;
	}

	public String getOwnerName(){
		return ownerName;
	}

	public void setCashier(String cashier){
		this.cashier = cashier;
	}

	public String getCashier(){
		return cashier;
	}

	public void setOptions(int options){
		this.options = options;
	}

	public int getOptions(){
		return options;
	}

	public void setAdditionalParam(String additionalParam){
		this.additionalParam = additionalParam;
	}

	public String getAdditionalParam(){
		return additionalParam;
	}

	public void setAdditionalData(String additionalData){
		this.additionalData = additionalData;
	}

	public String getAdditionalData(){
		return additionalData;
	}

	public void setPlace(String place){
		this.place = place;
	}

	public String getPlace(){
		return place;
	}

	public void setCash(String cash){
		this.cash = cash;
	}

	public String getCash(){
		return cash;
	}

	/**
	 * Each value is wrapped in single quotes, nulls print as null, and operations prints through
	 * the list's own toString.
	 */
	@Override
 	public String toString(){
		return 
			"Document{" + 
			"address = '" + address + '\'' + 
			",tax = '" + tax + '\'' + 
			",paymentAttr = '" + paymentAttr + '\'' + 
			",buyerPhone = '" + buyerPhone + '\'' + 
			",cashierInn = '" + cashierInn + '\'' + 
			",operations = '" + operations + '\'' + 
			",ownerName = '" + ownerName + '\'' + 
			",cashier = '" + cashier + '\'' + 
			",options = '" + options + '\'' + 
			",additionalParam = '" + additionalParam + '\'' + 
			",additionalData = '" + additionalData + '\'' + 
			",place = '" + place + '\'' + 
			",cash = '" + cash + '\'' + 
			"}";
		}
}
