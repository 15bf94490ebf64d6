/*
 * Gson-mapped request payload that names a document and carries a money type, a type code, an
 * integer sum and a list of fiscal properties. It has no builder, so callers fill it through
 * setters.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

	@SerializedName("docName")
	private String docName;

	/**
	 * Holds the FiscpropsItem from this request package, which has no caption field, unlike the
	 * model.fDoc variant.
	 */
	@SerializedName("fiscprops")
	private List<FiscpropsItem> fiscprops;

	@SerializedName("moneyType")
	private int moneyType;

	/**
	 * Serialized as a JSON number, unlike the String sum in DataCheck; if it is never set it goes
	 * out as 0.
	 */
	@SerializedName("sum")
	private int sum;

	@SerializedName("type")
	private int type;

	public void setDocName(String docName){
		this.docName = docName;
	}

	public String getDocName(){
		return docName;
	}

	public void setFiscprops(List<FiscpropsItem> fiscprops){
		this.fiscprops = fiscprops;
	}

	public List<FiscpropsItem> getFiscprops(){
		return fiscprops;
	}

	public void setMoneyType(int moneyType){
		this.moneyType = moneyType;
	}

	public int getMoneyType(){
		return moneyType;
	}

	public void setSum(int sum){
		this.sum = sum;
	}

	public int getSum(){
		return sum;
	}

	public void setType(int type){
		this.type = type;
	}

	public int getType(){
		return type;
	}

	@Override
 	public String toString(){
		return 
			"Data{" + 
			"docName = '" + docName + '\'' + 
			",fiscprops = '" + fiscprops + '\'' + 
			",moneyType = '" + moneyType + '\'' + 
			",sum = '" + sum + '\'' + 
			",type = '" + type + '\'' + 
			"}";
		}
}
