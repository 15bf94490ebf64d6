/*
 * Chooses and builds a Pinpad implementation from a PinpadConfig and keeps it for getPinpad, which
 * returns null until connect has matched a config.
 */
package ru.zalnera.cashregister.commons.pinpad;

import java.io.IOException;

import ru.zalnera.cashregister.commons.pinpad.test.TestPinpad;
import ru.zalnera.cashregister.commons.pinpad.yarus.YarusPinpad;

public class PinpadConnection {
	
	protected Pinpad pinpad;
	
	public void connect(PinpadConfig config) throws IOException {
		// Only the SHTRIH Yarus-L7150 model is built over the network, from the IP and PORT
		// entries; a missing or non-numeric PORT makes Integer.valueOf throw
		// NumberFormatException.
		if (config.manufacturer == PinpadManufacturer.SHTRIH && config.modelName.equals("Yarus-L7150")) {
			String host = config.connectionDetails.get("IP");
			Integer port = Integer.valueOf(config.connectionDetails.get("PORT"));
			this.pinpad = new YarusPinpad(host, port);
			return;
		}
		// Any ZALNERA config gets the test pinpad whatever its model; configs matching neither
		// branch leave the stored pinpad unchanged.
		if (config.manufacturer == PinpadManufacturer.ZALNERA) {
			this.pinpad = new TestPinpad();
			return;
		}
	}
	
	public Pinpad getPinpad() {
		return pinpad;
	}
	
}
