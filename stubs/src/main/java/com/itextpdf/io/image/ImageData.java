/*
 * Stand-in for iText's ImageData, written on Apache PDFBox (iText is not used here): holds the
 * JPEG bytes of one image.
 */
package com.itextpdf.io.image;

public record ImageData(byte[] bytes) {
}
