/*
 * Stand-in for iText's Image, written on Apache PDFBox (iText is not used here): a JPEG drawn at a
 * fixed position, scaled to fit a box.
 */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class Image {

    private final ImageData data;
    private float fitWidth, fitHeight, left, bottom;

    public Image(ImageData data) {
        this.data = data;
    }

    /**
     * Scales the image to fit the box, keeping its aspect ratio.
     */
    public void scaleToFit(float width, float height) {
        fitWidth = width;
        fitHeight = height;
    }

    public void setFixedPosition(float left, float bottom) {
        this.left = left;
        this.bottom = bottom;
    }

    /**
     * Embeds the JPEG as it is and draws it on the page at its position and scaled size.
     */
    public void drawOn(PDDocument document, PDPage page) throws IOException {
        PDImageXObject image = JPEGFactory.createFromByteArray(document, data.bytes());
        float scale = Math.min(fitWidth / image.getWidth(), fitHeight / image.getHeight());
        try (PDPageContentStream content = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true)) {
            content.drawImage(image, left, bottom, image.getWidth() * scale, image.getHeight() * scale);
        }
    }
}
