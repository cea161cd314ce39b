/*
 * Stand-in for iText's PdfWriter, written on Apache PDFBox (iText is not used here): the file the
 * document is saved to.
 */
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PdfWriter extends FileOutputStream {

    public PdfWriter(String path) throws FileNotFoundException {
        super(path);
    }
}
