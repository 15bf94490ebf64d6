/*
 * The fields carry no @SerializedName, so Gson matches JSON keys to the field names exactly:
 * manufacturer, modelName, connectionType, connectionDetails and paymentService. Every key is
 * optional; a missing one leaves its field null.
 */
package ru.zalnera.cashregister.commons.pinpad;

import java.util.Map;

/**
 * Gson model of pinpad_config.json, for example {"manufacturer":"ШТРИХ-М","modelName":"Yarus-L7150",
 * "connectionType":"TCP_IP","connectionDetails":{"IP":"127.0.0.1","PORT":"10100"}}. The manufacturer
 * is its display name and the connection type its constant name.
 */
public class JsonConfig {

	private String manufacturer;
	private String modelName;
	private String connectionType;
	/**
	 * String keys and values whose keys depend on the connection type, e.g. IP and PORT for
	 * TCP_IP; the port stays a string here.
	 */
	private Map<String, String> connectionDetails;
	/**
	 * Absent from the example config, so it is null when the file has no paymentService key.
	 */
	private String paymentService;

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public Map<String, String> getConnectionDetails() {
		return connectionDetails;
	}

	public void setConnectionDetails(Map<String, String> connectionDetails) {
		this.connectionDetails = connectionDetails;
	}

	public String getPaymentService() {
		return paymentService;
	}

	public void setPaymentService(String paymentService) {
		this.paymentService = paymentService;
	}
}
