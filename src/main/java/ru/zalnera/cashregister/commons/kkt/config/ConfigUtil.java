/*
 * Loads and saves a CashRegisterModel as a JSON object in kkt_config.json under a data path.
 * getConfig reads the file through read and parses it. Absent or mistyped entries fall back to
 * zero, the empty string or CABLE. It returns null when the file is missing, unreadable or
 * malformed, or when the result fails isValid. createConfig writes the same keys back, so the two
 * methods must agree on key names. In both directions errors are logged, not thrown.
 */
package ru.zalnera.cashregister.commons.kkt.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;

public class ConfigUtil {
	private final static Logger LOG = LoggerFactory.getLogger(ConfigUtil.class);

	private final String configFileName;

	public ConfigUtil(String dataPath) {
		// The file name is appended without a separator, so dataPath must already end with one to
		// point inside a directory.
		this.configFileName = dataPath + "kkt_config.json";
	}

	public @Nullable CashRegisterModel getConfig() {
		LOG.debug("getConfig");

		CashRegisterModel model;

		File config = new File(configFileName);
		if (config.exists()) {
			try {
				// Decodes the bytes with the platform default charset. An empty file yields an
				// empty string, which the JSONObject constructor rejects with a JSONException.
				JSONObject o = new JSONObject(new String(read(new File(config.getAbsolutePath()))));
				ConnectionType ct;
				try {
					// An absent key gives the empty string, and valueOf rejects both that and
					// unknown names with IllegalArgumentException, so either case falls back to
					// CABLE.
					ct = ConnectionType.valueOf(readString(o, "CONNECTION_TYPE"));
				} catch (IllegalArgumentException e) {
					LOG.debug("Can't find connection type in config. Drop to default CABLE");
					ct = ConnectionType.CABLE;
				}
				// Only these eight values come from the file; serial number, INN and FN data stay
				// null.
				model = new CashRegisterModel(readInt(o, "ID"),
						ct,
						readInt(o, "PROTOCOL"),
						readString(o, "MANUFACTURER"),
						readString(o, "MODEL"),
						readString(o, "IP"),
						readInt(o, "PORT"),
						readInt(o, "BAUDRATE"));
				if (model.isValid()) {
					return model;
				} else {
					LOG.debug("Config in kkt_config.json is invalid: {}", model.toString());
					return null;
				}
			} catch (IOException ex) {
				LOG.info("Failed to read configuration from file {}", configFileName, ex);
				return null;
			} catch (JSONException e) {
				LOG.error("Failed to get config", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns 0 for a missing or non-numeric value, which isValid then rejects for ID, PORT and
	 * BAUDRATE.
	 */
	private int readInt(JSONObject json, String key) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			return 0;
		}
	}

	private String readString(JSONObject json, String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return "";
		}
	}

	public void createConfig(CashRegisterModel model) {
		LOG.debug("createConfig input: {}", model);

		File config = new File(configFileName);

		// The parent directories must exist before createNewFile, which fails with an IOException
		// when they are absent.
		if (config.getParentFile() != null) {
			LOG.debug("creating dir");
			config.getParentFile().mkdirs();
		}
		try {
			if (!config.exists()) {
				LOG.debug("creating new file");
				config.createNewFile();
			}
			// PrintWriter truncates an existing file, so each call replaces the whole config.
			// shiftNumber, kmTimeout and the fiscal fields are not written.
			try (PrintWriter pw = new PrintWriter(config)) {
				LOG.debug("write a new config  model : {}", model);
				pw.println(new JSONObject().put("ID", model.getId())
						.put("CONNECTION_TYPE", model.getConnectionType())
						.put("PROTOCOL", model.getProtocol())
						.put("IP", model.getIp())
						.put("PORT", model.getPort())
						.put("BAUDRATE", model.getBaudrate())
						.put("MANUFACTURER", model.getManufacturer())
						.put("MODEL", model.getModel())
						.toString());
			} catch (JSONException e) {
				LOG.error("Failed to store config for {} to {}", model, configFileName, e);
			}
		} catch (IOException ex) {
			LOG.info("Failed to write configuration file to disk.", ex);
		}
	}

	/**
	 * Sizes the buffer from file.length() and fills it with a single read call. A zero-length file
	 * gives an empty array, because a read into an empty buffer returns 0, not -1.
	 */
	public byte[] read(File file) throws IOException {

		byte[] buffer = new byte[(int) file.length()];
		InputStream ios = null;
		try {
			ios = new FileInputStream(file);
			if (ios.read(buffer) == -1) {
				throw new IOException("EOF reached while trying to read the whole file"
				);
			}
		} finally {
			// A failure to close is only logged, so it does not replace an exception already
			// thrown from the try block.
			try {
				if (ios != null)
					ios.close();
			} catch (IOException e) {
				LOG.warn(e.getMessage());
			}
		}
		return buffer;
	}

}
