/*
 * Gson-mapped fiscal property sent in requests: a tag, printable and value strings, and optional
 * nested child properties of the same type, forming a tree.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FiscpropsItem {

	@SerializedName("tag")
	private int tag;

	@SerializedName("printable")
	private String printable;

	@SerializedName("value")
	private String value;

	/**
	 * There is no caption field here, so Gson drops a "caption" key when reading JSON. toString
	 * prints children through List.toString, which calls each child's toString in turn.
	 */
	@SerializedName("fiscprops")
	private List<FiscpropsItem> fiscprops;

	public void setTag(int tag){
		this.tag = tag;
	}

	public int getTag(){
		return tag;
	}

	public void setPrintable(String printable){
		this.printable = printable;
	}

	public String getPrintable(){
		return printable;
	}

	public void setValue(String value){
		this.value = value;
	}

	public String getValue(){
		return value;
	}

	public void setFiscprops(List<FiscpropsItem> fiscprops){
		this.fiscprops = fiscprops;
	}

	public List<FiscpropsItem> getFiscprops(){
		return fiscprops;
	}

	@Override
 	public String toString(){
		return 
			"FiscpropsItem{" + 
			"tag = '" + tag + '\'' + 
			",printable = '" + printable + '\'' + 
			",value = '" + value + '\'' + 
			",fiscprops = '" + fiscprops + '\'' + 
			"}";
		}
}
