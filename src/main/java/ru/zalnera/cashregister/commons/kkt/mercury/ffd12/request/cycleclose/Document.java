/*
 * Carries five text fields as a mutable bean that Gson maps to JSON keys of the same names.
 * Nothing is checked, and with Gson's default settings a field left null is left out of the
 * output.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose;

import com.google.gson.annotations.SerializedName;

public class Document{

	@SerializedName("footer")
	private String footer;

	@SerializedName("cashier")
	private String cashier;

	@SerializedName("header")
	private String header;

	@SerializedName("additionalParam")
	private String additionalParam;

	@SerializedName("additionalData")
	private String additionalData;

	public void setFooter(String footer){
		this.footer = footer;
	}

	public String getFooter(){
		return footer;
	}

	public void setCashier(String cashier){
		this.cashier = cashier;
	}

	public String getCashier(){
		return cashier;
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

	public void setAdditionalData(String additionalData){
		this.additionalData = additionalData;
	}

	public String getAdditionalData(){
		return additionalData;
	}

	/**
	 * Each value is wrapped in single quotes and a null field prints as null, so unset fields stay
	 * visible in log output.
	 */
	@Override
 	public String toString(){
		return 
			"Document{" + 
			"footer = '" + footer + '\'' + 
			",cashier = '" + cashier + '\'' + 
			",header = '" + header + '\'' + 
			",additionalParam = '" + additionalParam + '\'' +
			",additionalData = '" + additionalData + '\'' +
			"}";
		}
}
