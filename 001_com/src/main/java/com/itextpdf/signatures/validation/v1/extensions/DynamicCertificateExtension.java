package com.itextpdf.signatures.validation.v1.extensions;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Certificate extension whose check also depends on the size of the certificate chain, known
 * only when the check runs.
 */
public class DynamicCertificateExtension extends CertificateExtension {

    private int certificateChainSize;

    /**
     * Creates a new instance of {@code DynamicCertificateExtension}.
     *
     * @param extensionOid   the OID of the extension
     * @param extensionValue the value the extension is expected to hold
     */
    public DynamicCertificateExtension(String extensionOid, ASN1Primitive extensionValue) {
        super(extensionOid, extensionValue);
    }

    /**
     * Sets the size of the certificate chain being checked.
     *
     * @param certificateChainSize the chain size
     * @return this extension
     */
    public DynamicCertificateExtension withCertificateChainSize(int certificateChainSize) {
        this.certificateChainSize = certificateChainSize;
        return this;
    }

    public int getCertificateChainSize() {
        return certificateChainSize;
    }
}
