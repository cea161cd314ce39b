/*
 * Stand-in for SANE's scanimage command and its scanner (these machines have none), with only
 * what the program calls: "-f FORMAT" lists the devices, "--help -d BACKEND" prints a device's
 * resolution, mode and source options, and a scan writes a PNG page to standard output, 215.9 mm
 * wide and "-y" mm high: the image file named by $SCANNER_PAGE drawn to fit onto a white page, or
 * a white page. The devices come from the file named by $SCANIMAGE_DEVICES; one marked "busy"
 * fails to open, as a scanner in use does. stubs/bin/scanimage
 * runs this file as a single-file program; the TWAIN stand-in draws its pages with page().
 */
package stubs.sane;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ScanImage {

    record Device(String name, String model, String type, String resolutions, String modes, String sources, boolean busy) {

        boolean offersResolution(int dpi) {
            if (resolutions.contains("..")) {
                String[] range = resolutions.split("/")[0].split("\\.\\.");
                return dpi >= Integer.parseInt(range[0]) && dpi <= Integer.parseInt(range[1]);
            }
            return List.of(resolutions.split("\\|")).contains(String.valueOf(dpi));
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--help")) {
                options.put("--help", "");
            } else if (i + 1 < args.length) {
                options.put(args[i], args[++i]);
            }
        }
        List<Device> devices = Files.readAllLines(Path.of(System.getenv("SCANIMAGE_DEVICES"))).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split(";"))
                .map(c -> new Device(c[0], c[1], c[2], c[3], c[4], c[5], c.length > 6 && c[6].equals("busy")))
                .toList();
        if (options.containsKey("-f")) {
            for (Device device : devices) {
                System.out.print(options.get("-f").replace("%d", device.name()).replace("%m", device.model())
                        .replace("%t", device.type()).replace("%n", "\n"));
            }
        } else if (options.containsKey("--help")) {
            Device device = devices.stream().filter(d -> d.name().startsWith(options.get("-d") + ":")).findFirst()
                    .orElseGet(() -> fail("open of device " + options.get("-d") + " failed: Invalid argument"));
            if (device.busy()) {
                fail("open of device " + options.get("-d") + " failed: Device busy");
            }
            String[] resolutions = device.resolutions().split("/");
            System.out.println("Options specific to device `" + device.name() + "':");
            System.out.println("    --resolution " + resolutions[0] + "dpi"
                    + (resolutions.length > 1 ? " (in steps of " + resolutions[1] + ")" : "") + " [300]");
            System.out.println("    --mode " + device.modes() + " [" + device.modes().split("\\|")[0] + "]");
            System.out.println("    --source " + device.sources() + " [" + device.sources().split("\\|")[0] + "]");
        } else {
            scan(devices, options);
        }
    }

    private static void scan(List<Device> devices, Map<String, String> options) throws IOException {
        Device device = devices.stream().filter(d -> d.name().equals(options.get("-d"))).findFirst()
                .orElseGet(() -> fail("open of device " + options.get("-d") + " failed: Invalid argument"));
        int dpi = Integer.parseInt(options.getOrDefault("--resolution", "300"));
        String mode = options.getOrDefault("--mode", device.modes().split("\\|")[0]);
        String source = options.getOrDefault("--source", device.sources().split("\\|")[0]);
        if (!device.offersResolution(dpi)) {
            fail("setting of option --resolution failed (Invalid argument)");
        }
        if (!List.of(device.modes().split("\\|")).contains(mode)) {
            fail("setting of option --mode failed (Invalid argument)");
        }
        if (!List.of(device.sources().split("\\|")).contains(source)) {
            fail("setting of option --source failed (Invalid argument)");
        }
        double height = Double.parseDouble(options.getOrDefault("-y", "297"));
        BufferedImage page = page(215.9, height, dpi, switch (mode) {
            case "Gray" -> BufferedImage.TYPE_BYTE_GRAY;
            case "Lineart" -> BufferedImage.TYPE_BYTE_BINARY;
            default -> BufferedImage.TYPE_INT_RGB;
        });
        ImageIO.write(page, "png", System.out);
        System.out.flush();
    }

    /**
     * A page of this size in millimetres at this resolution: the image file named by
     * $SCANNER_PAGE drawn to fit onto a white page, or a white page when it is unset.
     */
    public static BufferedImage page(double widthMm, double heightMm, int dpi, int imageType) throws IOException {
        BufferedImage page = new BufferedImage((int) Math.round(widthMm / 25.4 * dpi), (int) Math.round(heightMm / 25.4 * dpi), imageType);
        Graphics2D graphics = page.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, page.getWidth(), page.getHeight());
        String pagePath = System.getenv("SCANNER_PAGE");
        if (pagePath != null) {
            BufferedImage image = ImageIO.read(new File(pagePath));
            if (image == null) {
                throw new IOException("cannot read " + pagePath);
            }
            double scale = Math.min((double) page.getWidth() / image.getWidth(), (double) page.getHeight() / image.getHeight());
            graphics.drawImage(image, 0, 0, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), null);
        }
        graphics.dispose();
        return page;
    }

    private static <T> T fail(String reason) {
        System.err.println("scanimage: " + reason);
        System.exit(1);
        return null;
    }
}
