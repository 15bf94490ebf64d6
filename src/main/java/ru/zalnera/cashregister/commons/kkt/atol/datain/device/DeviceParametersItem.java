/*
 * A pair of an int key and a String value that Gson maps to a JSON object with keys named key and
 * value. The private constructor means code builds instances through newInstance(), which returns
 * a builder; value(...) and key(...) may be called in any order, and build() copies the set fields
 * into a new item. A key never set stays 0 and a value never set stays null.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.device;

import com.google.gson.annotations.SerializedName;

public class DeviceParametersItem {

	@SerializedName("value")
	private String value;

	@SerializedName("key")
	private int key;
	
	private DeviceParametersItem() {}
	
	public static DeviceParametersItemFinalStep newInstance() {
		return new Builder();
	}

	public void setValue(String value){
		this.value = value;
	}

	public String getValue(){
		return value;
	}

	public void setKey(int key){
		this.key = key;
	}

	public int getKey(){
		return key;
	}

	@Override
 	public String toString(){
		return 
			"DeviceParametersItem{" + 
			"value = '" + value + '\'' + 
			",key = '" + key + '\'' + 
			"}";
		}

	/**
	 * Each build() call makes a fresh item, so one builder can produce several items that share
	 * its current values.
	 */
	private static final class Builder implements DeviceParametersItemFinalStep {

		private String value;
		private int key;

		public DeviceParametersItemFinalStep value(String value) {
			this.value = value;
			return this;
		}

		public DeviceParametersItemFinalStep key(int key) {
			this.key = key;
			return this;
		}

		@Override
		public DeviceParametersItem build() {
			DeviceParametersItem theObject = new DeviceParametersItem();
			theObject.value = value;
			theObject.key = key;
			return theObject;
		}
		
	}
	
	public interface DeviceParametersItemFinalStep {
		
		DeviceParametersItem build();
		DeviceParametersItemFinalStep value(String value);
		DeviceParametersItemFinalStep key(int key);
		
	}

}
