package com.itextpdf.signatures.validation.v1.report;

/**
 * Status of one validation report item.
 */
public enum ReportItemStatus {
    INFO, INDETERMINATE, INVALID
}
