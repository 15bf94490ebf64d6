/*
 * Holds the connection settings and fiscal identifiers of one cash register as a mutable,
 * serializable bean. The constructors fill different subsets of fields, and the shorter forms that
 * take a port delegate to the twelve-argument form. The constructors that take no ip default it to
 * the loopback address. Setters then change single fields. isValid decides whether the settings
 * are usable, and setSerialNumber brings serial numbers to a fixed width of twenty characters.
 */
package ru.zalnera.cashregister.commons.kkt.config;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;

public class CashRegisterModel implements Serializable {
    private int id;
    private ConnectionType connectionType;
    private int protocol;
    private String manufacturer;
    private String model;
    private String ip;
    private int port;
    private int baudrate;
    private String serialNumber;
    private String inn;

    private String fnNumber;
    private int shiftNumber;
    private Long fnDate;

    private int kmTimeout;

    /**
     * Copies through the twelve-argument constructor, so shiftNumber and kmTimeout are not taken
     * from the source and stay zero in the copy. The serial number is assigned as stored, without
     * passing through setSerialNumber.
     */
    public CashRegisterModel(CashRegisterModel cashRegister) {
        this(cashRegister.id, cashRegister.connectionType, cashRegister.protocol, cashRegister.manufacturer, cashRegister.model, cashRegister.ip, cashRegister.port, cashRegister.baudrate, cashRegister.serialNumber, cashRegister.inn, cashRegister.fnNumber, cashRegister.fnDate);
    }

    /**
     * Leaves port at zero, so isValid returns false until setPort supplies a positive value.
     * Serial number, INN and the FN fields stay null.
     */
    public CashRegisterModel(int id, ConnectionType connectionType, int protocol, String manufacturer, String model, int baudrate) {
        this.id = id;
        this.connectionType = connectionType;
        this.protocol = protocol;
        this.baudrate = baudrate;
        this.manufacturer = manufacturer;
        this.model = model;
        this.ip = "127.0.0.1";
    }

    /**
     * Assigns serialNumber directly, so the zero padding of setSerialNumber is not applied on this
     * path. date may be null.
     */
    public CashRegisterModel(int id, ConnectionType connectionType, int protocol, String manufacturer, String model, String ip, int port, int baudrate, String serialNumber, String inn, String fnNumber, Long date) {
        this.id = id;
        this.connectionType = connectionType;
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
        this.baudrate = baudrate;
        this.manufacturer = manufacturer;
        this.model = model;

        this.serialNumber = serialNumber;
        this.inn = inn;

        this.fnNumber = fnNumber;
        this.fnDate = date;
    }

    /**
     * Fills ip with the loopback address and every fiscal field with null.
     */
    public CashRegisterModel(int id, ConnectionType connectionType, int protocol, String manufacturer, String model, int port, int baudrate) {
        this(id, connectionType, protocol, manufacturer, model, "127.0.0.1", port, baudrate, null, null, null, null);
    }

    public CashRegisterModel(int id, ConnectionType connectionType, int protocol, String manufacturer, String model, String ip, int port, int baudrate) {
        this(id, connectionType, protocol, manufacturer, model, ip, port, baudrate, null, null, null, null);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    /**
     * Treats both null and the empty string as not filled.
     */
    public boolean isModelFilled() {
        return model != null && !model.isEmpty();
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Pads with leading zeros to exactly 20 characters, or keeps only the last 20 characters of a
     * longer value. A null argument becomes twenty zeros.
     */
    public void setSerialNumber(String serialNumber) {
        if (serialNumber == null) {
            this.serialNumber = "00000000000000000000";
        } else {
            // Prepending 20 zeros and then cutting off as many leading characters as the input has
            // leaves the last 20. For "123" the 23-character string loses 3 characters, giving
            // seventeen zeros followed by 123. A 25-character input loses its first 5 characters.
            this.serialNumber = ("00000000000000000000" + serialNumber).substring(serialNumber.length());
        }
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public String getFnNumber() {
        return fnNumber;
    }

    public void setFnNumber(String fnNumber) {
        this.fnNumber = fnNumber;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public void setShiftNumber(int shiftNumber) {
        this.shiftNumber = shiftNumber;
    }

    public Long getFnDate() {
        return fnDate;
    }

    public void setFnDate(Long fnDate) {
        this.fnDate = fnDate;
    }

    /**
     * A null manufacturer or model appears as the text null in the result.
     */
    public String getDisplayName() {

        return manufacturer + " " + model;
    }

    public int getKmTimeout() {
        return kmTimeout;
    }

    public void setKmTimeout(int kmTimeout) {
        this.kmTimeout = kmTimeout;
    }

    /**
     * Requires a non-zero id and a positive port and baud rate, whatever the connection type.
     * Connection type, ip and the text fields are not checked.
     */
    public boolean isValid() {
        return id != 0 && port > 0 && baudrate > 0;
    }

    /**
     * Leaves out connectionType, protocol and ip.
     */
    @Override
    public String toString() {
        return "CashRegisterModel{" +
                "id=" + id +
                ", port=" + port +
                ", baudrate=" + baudrate +

                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +

                ", serialNumber='" + serialNumber + '\'' +
                ", inn='" + inn + '\'' +

                ", fnNumber='" + fnNumber + '\'' +
                ", shiftNumber=" + shiftNumber +
                ", fnDate=" + fnDate + '\'' +

                ", kmTimeout=" + kmTimeout +
                '}';
    }
}
