package com.itextpdf.signatures.validation.v1.extensions;

import com.itextpdf.bouncycastleconnector.BouncyCastleFactoryCreator;
import com.itextpdf.commons.bouncycastle.IBouncyCastleFactory;
import com.itextpdf.signatures.CertificateUtil;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Basic constraints certificate extension which is
 * used for checking whether the certificate
 * is a Certificate Authority (CA) with particular
 * max path length or not.
 */
@Deprecated
public class BasicConstraintsExtension extends CertificateExtension {

    private static final IBouncyCastleFactory FACTORY = BouncyCastleFactoryCreator.getFactory();

    private final int pathLength;

    /**
     * Creates a new instance of {@code BasicConstraintsExtension} with only CA flag specified.
     *
     * @param ca should be {@code true} if the checked certificate
     * should be a CA certificate, {@code false} otherwise.
     */
    public BasicConstraintsExtension(boolean ca) {
        super("2.5.29.19",
                FACTORY.createBasicConstraints(ca).toASN1Primitive());
        if (ca) {
            // Matches only CA certificates with no path length limit, because
            // getBasicConstraints() reports that case as Integer.MAX_VALUE.
            pathLength = Integer.MAX_VALUE;
        } else {
            // -1 mirrors getBasicConstraints() for a non-CA certificate and selects the "< 0"
            // branch below.
            pathLength = -1;
        }
    }

    /**
     * Creates a new instance of {@code BasicConstraintsExtension} with specified max path length.
     *
     * @param pathLength specifies max path length for CA certificate.
     *                   Any value less than zero means that the
     *                   certificate is not a CA at all
     */
    public BasicConstraintsExtension(int pathLength) {
        super("2.5.29.19",
                FACTORY.createBasicConstraints(pathLength).toASN1Primitive());
        // A negative value keeps its meaning of "not a CA" in existsInCertificate.
        this.pathLength = pathLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean existsInCertificate(X509Certificate certificate) {
        try {
            // If the extension is absent or cannot be read, it counts as not present rather than
            // failing validation.
            if (CertificateUtil.getExtensionValue(certificate, "2.5.29.19") == null) {
                return false;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        // case when the certificate is a CA certificate
        if (pathLength >= 0) {
            // The certificate must allow at least the required depth. For example, a required 2
            // accepts pathLen 3 but rejects pathLen 1.
            return certificate.getBasicConstraints() >= pathLength;
            // case when the certificate is not a CA certificate
        } else {
            return certificate.getBasicConstraints() < 0;
        }
    }
}
