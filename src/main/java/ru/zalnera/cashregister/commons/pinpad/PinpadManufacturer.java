/*
 * Pinpad manufacturers, each with a display name that serves as the key both stored in the config
 * file and looked up.
 */
package ru.zalnera.cashregister.commons.pinpad;

public enum PinpadManufacturer {
	SHTRIH("ШТРИХ-М"),
	ZALNERA("СЕПТАГОН"),
	INGENICO("Ingenico"),
	IBOX("2Can"),
	SKY_TECHNOLOGIES("Sky Technologies");
	
	private final String name;
	
	PinpadManufacturer(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Exact match on the display name; returns null, not an exception, when nothing matches.
	 */
	public static PinpadManufacturer findByName(String name) {
		for (PinpadManufacturer value : values())
			if (value.name.equals(name))
				return value;
		return null;
	}
	
}
