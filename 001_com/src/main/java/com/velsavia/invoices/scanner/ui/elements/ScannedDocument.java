package com.velsavia.invoices.scanner.ui.elements;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Image;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Klasės paskirtis - Objektas, skirtas saugoti apie nuskenuotą dokumentą jos sudedamąsias dalis
 */
@Getter
@NoArgsConstructor
public class ScannedDocument
{
    public static final PageSize DEFAULT_PDF_PAGE_SIZE = PageSize.A4;
    private final List<ScannedPage> pages = new ArrayList<>();

    /**
     * Metodas, skirtas įdėti nuskenuoto puslapio objektą į nuskenuotų puslapių sąrašą
     * <p>
     *
     * @param page Nuskenuoto puslapio objektas
     */
    public void addPage(ScannedPage page)
    {
        pages.add(page);
    }

    /**
     * Metodas, skirtas nuskenuotų puslapių konvertavimui į PDF formatą
     * <p>
     *
     * @param outputPdfPath Kelias, kuriame yra sukuriamas PDF failas
     * @param quality       Nuskenuotų puslapių kokybė
     */
    public void convertToPdf(String outputPdfPath, float quality) throws IOException
    {
        PdfWriter pdfWriter = new PdfWriter(outputPdfPath);
        PdfDocument pdfDoc = new PdfDocument(pdfWriter);
        Document document = new Document(pdfDoc);

        int pagesCount = 0;

        // Pages are written to the PDF in the order they were added.
        for (ScannedPage page : pages)
        {
            BufferedImage image = page.getImage();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Create a new BufferedImage and copy the content of the original image
            BufferedImage compressedImage = new BufferedImage(image.getWidth(), image.getHeight(),
                                                              BufferedImage.TYPE_INT_RGB);
            // Drawing onto a TYPE_INT_RGB copy drops any alpha channel, which the JPEG writer
            // cannot encode.
            Graphics2D graphics = compressedImage.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();

            // Compress and write the image
            ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("jpg").next();
            ImageWriteParam writeParam = imageWriter.getDefaultWriteParam();
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionQuality(quality); // Adjust the quality level (0.0 to 1.0)
            ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(outputStream);
            imageWriter.setOutput(imageOutputStream);
            imageWriter.write(null, new IIOImage(compressedImage, null, null), writeParam);
            imageWriter.dispose();
            // Closing flushes the JPEG into the buffer and releases the image cache
            imageOutputStream.close();

            byte[] imageInBytes = outputStream.toByteArray();

            ImageData imageData = ImageDataFactory.create(imageInBytes);
            Image pdfImage = new Image(imageData);

            PageSize pageSize;

            // Landscape images (width greater than height) get a rotated A4 page, and square or
            // portrait images get an upright one. The default is set before the image is added, so
            // the next page created uses it.
            if (image.getWidth() > image.getHeight())
            {
                pdfDoc.setDefaultPageSize(DEFAULT_PDF_PAGE_SIZE.rotate());
                pageSize = DEFAULT_PDF_PAGE_SIZE.rotate();
            } else
            {
                pdfDoc.setDefaultPageSize(DEFAULT_PDF_PAGE_SIZE);
                pageSize = DEFAULT_PDF_PAGE_SIZE;
            }

            // Scaling keeps the aspect ratio. For example, a 2480x3508 image on 595x842 A4 scales
            // by about 0.24 to roughly 595x842.
            pdfImage.scaleToFit(pageSize.getWidth(), pageSize.getHeight());
            // Anchors the image at the bottom-left corner, so page margins do not apply.
            pdfImage.setFixedPosition(0, 0);

            // Add area break for each new page
            if (pagesCount > 0)
            {
                document.add(new AreaBreak());
            }

            document.add(pdfImage);

            pagesCount++;
        }

        // Closing the Document also closes the PdfDocument and its writer, which finishes the
        // file.
        document.close();
    }

    /**
     * Klasės paskirtis - Objektas, saugantis nuskenuotą puslapį, jo miniatiūrą ir pažymėjimo būseną
     */
    public static class ScannedPage
    {
        @Getter
        private BufferedImage image;
        @Getter
        private ImageIcon thumbnail;
        @Getter
        @Setter
        private boolean selected;

        /**
         * The thumbnail is built here and rebuilt after each rotate, so it always matches the
         * current image.
         */
        public ScannedPage(BufferedImage image, boolean selected)
        {
            this.image = image;
            this.selected = selected;
            makeThumbnail();
        }

        /**
         * Metodas, skirtas paveikslo apsukimui
         * <p>
         *
         */
        public void rotate()
        {
            // This is a 90 degree clockwise turn in Java's y-down coordinates. The translations
            // keep the result inside the new bounds, so a 100x200 image becomes 200x100.
            AffineTransform transform = new AffineTransform();
            transform.translate(image.getHeight() / 2.0, image.getWidth() / 2.0);
            transform.rotate(Math.toRadians(90));
            transform.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);

            AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);

            image = op.filter(image, null);

            makeThumbnail();
        }

        /**
         * Metodas, skirtas etiketės paveikslo sukūrimui
         * <p>
         *
         */
        private void makeThumbnail()
        {
            int width = image.getWidth();
            int height = image.getHeight();

            // Calculate the proportional height for the target width
            int targetWidth = 400;
            // For example, 2000x3000 gives a 400x600 thumbnail. Very wide images, such as 1000x2,
            // round to a height of 0, and the BufferedImage constructor then throws
            // IllegalArgumentException.
            int targetHeight = (int) ((targetWidth / (double) width) * height);

            java.awt.Image resizedImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);

            resizedImage.getGraphics().drawImage(image, 0, 0, targetWidth, targetHeight, null);

            thumbnail = new ImageIcon(resizedImage);
        }
    }
}
