package com.itextpdf.signatures.validation.v1.report;

import java.security.cert.X509Certificate;

/**
 * The extension of {@link ReportItem} specifically designed for
 * certificate validation needs, adding certificate.
 */
public class CertificateReportItem extends ReportItem {
    /**
     * The reference is kept exactly as passed in; no null check or copy is made.
     */
    private final X509Certificate certificate;

    /**
     * Create new instance of {@link CertificateReportItem}.
     * Calls {@link CertificateReportItem#CertificateReportItem(X509Certificate, String, String, Exception, ReportItemStatus)} with null-exception parameter.
     * See its documentation for details.
     *
     * @param certificate  {@link X509Certificate} that is being checked
     * @param checkName    specifies which check is being performed
     * @param message      message associated with current report item
     * @param status       status of the certificate that currently being checked
     */
    public CertificateReportItem(X509Certificate certificate, String checkName, String message,
                                 ReportItemStatus status) {
        // Delegates with a null exception, so items built this way carry no exception.
        this(certificate, checkName, message, null, status);
    }

    /**
     * Create new instance of {@link CertificateReportItem}.
     *
     * @param certificate  {@link X509Certificate} that is being checked
     * @param checkName    specifies which check is being performed
     * @param message      message associated with current report item
     * @param exception    exception associated with current report item
     * @param status       status of the certificate that currently being checked
     */
    public CertificateReportItem(X509Certificate certificate, String checkName, String message, Exception exception,
                                 ReportItemStatus status) {
        // The base class holds the check name, message, exception and status; only the certificate
        // is added here.
        super(checkName, message, exception, status);
        this.certificate = certificate;
    }

    /**
     * Gets the certificate instance associated with current report item.
     *
     * @return the certificate instance
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        return "\nCertificateReportItem{" +
                "baseclass=" + super.toString() +
                "\ncertificate=" + certificate.getSubjectX500Principal() +
                '}';
    }
}
