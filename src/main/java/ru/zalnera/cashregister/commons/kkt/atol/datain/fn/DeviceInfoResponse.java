/*
 * Wrapper Gson uses to read a JSON object whose deviceInfo key holds a DeviceInfo; the getter
 * returns null when that key is missing.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.fn;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoResponse{

	@SerializedName("deviceInfo")
	private DeviceInfo deviceInfo;

	public void setDeviceInfo(DeviceInfo deviceInfo){
		this.deviceInfo = deviceInfo;
	}

	public DeviceInfo getDeviceInfo(){
		return deviceInfo;
	}

	@Override
 	public String toString(){
		return 
			"DeviceInfoResponse{" + 
			"deviceInfo = '" + deviceInfo + '\'' + 
			"}";
		}
}
