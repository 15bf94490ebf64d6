package ru.zalnera.cashregister.commons.utils.crypto;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CryptoUtilsTest {

    /**
     * The back office keeps the certificate sent at registration and checks each sync login's
     * signature of the session id with its key; a signature of another session must not pass.
     */
    @Test
    void theLoginSignatureVerifiesWithTheRegistrationCertificateOnlyForItsSession() throws Exception {
        CertResult cert = CryptoUtils.generate("Атол", "30Ф", "00106712345678");
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert.getCertificate().getBytes(StandardCharsets.US_ASCII)));
        certificate.checkValidity();
        certificate.verify(certificate.getPublicKey());
        assertTrue(certificate.getSubjectX500Principal().getName().contains("CN=00106712345678"));

        UUID session = UUID.randomUUID();
        byte[] signature = Base64.getDecoder().decode(CryptoUtils.sign(cert.getPrivateKey(), session));

        assertTrue(verifies(certificate, session, signature));
        assertFalse(verifies(certificate, UUID.randomUUID(), signature));
    }

    private static boolean verifies(X509Certificate certificate, UUID session, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(ByteBuffer.allocate(16)
                .putLong(session.getMostSignificantBits())
                .putLong(session.getLeastSignificantBits())
                .array());
        return verifier.verify(signature);
    }
}
