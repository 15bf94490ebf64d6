/*
 * Holds the fiscal parameters of a receipt result as Gson reads them from JSON: each field is
 * bound by @SerializedName to a JSON key of the same name, and plain getters and setters expose
 * it. It sits inside ResponseCheck under the key fiscalParams, so Gson fills it when the enclosing
 * response is parsed. A key missing from the JSON leaves an int field at 0 and a String field at
 * null, so a reported 0 cannot be told apart from an absent number.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.result;

import com.google.gson.annotations.SerializedName;

public class FiscalParams{

	@SerializedName("fiscalReceiptNumber")
	private int fiscalReceiptNumber;

	@SerializedName("fnNumber")
	private String fnNumber;

	/**
	 * Kept as a double, so a JSON amount such as 12.30 is read as binary floating point and prints
	 * as 12.3 in toString; sums of such values can pick up rounding error.
	 */
	@SerializedName("total")
	private double total;

	@SerializedName("fnsUrl")
	private String fnsUrl;

	@SerializedName("registrationNumber")
	private String registrationNumber;

	@SerializedName("fiscalDocumentNumber")
	private int fiscalDocumentNumber;

	@SerializedName("shiftNumber")
	private int shiftNumber;

	/**
	 * Stored as the raw JSON text; no date parsing or format check happens here.
	 */
	@SerializedName("fiscalDocumentDateTime")
	private String fiscalDocumentDateTime;

	@SerializedName("fiscalDocumentSign")
	private String fiscalDocumentSign;

	public void setFiscalReceiptNumber(int fiscalReceiptNumber){
		this.fiscalReceiptNumber = fiscalReceiptNumber;
	}

	public int getFiscalReceiptNumber(){
		return fiscalReceiptNumber;
	}

	public void setFnNumber(String fnNumber){
		this.fnNumber = fnNumber;
	}

	public String getFnNumber(){
		return fnNumber;
	}

	public void setTotal(double total){
		this.total = total;
	}

	public double getTotal(){
		return total;
	}

	public void setFnsUrl(String fnsUrl){
		this.fnsUrl = fnsUrl;
	}

	public String getFnsUrl(){
		return fnsUrl;
	}

	public void setRegistrationNumber(String registrationNumber){
		this.registrationNumber = registrationNumber;
	}

	public String getRegistrationNumber(){
		return registrationNumber;
	}

	public void setFiscalDocumentNumber(int fiscalDocumentNumber){
		this.fiscalDocumentNumber = fiscalDocumentNumber;
	}

	public int getFiscalDocumentNumber(){
		return fiscalDocumentNumber;
	}

	public void setShiftNumber(int shiftNumber){
		this.shiftNumber = shiftNumber;
	}

	public int getShiftNumber(){
		return shiftNumber;
	}

	public void setFiscalDocumentDateTime(String fiscalDocumentDateTime){
		this.fiscalDocumentDateTime = fiscalDocumentDateTime;
	}

	public String getFiscalDocumentDateTime(){
		return fiscalDocumentDateTime;
	}

	public void setFiscalDocumentSign(String fiscalDocumentSign){
		this.fiscalDocumentSign = fiscalDocumentSign;
	}

	public String getFiscalDocumentSign(){
		return fiscalDocumentSign;
	}

	/**
	 * Wraps every value in single quotes, numbers and nulls included, so a missing fnNumber prints
	 * as 'null' rather than being left out.
	 */
	@Override
 	public String toString(){
		return 
			"FiscalParams{" + 
			"fiscalReceiptNumber = '" + fiscalReceiptNumber + '\'' + 
			",fnNumber = '" + fnNumber + '\'' + 
			",total = '" + total + '\'' + 
			",fnsUrl = '" + fnsUrl + '\'' + 
			",registrationNumber = '" + registrationNumber + '\'' + 
			",fiscalDocumentNumber = '" + fiscalDocumentNumber + '\'' + 
			",shiftNumber = '" + shiftNumber + '\'' + 
			",fiscalDocumentDateTime = '" + fiscalDocumentDateTime + '\'' + 
			",fiscalDocumentSign = '" + fiscalDocumentSign + '\'' + 
			"}";
		}
}
