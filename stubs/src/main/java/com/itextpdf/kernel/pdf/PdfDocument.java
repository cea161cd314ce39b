/*
 * Stand-in for iText's PdfDocument, written on Apache PDFBox (iText is not used here): a PDFBox
 * document whose new pages take the default page size.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfDocument {

    private final PDDocument document = new PDDocument();
    private final PdfWriter writer;
    private PageSize defaultPageSize = PageSize.A4;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public void setDefaultPageSize(PageSize pageSize) {
        defaultPageSize = pageSize;
    }

    public PDDocument getPdDocument() {
        return document;
    }

    /**
     * Adds a page of the default page size as it is now.
     */
    public PDPage addNewPage() {
        PDPage page = new PDPage(new PDRectangle(defaultPageSize.getWidth(), defaultPageSize.getHeight()));
        document.addPage(page);
        return page;
    }

    /**
     * Writes the document to the writer's file and closes both.
     */
    public void close() throws IOException {
        try (writer; document) {
            document.save(writer);
        }
    }
}
