/*
 * Stand-in for a TWAIN source, the scanner (these machines have none): each scan is an A4 page at
 * the resolution set, grey for GRAYSCALE, showing the image file named by the environment
 * variable SCANNER_PAGE drawn to fit onto a white page, or a white page when it is unset.
 */
package free.lucifer.jtwain.scan;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.sane.ScanImage;

public class Source {

    public enum ColorMode {
        COLOR, GRAYSCALE
    }

    private final String name;
    private int dpi = 300;
    private ColorMode color = ColorMode.COLOR;

    Source(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setColor(ColorMode color) {
        this.color = color;
    }

    /**
     * Writes the page as a PNG to a new temporary file.
     */
    public List<File> scan() throws IOException {
        BufferedImage page = ScanImage.page(210, 297, dpi,
                color == ColorMode.GRAYSCALE ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
        File file = File.createTempFile("twain", ".png");
        file.deleteOnExit();
        ImageIO.write(page, "png", file);
        return List.of(file);
    }
}
