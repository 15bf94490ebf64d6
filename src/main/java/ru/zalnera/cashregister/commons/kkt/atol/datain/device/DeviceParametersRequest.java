/*
 * Request body carrying a list of int keys, a list of DeviceParametersItem pairs and a type
 * string, which Gson writes under the keys keys, deviceParameters and type. Instances come only
 * from newInstance(), whose builder takes the three values in any order; build() stores the same
 * list references, so changing a list after build also changes the request. Gson by default skips
 * null fields when serializing, so a list left unset is omitted from the JSON rather than written
 * as null.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.device;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceParametersRequest {

	@SerializedName("keys")
	private List<Integer> keys;

	@SerializedName("deviceParameters")
	private List<DeviceParametersItem> deviceParameters;

	@SerializedName("type")
	private String type;
	
	private DeviceParametersRequest() {}
	
	public static DeviceParametersStep newInstance() {
		return new Builder();
	}

	public List<Integer> getKeys() {
		return keys;
	}

	public void setKeys(List<Integer> keys) {
		this.keys = keys;
	}

	public void setDeviceParameters(List<DeviceParametersItem> deviceParameters){
		this.deviceParameters = deviceParameters;
	}

	public List<DeviceParametersItem> getDeviceParameters(){
		return deviceParameters;
	}

	public void setType(String type){
		this.type = type;
	}

	public String getType(){
		return type;
	}

	@Override
 	public String toString(){
		return 
			"DeviceParametersResponse{" + 
			"deviceParameters = '" + deviceParameters + '\'' + 
			",type = '" + type + '\'' + 
			"}";
		}

	/**
	 * Holds the values until build() and can be reused; each build() makes a new request that
	 * shares the same list objects.
	 */
	private static final class Builder implements DeviceParametersStep {

		private List<DeviceParametersItem> deviceParameters;
		private String type;
		private List<Integer> keys;

		public DeviceParametersStep deviceParameters(List<DeviceParametersItem> deviceParameters) {
			this.deviceParameters = deviceParameters;
			return this;
		}

		public DeviceParametersStep type(String type) {
			this.type = type;
			return this;
		}
		
		public DeviceParametersStep keys(List<Integer> keys) {
			this.keys = keys;
			return this;
		}

		@Override
		public DeviceParametersRequest build() {
			DeviceParametersRequest theObject = new DeviceParametersRequest();
			theObject.deviceParameters = deviceParameters;
			theObject.type = type;
			theObject.keys = keys;
			return theObject;
		}
		
	}
	
	public interface DeviceParametersStep {
		
		DeviceParametersRequest build();
		DeviceParametersStep deviceParameters(List<DeviceParametersItem> deviceParameters);
		DeviceParametersStep type(String type);
		DeviceParametersStep keys(List<Integer> keys);
		
	}

}
