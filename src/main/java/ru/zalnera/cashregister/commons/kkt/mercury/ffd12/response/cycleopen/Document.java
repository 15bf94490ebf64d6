/*
 * Holds one JSON response describing a document, filled by Gson through the @SerializedName keys
 * on its fields and read back through getters. Gson writes the fields directly by reflection, so
 * the setters are not on that path and only matter for code that builds or edits an instance by
 * hand. A key absent from the JSON leaves its field at the Java default: 0 for the int fields, 0.0
 * for ffd, false for the booleans and null for the strings and cashierInn. No method checks or
 * links fields to each other, so every getter returns exactly what was parsed or last set.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleopen;

import com.google.gson.annotations.SerializedName;

public class Document {
	/**
	 * Each annotation binds its field to that exact JSON key, so renaming the Java field is
	 * harmless, but changing the annotation string stops that key from being read.
	 */
	@SerializedName("docNumber")
	private int docNumber;
	
	@SerializedName("footer")
	private String footer;
	
	/**
	 * This boolean and the ones below default to false when the key is missing, so false cannot
	 * tell a reported false from a key that was never sent.
	 */
	@SerializedName("fsIsNearExpired")
	private boolean fsIsNearExpired;
	
	@SerializedName("ofdIsClosed")
	private boolean ofdIsClosed;
	
	/**
	 * docNumber, type and cycle are int, so a JSON value with a fraction or beyond int range makes
	 * Gson throw rather than truncate.
	 */
	@SerializedName("type")
	private int type;
	
	@SerializedName("cycle")
	private int cycle;
	
	/**
	 * dt keeps the raw text from the JSON and no date parsing happens in this class, so any format
	 * check belongs to the caller.
	 */
	@SerializedName("dt")
	private String dt;
	
	@SerializedName("regNumber")
	private String regNumber;
	
	/**
	 * Typed Object, so Gson picks the runtime type from the JSON token: a string stays String, a
	 * number becomes Double, null stays null, an object becomes a map and an array a list; callers
	 * must check the type before casting.
	 */
	@SerializedName("cashierInn")
	private Object cashierInn;
	
	@SerializedName("ofdTimedOut")
	private boolean ofdTimedOut;
	
	@SerializedName("fsNumber")
	private String fsNumber;
	
	@SerializedName("ownerName")
	private String ownerName;
	
	@SerializedName("cashier")
	private String cashier;
	
	@SerializedName("fiscalCode")
	private String fiscalCode;
	
	@SerializedName("ofdCallToOfd")
	private boolean ofdCallToOfd;
	
	@SerializedName("ownerInn")
	private String ownerInn;
	
	@SerializedName("additionalData")
	private String additionalData;
	
	@SerializedName("place")
	private String place;
	
	/**
	 * cashboxFfd is a String while ffd is a float, and the two are neither converted nor compared
	 * anywhere here.
	 */
	@SerializedName("cashboxFfd")
	private String cashboxFfd;
	
	@SerializedName("ofdLogicalError")
	private boolean ofdLogicalError;
	
	@SerializedName("address")
	private String address;
	
	@SerializedName("clientId")
	private String clientId;
	
	@SerializedName("ofdCheckAccount")
	private boolean ofdCheckAccount;
	
	@SerializedName("cashboxVersion")
	private String cashboxVersion;
	
	@SerializedName("ofdCashboxInCheckPlan")
	private boolean ofdCashboxInCheckPlan;
	
	/**
	 * Parsed as a float, so a JSON 1.2 is stored as the nearest float; it equals 1.2f but not the
	 * double 1.2, so compare with a tolerance or a float literal.
	 */
	@SerializedName("ffd")
	private float ffd;
	
	@SerializedName("externalId")
	private String externalId;
	
	@SerializedName("fsIsOwerFlow")
	private boolean fsIsOwerFlow;
	
	@SerializedName("ofdUpdateFFD")
	private boolean ofdUpdateFFD;
	
	@SerializedName("fsIsExpired")
	private boolean fsIsExpired;
	
	@SerializedName("header")
	private String header;
	
	@SerializedName("additionalParam")
	private String additionalParam;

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

	public void setFsIsNearExpired(boolean fsIsNearExpired){
		this.fsIsNearExpired = fsIsNearExpired;
	}

	public boolean isFsIsNearExpired(){
		return fsIsNearExpired;
	}

	public void setOfdIsClosed(boolean ofdIsClosed){
		this.ofdIsClosed = ofdIsClosed;
	}

	public boolean isOfdIsClosed(){
		return ofdIsClosed;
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
	 * Accepts any Object, so a caller can store a type Gson would never produce, and getCashierInn
	 * returns it unchanged.
	 */
	public void setCashierInn(Object cashierInn){
		this.cashierInn = cashierInn;
	}

	public Object getCashierInn(){
		return cashierInn;
	}

	public void setOfdTimedOut(boolean ofdTimedOut){
		this.ofdTimedOut = ofdTimedOut;
	}

	public boolean isOfdTimedOut(){
		return ofdTimedOut;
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

	public void setCashier(String cashier){
		this.cashier = cashier;
	}

	public String getCashier(){
		return cashier;
	}

	public void setFiscalCode(String fiscalCode){
		this.fiscalCode = fiscalCode;
	}

	public String getFiscalCode(){
		return fiscalCode;
	}

	public void setOfdCallToOfd(boolean ofdCallToOfd){
		this.ofdCallToOfd = ofdCallToOfd;
	}

	public boolean isOfdCallToOfd(){
		return ofdCallToOfd;
	}

	public void setOwnerInn(String ownerInn){
		this.ownerInn = ownerInn;
	}

	public String getOwnerInn(){
		return ownerInn;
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

	public void setCashboxFfd(String cashboxFfd){
		this.cashboxFfd = cashboxFfd;
	}

	public String getCashboxFfd(){
		return cashboxFfd;
	}

	public void setOfdLogicalError(boolean ofdLogicalError){
		this.ofdLogicalError = ofdLogicalError;
	}

	public boolean isOfdLogicalError(){
		return ofdLogicalError;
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

	public void setOfdCheckAccount(boolean ofdCheckAccount){
		this.ofdCheckAccount = ofdCheckAccount;
	}

	public boolean isOfdCheckAccount(){
		return ofdCheckAccount;
	}

	public void setCashboxVersion(String cashboxVersion){
		this.cashboxVersion = cashboxVersion;
	}

	public String getCashboxVersion(){
		return cashboxVersion;
	}

	public void setOfdCashboxInCheckPlan(boolean ofdCashboxInCheckPlan){
		this.ofdCashboxInCheckPlan = ofdCashboxInCheckPlan;
	}

	public boolean isOfdCashboxInCheckPlan(){
		return ofdCashboxInCheckPlan;
	}

	public void setFfd(float ffd){
		this.ffd = ffd;
	}

	public float getFfd(){
		return ffd;
	}

	public void setExternalId(String externalId){
		this.externalId = externalId;
	}

	public String getExternalId(){
		return externalId;
	}

	public void setFsIsOwerFlow(boolean fsIsOwerFlow){
		this.fsIsOwerFlow = fsIsOwerFlow;
	}

	public boolean isFsIsOwerFlow(){
		return fsIsOwerFlow;
	}

	public void setOfdUpdateFFD(boolean ofdUpdateFFD){
		this.ofdUpdateFFD = ofdUpdateFFD;
	}

	public boolean isOfdUpdateFFD(){
		return ofdUpdateFFD;
	}

	public void setFsIsExpired(boolean fsIsExpired){
		this.fsIsExpired = fsIsExpired;
	}

	public boolean isFsIsExpired(){
		return fsIsExpired;
	}

	public void setHeader(String header){
		this.header = header;
	}

	public String getHeader(){
		return header;
	}

	public void setAdditionalParam(String additionalParam){
		this.additionalParam = additionalParam;
	}

	public String getAdditionalParam(){
		return additionalParam;
	}

	/**
	 * Concatenates every field in declaration order as name = 'value', quoting each value, so a
	 * null prints as 'null' and looks the same as the text "null"; with docNumber 5 and footer
	 * null the output begins Document{docNumber = '5',footer = 'null'.
	 */
	@Override
 	public String toString(){
		// The result is not JSON and values are not escaped, so a quote inside a string field is
		// printed as is.
		return 
			"Document{" + 
			"docNumber = '" + docNumber + '\'' + 
			",footer = '" + footer + '\'' + 
			",fsIsNearExpired = '" + fsIsNearExpired + '\'' + 
			",ofdIsClosed = '" + ofdIsClosed + '\'' + 
			",type = '" + type + '\'' + 
			",cycle = '" + cycle + '\'' + 
			",dt = '" + dt + '\'' + 
			",regNumber = '" + regNumber + '\'' + 
			",cashierInn = '" + cashierInn + '\'' + 
			",ofdTimedOut = '" + ofdTimedOut + '\'' + 
			",fsNumber = '" + fsNumber + '\'' + 
			",ownerName = '" + ownerName + '\'' + 
			",cashier = '" + cashier + '\'' + 
			",fiscalCode = '" + fiscalCode + '\'' + 
			",ofdCallToOfd = '" + ofdCallToOfd + '\'' + 
			",ownerInn = '" + ownerInn + '\'' + 
			",additionalData = '" + additionalData + '\'' + 
			",place = '" + place + '\'' + 
			",cashboxFfd = '" + cashboxFfd + '\'' + 
			",ofdLogicalError = '" + ofdLogicalError + '\'' + 
			",address = '" + address + '\'' + 
			",clientId = '" + clientId + '\'' + 
			",ofdCheckAccount = '" + ofdCheckAccount + '\'' + 
			",cashboxVersion = '" + cashboxVersion + '\'' + 
			",ofdCashboxInCheckPlan = '" + ofdCashboxInCheckPlan + '\'' + 
			",ffd = '" + ffd + '\'' + 
			",externalId = '" + externalId + '\'' + 
			",fsIsOwerFlow = '" + fsIsOwerFlow + '\'' + 
			",ofdUpdateFFD = '" + ofdUpdateFFD + '\'' + 
			",fsIsExpired = '" + fsIsExpired + '\'' + 
			",header = '" + header + '\'' + 
			",additionalParam = '" + additionalParam + '\'' + 
			"}";
		}
}
