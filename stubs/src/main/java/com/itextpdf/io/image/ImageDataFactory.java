/*
 * Stand-in for iText's ImageDataFactory, written on Apache PDFBox (iText is not used here).
 */
package com.itextpdf.io.image;

public final class ImageDataFactory {

    private ImageDataFactory() {
    }

    /**
     * Wraps the JPEG bytes given; they are embedded as they are.
     */
    public static ImageData create(byte[] bytes) {
        return new ImageData(bytes);
    }
}
