package ru.zalnera.cashregister.commons.utils.crypto;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import static org.junit.jupiter.api.Assertions.assertTrue;

class CryptoUtilsTest {

    /**
     * FirstRunTest registers and signs in through the stand-in, which checks the certificate's own
     * signature and the login signature but not its dates, and the "Без кассы" register has no
     * serial number; so only here are a wrong validity or a serial number missing from CN seen.
     */
    @Test
    void theCertificateIsValidNowAndNamesTheSerialNumberWhichFirstRunCannotSee() throws Exception {
        CertResult cert = CryptoUtils.generate("Атол", "30Ф", "00106712345678");
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert.getCertificate().getBytes(StandardCharsets.US_ASCII)));
        // Throws if the current time is before notBefore or after notAfter.
        certificate.checkValidity();
        // getName gives the RFC 2253 form; contains tolerates the other name parts around CN.
        assertTrue(certificate.getSubjectX500Principal().getName().contains("CN=00106712345678"));
    }
}
