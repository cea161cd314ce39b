package com.itextpdf.signatures.validation.v1.extensions;

import com.itextpdf.signatures.CertificateUtil;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Objects;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Certificate extension which is expected to be found in a certificate: its OID and its value.
 */
public class CertificateExtension {

    private final String extensionOid;
    private final ASN1Primitive extensionValue;

    /**
     * Creates a new instance of {@code CertificateExtension}.
     *
     * @param extensionOid   the OID of the extension
     * @param extensionValue the value the extension is expected to hold
     */
    public CertificateExtension(String extensionOid, ASN1Primitive extensionValue) {
        this.extensionOid = extensionOid;
        this.extensionValue = extensionValue;
    }

    /**
     * Checks whether the certificate carries this extension with this value.
     *
     * @param certificate the certificate to check
     * @return {@code true} if the extension is there with the expected value, {@code false} otherwise
     */
    public boolean existsInCertificate(X509Certificate certificate) {
        try {
            // An extension that cannot be read counts as absent.
            return Objects.equals(CertificateUtil.getExtensionValue(certificate, extensionOid), extensionValue);
        } catch (IOException e) {
            return false;
        }
    }
}
