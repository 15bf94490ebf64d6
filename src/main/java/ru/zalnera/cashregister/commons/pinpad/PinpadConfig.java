/*
 * Holds a pinpad's manufacturer, model, payment service and connection settings, and moves them to
 * and from a JSON file through Gson and the intermediate JsonConfig object. load turns
 * JsonConfig's string fields into the enums here, and save turns them back into strings in the
 * same forms.
 */
package ru.zalnera.cashregister.commons.pinpad;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class PinpadConfig {
	
	/**
	 * Default file name for the stored configuration.
	 */
	public static final String FILE_NAME = "pinpad_config.json";
	
	public final PinpadManufacturer manufacturer;
	public final String modelName;
	public final String paymentService;

	public final PinpadConnectionType connectionType;
	/**
	 * Free-form connection settings; PinpadConnection reads the IP and PORT keys from it for a
	 * network pinpad.
	 */
	public final Map<String, String> connectionDetails;
	
	public PinpadConfig(PinpadManufacturer manufacturer, String modelName, PinpadConnectionType connectionType, Map<String, String> connectionDetails,
	                    String paymentService) {
		this.manufacturer = manufacturer;
		this.modelName = modelName;
		this.connectionType = connectionType;
		this.connectionDetails = connectionDetails;
		this.paymentService = paymentService;
	}
	
	/**
	 * Throws FileNotFoundException when the file does not exist; the connection details map is
	 * taken from the parsed JSON as it is.
	 */
	public static PinpadConfig load(String fileName) throws FileNotFoundException {
		Gson gson = new Gson();
		JsonConfig config = gson.fromJson(new FileReader(fileName), JsonConfig.class);
		// The manufacturer is stored by display name, and an unknown name gives null here rather
		// than an exception, so a loaded config may carry a null manufacturer.
		PinpadManufacturer manufacturer = PinpadManufacturer.findByName(config.getManufacturer());
		String modelName = config.getModelName();
		// valueOf needs the constant name, such as COM_PORT rather than the title "COM PORT", and
		// throws IllegalArgumentException for anything else.
		PinpadConnectionType connectionType = PinpadConnectionType.valueOf(config.getConnectionType());
		return new PinpadConfig(manufacturer, modelName, connectionType, config.getConnectionDetails(), config.getPaymentService());
	}
	
	/**
	 * Writes the manufacturer as its display name and the connection type as its enum name, which
	 * are the forms load looks them up by.
	 */
	public void save(String fileName) throws IOException {
		JsonConfig config = new JsonConfig();
		config.setManufacturer(manufacturer.getName());
		config.setModelName(modelName);
		config.setConnectionType(connectionType.toString());
		config.setConnectionDetails(connectionDetails);
		config.setPaymentService(paymentService);

		Gson gson = new Gson();
		FileWriter writer = new FileWriter(fileName);
		gson.toJson(config, JsonConfig.class, writer);
		// Flushing pushes the buffered JSON text from the writer out to the file.
		writer.flush();
	}
	
}
