package com.itextpdf.signatures.validation.v1.report;

/**
 * One item of a validation report: which check ran, what it found, and the resulting status.
 */
public class ReportItem {

    private final String checkName;
    private final String message;
    private final Exception exception;
    private final ReportItemStatus status;

    /**
     * Create new instance of {@link ReportItem}.
     *
     * @param checkName specifies which check is being performed
     * @param message   message associated with current report item
     * @param exception exception associated with current report item, or null
     * @param status    status of the current report item
     */
    public ReportItem(String checkName, String message, Exception exception, ReportItemStatus status) {
        this.checkName = checkName;
        this.message = message;
        this.exception = exception;
        this.status = status;
    }

    @Override
    public String toString() {
        return "\nReportItem{" +
                "checkName='" + checkName + '\'' +
                ", message='" + message + '\'' +
                ", exception=" + exception +
                ", status=" + status +
                '}';
    }
}
