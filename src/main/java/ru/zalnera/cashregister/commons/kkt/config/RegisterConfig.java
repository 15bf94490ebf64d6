/*
 * Describes one register model by manufacturer, model name, numeric id and protocol, with an
 * optional display name and a connection type. The identity fields are final. withConnectionType
 * builds a changed copy and leaves the current instance as it is. equals and hashCode cover
 * exactly the six descriptive fields, so two configs are equal when all six match.
 */
package ru.zalnera.cashregister.commons.kkt.config;

import java.io.Serializable;
import java.util.Objects;

import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;

public class RegisterConfig implements Serializable {

	public final Manufacturer manufacturer;
	public final String modelName;
	public final int id;
	public final String displayName;
	public final int protocol;
	/**
	 * Starts as UNDEFINED for the constructors that take no connection type. The field is public
	 * and not final, so it can still be reassigned.
	 */
	public ConnectionType connectionType = ConnectionType.UNDEFINED;

	/**
	 * Not part of equals, hashCode or toString, and not carried over by withConnectionType.
	 */
	public boolean isPrintCashNeed;

	public RegisterConfig(String manufacturer, String modelName, int id, String displayName, int protocol) {
		this.manufacturer = Manufacturer.forName(manufacturer);
		this.modelName = modelName;
		this.id = id;
		this.displayName = displayName;
		this.protocol = protocol;
	}

	public RegisterConfig(String manufacturer, String modelName, int id, String displayName, int protocol, ConnectionType connectionType) {
		this.manufacturer = Manufacturer.forName(manufacturer);
		this.modelName = modelName;
		this.id = id;
		this.displayName = displayName;
		this.protocol = protocol;
		this.connectionType = connectionType;
	}

	/**
	 * Passes a null display name, so getDisplayName falls back to modelName.
	 */
	public RegisterConfig(String manufacturer, String modelName, int id, int protocol) {
		this(manufacturer, modelName, id, null, protocol);
	}

	public String getDisplayName() {
		// In that fallback a null modelName is formatted as the text null.
		return displayName != null ? displayName : String.format("%s", modelName);
	}

	public RegisterConfig withConnectionType(ConnectionType connectionType) {
		// Rebuilds the manufacturer through Manufacturer.forName of manufacturer.getName().
		// isPrintCashNeed is false in the copy.
		return new RegisterConfig(manufacturer.getName(), modelName, id, displayName, protocol, connectionType);
	}

	@Override
	public String toString() {
		return "RegisterConfig{" +
				"manufacturer=" + manufacturer +
				", modelName='" + modelName + '\'' +
				", id=" + id +
				", displayName='" + displayName + '\'' +
				", protocol=" + protocol +
				", connectionType=" + connectionType +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RegisterConfig that = (RegisterConfig) o;
		// manufacturer and connectionType are compared by reference. The strings are compared by
		// content, and two nulls count as equal.
		return id == that.id &&
				protocol == that.protocol &&
				manufacturer == that.manufacturer &&
				Objects.equals(modelName, that.modelName) &&
				Objects.equals(displayName, that.displayName) &&
				connectionType == that.connectionType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(manufacturer, modelName, id, displayName, protocol, connectionType);
	}
}
