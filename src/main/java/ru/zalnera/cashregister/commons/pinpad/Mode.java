/*
 * Pinpad modes, each pairing an integer code with a display name and a description, with lookups
 * from either the name or the code.
 */
package ru.zalnera.cashregister.commons.pinpad;

public enum Mode {
	EMPTY(0, "Без пинпада", ""),
	
	TEST(1, "Тестовый пинпад", "для ознакомления с функционалом приложения"),
	
	IngenicoArcusPinpad(2, "Ingenico ARCUS 2", "");
	
	private final String name;
	private final String description;
	private final int value;
	
	Mode(int value, String name, String description) {
		this.value = value;
		this.name = name;
		this.description = description;
	}
	
	/**
	 * Linear scan on the display name; an unknown or null name matches nothing and throws
	 * IllegalStateException instead of returning a default.
	 */
	public static Mode getByName(String name) {
		for (Mode m : Mode.values())
			if (m.name.equals(name))
				return m;
		throw new IllegalStateException();
	}
	
	/**
	 * Unlike getByName, an unmatched code falls back to EMPTY, so getByValue(7) yields EMPTY
	 * rather than failing.
	 */
	public static Mode getByValue(int val) {
		for (Mode m: Mode.values())
			if (m.value == val)
				return m;
		return EMPTY;
	}
	
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
}
