/*
 * Wrapper Gson uses to read a JSON object whose deviceStatus key holds a DeviceStatus;
 * getDeviceStatus() returns null if that key is absent.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.device;

import com.google.gson.annotations.SerializedName;

public class DeviceStatusResponse{

	@SerializedName("deviceStatus")
	private DeviceStatus deviceStatus;

	public void setDeviceStatus(DeviceStatus deviceStatus){
		this.deviceStatus = deviceStatus;
	}

	public DeviceStatus getDeviceStatus(){
		return deviceStatus;
	}

	@Override
 	public String toString(){
		return 
			"DeviceStatusResponse{" + 
			"deviceStatus = '" + deviceStatus + '\'' + 
			"}";
		}
}
