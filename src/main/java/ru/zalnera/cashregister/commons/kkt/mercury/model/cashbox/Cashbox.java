/*
 * Top-level object mapped to and from JSON by Gson through its @SerializedName keys: a protocol
 * number, a version string and a nested CashboxStatus, which in turn nests FsStatus. Setters store
 * values as given, with no checks.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.CashboxBlock;

public class Cashbox implements CashboxBlock {

    @SerializedName("protocol")
    private int protocol;

    @SerializedName("cashboxStatus")
    private CashboxStatus cashboxStatus;

    @SerializedName("version")
    private String version;

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }
    public int getProtocol() {
        return protocol;
    }

    public void setCashboxStatus(CashboxStatus cashboxStatus) {
        this.cashboxStatus = cashboxStatus;
    }
    public CashboxStatus getCashboxStatus() {
        return cashboxStatus;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // The nested status prints through CashboxStatus.toString, so one call shows the whole
        // tree; a null status or version prints as null.
        return "Cashbox{" +
                "protocol = '" + protocol + '\'' +
                ",cashboxStatus = '" + cashboxStatus + '\'' +
                ",version = '" + version + '\'' +
                "}";
    }
}
