/*
 * Immutable value object holding the utm host and port and the organization's name, INN, KPP,
 * address and FsrarId. The fields are public and final, so callers read them directly.
 */
package ru.zalnera.cashregister.commons.egais;

public class EgaisSettings {
    public final String utmHost;
    public final int utmPort;
    public final String utmOrganizationName;
    public final String utmInn;
    public final String utmKpp;
    public final String utmOrganizationAddress;
    public final String utmFsrarId;


    public EgaisSettings(String utmHost, int utmPort, String utmOrganizationName, String utmInn, String utmKpp, String utmOrganizationAddress, String utmFsrarId) {
        this.utmHost = utmHost;
        this.utmPort = utmPort;
        this.utmOrganizationName = utmOrganizationName;
        this.utmInn = utmInn;
        this.utmKpp = utmKpp;
        this.utmOrganizationAddress = utmOrganizationAddress;
        this.utmFsrarId = utmFsrarId;
    }
}
