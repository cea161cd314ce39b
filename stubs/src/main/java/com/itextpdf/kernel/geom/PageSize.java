/*
 * Stand-in for iText's PageSize, written on Apache PDFBox (iText is not used here): a page size
 * in points.
 */
package com.itextpdf.kernel.geom;

public record PageSize(float width, float height) {

    public static final PageSize A4 = new PageSize(595, 842);

    /**
     * Gives the same size turned a quarter, width and height swapped.
     */
    public PageSize rotate() {
        return new PageSize(height, width);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
