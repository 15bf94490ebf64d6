package ru.zalnera.cashregister.commons.utils.crypto;

/**
 * The till's key pair as made at registration: the self-signed certificate in PEM (sent to the
 * back office and kept as the public key) and the private key as Base64 of its PKCS#8 encoding.
 */
public class CertResult {

    private final String certificate;
    private final String privateKey;

    public CertResult(String certificate, String privateKey) {
        this.certificate = certificate;
        this.privateKey = privateKey;
    }

    public String getCertificate() {
        return certificate;
    }

    /**
     * CryptoUtils.sign decodes this string, so changing its encoding breaks signing at login.
     */
    public String getPrivateKey() {
        return privateKey;
    }
}
