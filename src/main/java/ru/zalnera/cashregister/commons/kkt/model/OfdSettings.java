package ru.zalnera.cashregister.commons.kkt.model;

import java.util.Objects;

/**
 * OFD server address stored in the register. Two settings are equal when host and port match, so
 * the settings screen writes them only when they changed.
 */
public class OfdSettings {
    private final String host;
    /**
     * The field is boxed, but the constructor takes an int, so port is never null. host may be
     * null.
     */
    private final Integer port;

    public OfdSettings(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OfdSettings that = (OfdSettings) o;
        // Objects.equals treats two null hosts as equal, so such settings still compare by port.
        return Objects.equals(host, that.host) && Objects.equals(port, that.port);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        return "OfdSettings{" +
                "host='" + host + '\'' +
                ", port=" + port +
                '}';
    }
}
