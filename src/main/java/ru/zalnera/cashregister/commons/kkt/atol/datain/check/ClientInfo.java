/*
 * Client details for a receipt: email or phone, vatin and name, mapped to JSON keys by Gson.
 * Objects come only from newInstance() through the ClientInfoStep builder, whose build() copies
 * the three strings into a new instance. There are getters but no setters, so after build the
 * values change only through the public fields.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

public class ClientInfo {
    @SerializedName("emailOrPhone")
    public String emailOrPhone;
    @SerializedName("vatin")
    public String vatin;
    @SerializedName("name")
    public String name;

    /**
     * Private so creation goes through the builder; Gson can still use this no-argument
     * constructor when deserializing.
     */
    private ClientInfo() {
    }

    public static ClientInfoStep newInstance() {
        return new Builder();
    }

    public String getEmailOrPhone() {
        return emailOrPhone;
    }

    public String getVatin() {
        return vatin;
    }

    public String getName() {
        return name;
    }

    public interface ClientInfoStep {
        ClientInfo build();

        ClientInfoStep emailOrPhone(String emailOrPhone);

        ClientInfoStep vatin(String vatin);

        ClientInfoStep name(String name);
    }

    private static final class Builder implements ClientInfoStep {
        private String emailOrPhone;
        private String vatin;
        private String name;

        @Override
        public ClientInfoStep emailOrPhone(String emailOrPhone) {
            this.emailOrPhone = emailOrPhone;
            return this;
        }
        @Override
        public ClientInfoStep vatin(String vatin) {
            this.vatin = vatin;
            return this;
        }

        @Override
        public ClientInfoStep name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public ClientInfo build() {
            // Any step not called leaves its field null, e.g. newInstance().name("A").build() has
            // a null emailOrPhone and vatin.
            ClientInfo theObject = new ClientInfo();
            theObject.emailOrPhone = emailOrPhone;
            theObject.vatin = vatin;
            theObject.name = name;
            return theObject;
        }
    }
}
