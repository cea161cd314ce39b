/*
 * Stand-in for a TWAIN source, the scanner (these machines have none): each scan is an A4 page at
 * the resolution set, grey for GRAYSCALE, showing the image file named by the environment
 * variable SCANNER_PAGE drawn to fit onto a white page, or a white page when it is unset.
 */
package free.lucifer.jtwain.scan;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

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
        BufferedImage page = new BufferedImage((int) Math.round(210 / 25.4 * dpi), (int) Math.round(297 / 25.4 * dpi),
                color == ColorMode.GRAYSCALE ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = page.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, page.getWidth(), page.getHeight());
        String pagePath = System.getenv("SCANNER_PAGE");
        if (pagePath != null) {
            BufferedImage image = ImageIO.read(new File(pagePath));
            if (image == null) {
                throw new IOException("Image illisible : " + pagePath);
            }
            double scale = Math.min((double) page.getWidth() / image.getWidth(), (double) page.getHeight() / image.getHeight());
            graphics.drawImage(image, 0, 0, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), null);
        }
        graphics.dispose();
        File file = File.createTempFile("twain", ".png");
        file.deleteOnExit();
        ImageIO.write(page, "png", file);
        return List.of(file);
    }
}
