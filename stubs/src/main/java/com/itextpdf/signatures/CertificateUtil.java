/*
 * Stand-in for iText's CertificateUtil, on Bouncy Castle (iText is not used here).
 */
package com.itextpdf.signatures;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public final class CertificateUtil {

    private CertificateUtil() {
    }

    /**
     * Gives the parsed value of the certificate's extension, or null when it has none.
     */
    public static ASN1Primitive getExtensionValue(X509Certificate certificate, String oid) throws IOException {
        byte[] encoded = certificate.getExtensionValue(oid);
        if (encoded == null) {
            return null;
        }
        return ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(encoded).getOctets());
    }
}
