/*
 * Gson-mapped node of a fiscal-property tree read from JSON. Each item carries a caption, a
 * numeric tag, printable and raw value strings, and may hold child items of the same type under
 * "fiscprops", so properties can nest to any depth.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.fDoc;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FiscpropsItem {

	@SerializedName("caption")
	private String caption;

	@SerializedName("tag")
	private int tag;

	@SerializedName("printable")
	private String printable;

	@SerializedName("value")
	private String value;

	/**
	 * Stays null when the JSON has no "fiscprops" key, so code walking the tree must check for
	 * null before iterating.
	 */
	@SerializedName("fiscprops")
	private List<FiscpropsItem> fiscprops;

	public void setCaption(String caption){
		this.caption = caption;
	}

	public String getCaption(){
		return caption;
	}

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
			"caption = '" + caption + '\'' + 
			",tag = '" + tag + '\'' + 
			",printable = '" + printable + '\'' + 
			",value = '" + value + '\'' + 
			",fiscprops = '" + fiscprops + '\'' + 
			"}";
		}
}
