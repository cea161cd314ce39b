/*
 * Stand-in for iText's Document, written on Apache PDFBox (iText is not used here): lays images
 * out on the pages of a PdfDocument.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Image;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPage;

public class Document {

    private final PdfDocument pdfDocument;
    private PDPage page;

    public Document(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    public void add(AreaBreak areaBreak) {
        page = pdfDocument.addNewPage();
    }

    /**
     * Draws the image on the current page, starting the first page when there is none yet.
     */
    public void add(Image image) throws IOException {
        if (page == null) {
            page = pdfDocument.addNewPage();
        }
        image.drawOn(pdfDocument.getPdDocument(), page);
    }

    /**
     * Writes the file.
     */
    public void close() throws IOException {
        pdfDocument.close();
    }
}
