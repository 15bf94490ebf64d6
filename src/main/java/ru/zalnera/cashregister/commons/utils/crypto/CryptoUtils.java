package ru.zalnera.cashregister.commons.utils.crypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

/**
 * The till's own identity towards the back office. At registration it makes an RSA key pair and a
 * self-signed X.509 certificate naming the register (O = manufacturer, OU = model, CN = serial
 * number); at each sync login it signs the CR session id with the private key.
 * Formats: the certificate is PEM, the private key Base64 of PKCS#8, the signature Base64 of
 * SHA256withRSA over the 16 bytes of the session UUID (most significant half first), so the back
 * office checks it with the public key of the certificate it was given.
 */
public final class CryptoUtils {

    private static final String KEY_ALGORITHM = "RSA";
    private static final int KEY_SIZE = 2048;
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    private static final int VALIDITY_YEARS = 10;

    // DER encodings of the object identifiers used: sha256WithRSAEncryption (1.2.840.113549.1.1.11),
    // organizationName (2.5.4.10), organizationalUnitName (2.5.4.11), commonName (2.5.4.3).
    private static final byte[] SHA256_WITH_RSA = {0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B};
    private static final byte[] ORGANIZATION = {0x06, 0x03, 0x55, 0x04, 0x0A};
    private static final byte[] ORGANIZATIONAL_UNIT = {0x06, 0x03, 0x55, 0x04, 0x0B};
    private static final byte[] COMMON_NAME = {0x06, 0x03, 0x55, 0x04, 0x03};
    private static final byte[] NULL = {0x05, 0x00};

    private static final int SEQUENCE = 0x30;
    private static final int SET = 0x31;
    private static final int INTEGER = 0x02;
    private static final int BIT_STRING = 0x03;
    private static final int UTF8_STRING = 0x0C;
    private static final int UTC_TIME = 0x17;
    private static final int GENERALIZED_TIME = 0x18;

    private CryptoUtils() {
    }

    public static CertResult generate(String manufacturer, String model, String serialNumber) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        generator.initialize(KEY_SIZE);
        KeyPair keyPair = generator.generateKeyPair();

        // The same AlgorithmIdentifier goes both inside the signed part and after it, since X.509
        // requires the two to match. NULL fills the parameters that RSA expects.
        byte[] algorithm = der(SEQUENCE, SHA256_WITH_RSA, NULL);
        // This name is both issuer and subject, which makes the certificate self-signed.
        // getPublic().getEncoded() is already a DER SubjectPublicKeyInfo and goes in unchanged.
        byte[] name = der(SEQUENCE,
                attribute(ORGANIZATION, manufacturer),
                attribute(ORGANIZATIONAL_UNIT, model),
                attribute(COMMON_NAME, serialNumber));
        // The serial is a random 63-bit number plus one, so it lies in 1..2^63. toByteArray adds a
        // leading zero byte when the top bit is set, which keeps the INTEGER positive.
        ZonedDateTime notBefore = ZonedDateTime.now(ZoneOffset.UTC);
        // A version 1 certificate: serial, algorithm, issuer, validity, subject and key, no extensions.
        byte[] tbsCertificate = der(SEQUENCE,
                der(INTEGER, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray()),
                algorithm,
                name,
                der(SEQUENCE, time(notBefore), time(notBefore.plusYears(VALIDITY_YEARS))),
                name,
                keyPair.getPublic().getEncoded());

        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(keyPair.getPrivate());
        signature.update(tbsCertificate);
        // The first byte of a BIT STRING counts the unused bits of its last byte. A signature is
        // whole bytes, so this byte is 0.
        byte[] certificate = der(SEQUENCE, tbsCertificate, algorithm, der(BIT_STRING, new byte[]{0}, signature.sign()));

        // PEM wants Base64 lines of 64 characters split by newlines, which this MIME encoder
        // produces.
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(certificate)
                + "\n-----END CERTIFICATE-----\n";
        return new CertResult(pem, Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
    }

    public static String sign(String privateKey, UUID sessionId) throws GeneralSecurityException {
        // Expects the Base64 PKCS#8 string made by generate; any other text makes the decode or
        // generatePrivate throw.
        PrivateKey key = KeyFactory.getInstance(KEY_ALGORITHM)
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(key);
        // ByteBuffer is big-endian. UUID 00000000-0000-0001-0000-000000000002 therefore signs
        // seven 00 bytes and 01, then seven 00 bytes and 02.
        signature.update(ByteBuffer.allocate(16)
                .putLong(sessionId.getMostSignificantBits())
                .putLong(sessionId.getLeastSignificantBits())
                .array());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * One relative distinguished name: SET { SEQUENCE { type, UTF8String value } }. A missing
     * value is written empty.
     */
    private static byte[] attribute(byte[] type, String value) {
        byte[] text = Objects.toString(value, "").getBytes(StandardCharsets.UTF_8);
        return der(SET, der(SEQUENCE, type, der(UTF8_STRING, text)));
    }

    /**
     * UTCTime up to 2049, GeneralizedTime from 2050 on, as X.509 requires.
     */
    private static byte[] time(ZonedDateTime time) {
        boolean utc = time.getYear() < 2050;
        // Seconds are the finest unit written, so any fraction is dropped. UTCTime comes out as 13
        // characters and GeneralizedTime as 15.
        String text = time.format(DateTimeFormatter.ofPattern(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'"));
        return der(utc ? UTC_TIME : GENERALIZED_TIME, text.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * A DER element: the tag, the definite length (short form below 128, else long form) and the
     * contents, which are the given parts one after another.
     */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            contents.writeBytes(part);
        }
        int length = contents.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 128) {
            out.write(length);
        } else {
            // The long form writes the count of length bytes, then the length big-endian. For
            // example, 300 (0x012C) becomes 82 01 2C.
            int bytes = length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                // write(int) keeps only the low 8 bits, so each shift emits one byte.
                out.write(length >>> (8 * i));
            }
        }
        out.writeBytes(contents.toByteArray());
        return out.toByteArray();
    }
}
