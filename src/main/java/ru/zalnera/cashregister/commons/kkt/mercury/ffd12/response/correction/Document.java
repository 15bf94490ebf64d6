/*
 * Maps one JSON document object onto plain fields through Gson. Each field is bound to the key
 * named in its @SerializedName. Seven values are int, and the rest are String or the operations
 * list. Gson writes the fields directly by reflection, so parsed data reaches callers only through
 * the getters, while the setters serve code that builds or edits an instance itself. The
 * operations list reuses the OperationsItem class declared under the request package. No method
 * validates or derives a value, and toString prints every field in declaration order.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.correction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept.OperationsItem;

public class Document{

	/**
	 * An int field cannot tell an absent key from an explicit 0. If the JSON lacks docNumber, Gson
	 * leaves the Java default 0, and the same holds for type, cycle, ffd, tax, paymentAttr and
	 * receipt.
	 */
	@SerializedName("docNumber")
	private int docNumber;

	@SerializedName("footer")
	private String footer;

	@SerializedName("vat20")
	private String vat20;

	@SerializedName("type")
	private int type;

	@SerializedName("cycle")
	private int cycle;

	/**
	 * Kept as the raw JSON text with no parsing here, so any format check or conversion is up to
	 * the caller. An absent key leaves null, as for every String field.
	 */
	@SerializedName("dt")
	private String dt;

	@SerializedName("regNumber")
	private String regNumber;

	/**
	 * Null when the key is absent, an empty list for an empty array, and otherwise one
	 * OperationsItem per array element in array order.
	 */
	@SerializedName("operations")
	private List<OperationsItem> operations;

	@SerializedName("fsNumber")
	private String fsNumber;

	@SerializedName("ownerName")
	private String ownerName;

	@SerializedName("fiscalCode")
	private String fiscalCode;

	@SerializedName("ownerInn")
	private String ownerInn;

	@SerializedName("place")
	private String place;

	/**
	 * Held as text, so arithmetic needs parsing first, for example new BigDecimal(getCash()). That
	 * call throws NullPointerException when the key was absent and the field is null.
	 */
	@SerializedName("cash")
	private String cash;

	@SerializedName("amount")
	private String amount;

	@SerializedName("address")
	private String address;

	@SerializedName("clientId")
	private String clientId;

	@SerializedName("ffd")
	private int ffd;

	@SerializedName("ftsSite")
	private String ftsSite;

	@SerializedName("externalId")
	private String externalId;

	@SerializedName("tax")
	private int tax;

	@SerializedName("ownerEmail")
	private String ownerEmail;

	@SerializedName("paymentAttr")
	private int paymentAttr;

	@SerializedName("buyerPhone")
	private String buyerPhone;

	@SerializedName("header")
	private String header;

	@SerializedName("receipt")
	private int receipt;

	/**
	 * Gson sets fields without calling setters, so logic added to any setter here runs only for
	 * hand-built instances, never while parsing.
	 */
	public void setDocNumber(int docNumber){
		this.docNumber = docNumber;
	}

	public int getDocNumber(){
		return docNumber;
	}

	public void setFooter(String footer){
		this.footer = footer;
	}

	public String getFooter(){
		return footer;
	}

	public void setVat20(String vat20){
		this.vat20 = vat20;
	}

	public String getVat20(){
		return vat20;
	}

	public void setType(int type){
		this.type = type;
	}

	public int getType(){
		return type;
	}

	public void setCycle(int cycle){
		this.cycle = cycle;
	}

	public int getCycle(){
		return cycle;
	}

	public void setDt(String dt){
		this.dt = dt;
	}

	public String getDt(){
		return dt;
	}

	public void setRegNumber(String regNumber){
		this.regNumber = regNumber;
	}

	public String getRegNumber(){
		return regNumber;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up in this
	 * document.
	 */
	public void setOperations(List<OperationsItem> operations){
		this.operations = operations;
	}

	/**
	 * Returns the stored list itself, so edits through it change this document, and it is null
	 * when nothing was parsed or set.
	 */
	public List<OperationsItem> getOperations(){
		return operations;
	}

	public void setFsNumber(String fsNumber){
		this.fsNumber = fsNumber;
	}

	public String getFsNumber(){
		return fsNumber;
	}

	public void setOwnerName(String ownerName){
		this.ownerName = ownerName;
	}

	public String getOwnerName(){
		return ownerName;
	}

	public void setFiscalCode(String fiscalCode){
		this.fiscalCode = fiscalCode;
	}

	public String getFiscalCode(){
		return fiscalCode;
	}

	public void setOwnerInn(String ownerInn){
		this.ownerInn = ownerInn;
	}

	public String getOwnerInn(){
		return ownerInn;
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

	public void setAmount(String amount){
		this.amount = amount;
	}

	public String getAmount(){
		return amount;
	}

	public void setAddress(String address){
		this.address = address;
	}

	public String getAddress(){
		return address;
	}

	public void setClientId(String clientId){
		this.clientId = clientId;
	}

	public String getClientId(){
		return clientId;
	}

	public void setFfd(int ffd){
		this.ffd = ffd;
	}

	public int getFfd(){
		return ffd;
	}

	public void setFtsSite(String ftsSite){
		this.ftsSite = ftsSite;
	}

	public String getFtsSite(){
		return ftsSite;
	}

	public void setExternalId(String externalId){
		this.externalId = externalId;
	}

	public String getExternalId(){
		return externalId;
	}

	public void setTax(int tax){
		this.tax = tax;
	}

	public int getTax(){
		return tax;
	}

	public void setOwnerEmail(String ownerEmail){
		this.ownerEmail = ownerEmail;
	}

	public String getOwnerEmail(){
		return ownerEmail;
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

	public void setHeader(String header){
		this.header = header;
	}

	public String getHeader(){
		return header;
	}

	public void setReceipt(int receipt){
		this.receipt = receipt;
	}

	public int getReceipt(){
		return receipt;
	}

	@Override
 	public String toString(){
		// Wraps every value in single quotes, ints included, and prints null as 'null'. For
		// example, an instance parsed from {"docNumber":5} yields Document{docNumber = '5',footer
		// = 'null',... with operations shown through List.toString and each item's own toString.
		return 
			"Document{" + 
			"docNumber = '" + docNumber + '\'' + 
			",footer = '" + footer + '\'' + 
			",vat20 = '" + vat20 + '\'' + 
			",type = '" + type + '\'' + 
			",cycle = '" + cycle + '\'' + 
			",dt = '" + dt + '\'' + 
			",regNumber = '" + regNumber + '\'' + 
			",operations = '" + operations + '\'' + 
			",fsNumber = '" + fsNumber + '\'' + 
			",ownerName = '" + ownerName + '\'' + 
			",fiscalCode = '" + fiscalCode + '\'' + 
			",ownerInn = '" + ownerInn + '\'' + 
			",place = '" + place + '\'' + 
			",cash = '" + cash + '\'' + 
			",amount = '" + amount + '\'' + 
			",address = '" + address + '\'' + 
			",clientId = '" + clientId + '\'' + 
			",ffd = '" + ffd + '\'' + 
			",ftsSite = '" + ftsSite + '\'' + 
			",externalId = '" + externalId + '\'' + 
			",tax = '" + tax + '\'' + 
			",ownerEmail = '" + ownerEmail + '\'' + 
			",paymentAttr = '" + paymentAttr + '\'' + 
			",buyerPhone = '" + buyerPhone + '\'' + 
			",header = '" + header + '\'' + 
			",receipt = '" + receipt + '\'' + 
			"}";
		}
}
