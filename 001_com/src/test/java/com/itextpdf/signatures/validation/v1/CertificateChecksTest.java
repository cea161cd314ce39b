/*
 * Builds self-signed EC certificates that carry chosen basic constraints, or none at all, and
 * checks which of them the basic-constraints matchers accept. It then checks that a certificate
 * report item's text names the check, the message, the status and the certificate's subject. One
 * key pair signs every certificate, so the certificates differ only in their basic constraints
 * extension.
 */
package com.itextpdf.signatures.validation.v1;

import com.itextpdf.signatures.validation.v1.extensions.BasicConstraintsExtension;
import com.itextpdf.signatures.validation.v1.extensions.DynamicBasicConstraintsExtension;
import com.itextpdf.signatures.validation.v1.report.CertificateReportItem;
import com.itextpdf.signatures.validation.v1.report.ReportItemStatus;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CertificateChecksTest {

    /**
     * Set once by makeKeys before any test runs; certificate() reads it, so it must not be called
     * earlier.
     */
    private static KeyPair keys;

    @BeforeAll
    static void makeKeys() throws Exception {
        keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
    }

    /**
     * A self-signed certificate carrying the given basic constraints, or none when null.
     */
    private static X509Certificate certificate(BasicConstraints constraints) throws Exception {
        X500Name subject = new X500Name("CN=Test CA");
        // Subject and issuer are the same name, so the certificate is self-signed; the serial is
        // always 1 and validity runs from now for one day (86,400,000 ms = 24 h).
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86_400_000L), subject, keys.getPublic());
        if (constraints != null) {
            // The extension is marked critical. With null nothing is added, which gives the "none"
            // certificate that every matcher here is expected to reject.
            builder.addExtension(Extension.basicConstraints, true, constraints);
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
    }

    @Test
    void basicConstraintsAcceptFittingCertificatesOnly() throws Exception {
        // In BouncyCastle, BasicConstraints(true) is a CA with no path length limit,
        // BasicConstraints(n) a CA limited to path length n, and BasicConstraints(false) an end
        // entity.
        X509Certificate caUnlimited = certificate(new BasicConstraints(true));
        X509Certificate caPath1 = certificate(new BasicConstraints(1));
        X509Certificate caPath3 = certificate(new BasicConstraints(3));
        X509Certificate endEntity = certificate(new BasicConstraints(false));
        X509Certificate none = certificate(null);

        // A CA matcher built without a length is expected to accept only the unlimited CA, and not
        // a CA limited to 3.
        BasicConstraintsExtension ca = new BasicConstraintsExtension(true);
        assertTrue(ca.existsInCertificate(caUnlimited));
        assertFalse(ca.existsInCertificate(caPath3));
        assertFalse(ca.existsInCertificate(none));

        // As asserted, a matcher built with 2 accepts a certificate limited to 3 but rejects one
        // limited to 1.
        BasicConstraintsExtension path2 = new BasicConstraintsExtension(2);
        assertTrue(path2.existsInCertificate(caPath3));
        assertFalse(path2.existsInCertificate(caPath1));
        assertFalse(path2.existsInCertificate(none));

        BasicConstraintsExtension notCa = new BasicConstraintsExtension(false);
        assertTrue(notCa.existsInCertificate(endEntity));
        assertFalse(notCa.existsInCertificate(caUnlimited));
        assertFalse(notCa.existsInCertificate(none));

        // The dynamic matcher gets its requirement from the chain size set afterwards; with size 2
        // the test expects the same outcomes as path2 above.
        DynamicBasicConstraintsExtension dynamic = new DynamicBasicConstraintsExtension();
        dynamic.withCertificateChainSize(2);
        assertTrue(dynamic.existsInCertificate(caPath3));
        assertFalse(dynamic.existsInCertificate(caPath1));
        assertFalse(dynamic.existsInCertificate(none));
    }

    @Test
    void reportItemNamesCheckAndSubject() throws Exception {
        X509Certificate certificate = certificate(new BasicConstraints(true));
        // The certificate comes before the check name, message and status. The resulting text must
        // contain each of them, with the subject in the form X500Principal.toString gives.
        String text = new CertificateReportItem(certificate, "Basic constraints check", "Not a CA",
                ReportItemStatus.INVALID).toString();
        assertTrue(text.contains("Basic constraints check"), text);
        assertTrue(text.contains("Not a CA"), text);
        assertTrue(text.contains("INVALID"), text);
        assertTrue(text.contains(certificate.getSubjectX500Principal().toString()), text);
    }
}
