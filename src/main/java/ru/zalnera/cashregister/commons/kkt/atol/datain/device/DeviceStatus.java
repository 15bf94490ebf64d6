/*
 * Snapshot of a device's status as Gson reads it from JSON: a set of boolean flags, plus shift and
 * currentDateTime kept as raw strings. It sits inside DeviceStatusResponse under the key
 * deviceStatus. A flag whose key is absent from the JSON stays false, so an absent flag reads the
 * same as one reported false.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.device;

import com.google.gson.annotations.SerializedName;

public class DeviceStatus{

	@SerializedName("fnFiscal")
	private boolean fnFiscal;

	@SerializedName("blocked")
	private boolean blocked;

	@SerializedName("cashDrawerOpened")
	private boolean cashDrawerOpened;

	@SerializedName("fiscal")
	private boolean fiscal;

	@SerializedName("fnPresent")
	private boolean fnPresent;

	/**
	 * Kept as a string, so whatever value the JSON carries is passed through with no check against
	 * a fixed set of states.
	 */
	@SerializedName("shift")
	private String shift;

	/**
	 * Raw JSON text; no parsing into a date type and no time zone handling happens here.
	 */
	@SerializedName("currentDateTime")
	private String currentDateTime;

	@SerializedName("paperPresent")
	private boolean paperPresent;

	@SerializedName("coverOpened")
	private boolean coverOpened;

	public void setFnFiscal(boolean fnFiscal){
		this.fnFiscal = fnFiscal;
	}

	public boolean isFnFiscal(){
		return fnFiscal;
	}

	public void setBlocked(boolean blocked){
		this.blocked = blocked;
	}

	public boolean isBlocked(){
		return blocked;
	}

	public void setCashDrawerOpened(boolean cashDrawerOpened){
		this.cashDrawerOpened = cashDrawerOpened;
	}

	public boolean isCashDrawerOpened(){
		return cashDrawerOpened;
	}

	public void setFiscal(boolean fiscal){
		this.fiscal = fiscal;
	}

	public boolean isFiscal(){
		return fiscal;
	}

	public void setFnPresent(boolean fnPresent){
		this.fnPresent = fnPresent;
	}

	public boolean isFnPresent(){
		return fnPresent;
	}

	public void setShift(String shift){
		this.shift = shift;
	}

	public String getShift(){
		return shift;
	}

	public void setCurrentDateTime(String currentDateTime){
		this.currentDateTime = currentDateTime;
	}

	public String getCurrentDateTime(){
		return currentDateTime;
	}

	public void setPaperPresent(boolean paperPresent){
		this.paperPresent = paperPresent;
	}

	public boolean isPaperPresent(){
		return paperPresent;
	}

	public void setCoverOpened(boolean coverOpened){
		this.coverOpened = coverOpened;
	}

	public boolean isCoverOpened(){
		return coverOpened;
	}

	/**
	 * Prints each boolean as 'true' or 'false' in quotes, in field declaration order.
	 */
	@Override
 	public String toString(){
		return 
			"DeviceStatus{" + 
			"fnFiscal = '" + fnFiscal + '\'' + 
			",blocked = '" + blocked + '\'' + 
			",cashDrawerOpened = '" + cashDrawerOpened + '\'' + 
			",fiscal = '" + fiscal + '\'' + 
			",fnPresent = '" + fnPresent + '\'' + 
			",shift = '" + shift + '\'' + 
			",currentDateTime = '" + currentDateTime + '\'' + 
			",paperPresent = '" + paperPresent + '\'' + 
			",coverOpened = '" + coverOpened + '\'' + 
			"}";
		}
}
