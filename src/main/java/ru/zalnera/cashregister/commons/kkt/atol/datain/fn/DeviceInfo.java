/*
 * Device identity and capability data as Gson reads it from JSON: model name and number, serial,
 * firmware and configuration strings, and receipt line lengths. It sits inside DeviceInfoResponse
 * under the key deviceInfo. Version fields are kept as the JSON text rather than parsed into
 * numbers, and an absent int key leaves its field at 0.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.fn;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo{

	@SerializedName("modelName")
	private String modelName;

	@SerializedName("configurationVersion")
	private String configurationVersion;

	@SerializedName("fnFfdVersion")
	private String fnFfdVersion;

	@SerializedName("serial")
	private String serial;

	/**
	 * Read as int; a JSON value with a fraction or outside int range makes Gson throw a
	 * JsonSyntaxException instead of truncating, and the same holds for model and
	 * receiptLineLengthPix.
	 */
	@SerializedName("receiptLineLength")
	private int receiptLineLength;

	/**
	 * Numeric model code read alongside the text modelName; the two are filled independently and
	 * nothing here checks that they agree.
	 */
	@SerializedName("model")
	private int model;

	@SerializedName("receiptLineLengthPix")
	private int receiptLineLengthPix;

	@SerializedName("firmwareVersion")
	private String firmwareVersion;

	@SerializedName("ffdVersion")
	private String ffdVersion;

	public void setModelName(String modelName){
		this.modelName = modelName;
	}

	public String getModelName(){
		return modelName;
	}

	public void setConfigurationVersion(String configurationVersion){
		this.configurationVersion = configurationVersion;
	}

	public String getConfigurationVersion(){
		return configurationVersion;
	}

	public void setFnFfdVersion(String fnFfdVersion){
		this.fnFfdVersion = fnFfdVersion;
	}

	public String getFnFfdVersion(){
		return fnFfdVersion;
	}

	public void setSerial(String serial){
		this.serial = serial;
	}

	public String getSerial(){
		return serial;
	}

	public void setReceiptLineLength(int receiptLineLength){
		this.receiptLineLength = receiptLineLength;
	}

	public int getReceiptLineLength(){
		return receiptLineLength;
	}

	public void setModel(int model){
		this.model = model;
	}

	public int getModel(){
		return model;
	}

	public void setReceiptLineLengthPix(int receiptLineLengthPix){
		this.receiptLineLengthPix = receiptLineLengthPix;
	}

	public int getReceiptLineLengthPix(){
		return receiptLineLengthPix;
	}

	public void setFirmwareVersion(String firmwareVersion){
		this.firmwareVersion = firmwareVersion;
	}

	public String getFirmwareVersion(){
		return firmwareVersion;
	}

	public void setFfdVersion(String ffdVersion){
		this.ffdVersion = ffdVersion;
	}

	public String getFfdVersion(){
		return ffdVersion;
	}

	/**
	 * Lists all nine fields in declaration order, each in single quotes.
	 */
	@Override
 	public String toString(){
		return 
			"DeviceInfo{" + 
			"modelName = '" + modelName + '\'' + 
			",configurationVersion = '" + configurationVersion + '\'' + 
			",fnFfdVersion = '" + fnFfdVersion + '\'' + 
			",serial = '" + serial + '\'' + 
			",receiptLineLength = '" + receiptLineLength + '\'' + 
			",model = '" + model + '\'' + 
			",receiptLineLengthPix = '" + receiptLineLengthPix + '\'' + 
			",firmwareVersion = '" + firmwareVersion + '\'' + 
			",ffdVersion = '" + ffdVersion + '\'' + 
			"}";
		}
}
