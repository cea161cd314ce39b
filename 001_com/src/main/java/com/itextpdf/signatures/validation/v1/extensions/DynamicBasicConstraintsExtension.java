package com.itextpdf.signatures.validation.v1.extensions;

import com.itextpdf.bouncycastleconnector.BouncyCastleFactoryCreator;
import com.itextpdf.commons.bouncycastle.IBouncyCastleFactory;
import com.itextpdf.signatures.CertificateUtil;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Basic constraints certificate extension which is
 * used for checking whether the certificate
 * is a Certificate Authority (CA) or not. It also
 * checks the dynamically valid max path length.
 */
public class DynamicBasicConstraintsExtension
        extends DynamicCertificateExtension {

    private static final IBouncyCastleFactory FACTORY = BouncyCastleFactoryCreator.getFactory();

    /**
     * Creates a new instance of {@code DynamicBasicConstraintsExtension}
     * which is used to specify that the certificate should be
     * a CA certificate with a dynamic path length.
     */
    public DynamicBasicConstraintsExtension() {
        // Only the CA flag is fixed here. The required path length comes from the chain size when
        // the check runs.
        super("2.5.29.19",
                FACTORY.createBasicConstraints(true).toASN1Primitive());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean existsInCertificate(X509Certificate certificate) {
        try {
            if (CertificateUtil.getExtensionValue(certificate, "2.5.29.19") == null) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        // The allowed depth must cover the chain size known at check time. For example, a size of
        // 2 needs pathLen 2 or more.
        return certificate.getBasicConstraints() >= getCertificateChainSize();
    }
}
