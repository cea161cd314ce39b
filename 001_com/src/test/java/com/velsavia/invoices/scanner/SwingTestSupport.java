package com.velsavia.invoices.scanner;

import com.velsavia.invoices.scanner.ui.elements.ListItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Finds and drives the program's components as a user would, on the event thread.
 */
public final class SwingTestSupport {

    public static final Path CONFIG_DIR = Paths.get(System.getProperty("user.home"), ".local", "share", "314_SOFTWARE", "invoices-scanner");

    private SwingTestSupport() {
    }

    /**
     * Writes the program's configuration file, as the options dialog would.
     */
    public static void configure(Path workdir, boolean qualificationMode, int imageQuality) throws IOException {
        Files.createDirectories(CONFIG_DIR);
        Properties properties = new Properties();
        properties.setProperty("workdir", workdir.toString());
        properties.setProperty("qualificationMode", String.valueOf(qualificationMode));
        properties.setProperty("imageQuality", String.valueOf(imageQuality));
        try (OutputStream out = Files.newOutputStream(CONFIG_DIR.resolve("config.properties"))) {
            properties.store(out, null);
        }
    }

    /**
     * Gives the scanimage stand-in, for the tests, the devices it ships with.
     */
    public static void resetScannerDevices() throws IOException {
        Files.copy(Paths.get("stubs/bin/scanimage-devices.txt"), Paths.get(System.getenv("SCANIMAGE_DEVICES")), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The combo box whose items hold keys of this type.
     */
    @SuppressWarnings("unchecked")
    public static JComboBox<ListItem> comboBox(Container root, Class<?> keyType) {
        return find(root, JComboBox.class, box -> box.getItemCount() > 0 && keyType.isInstance(((ListItem) box.getItemAt(0)).key()));
    }

    public static boolean hasColour(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y += 3) {
            for (int x = 0; x < image.getWidth(); x += 3) {
                Color pixel = new Color(image.getRGB(x, y));
                if (pixel.getRed() != pixel.getGreen() || pixel.getGreen() != pixel.getBlue()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container container) {
                T found = find(container, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the button showing this text, and waits for what the click does on the event thread.
     */
    public static void click(Container root, String text) throws Exception {
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        onEventThread(button::doClick);
    }

    /**
     * Clicks the button showing this text without waiting, for a click that opens a modal window.
     */
    public static void clickLater(Container root, String text) {
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Waits up to ten seconds for a shown window of this type that passes the test.
     */
    public static <T extends Window> T awaitWindow(Class<T> type, Predicate<T> test) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && type.isInstance(window) && test.test(type.cast(window))) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * The icon of the page shown beside the list.
     */
    public static Icon displayed(Container root) {
        return find(root, JLabel.class, label -> label.getParent() instanceof JViewport).getIcon();
    }

    @SuppressWarnings("unchecked")
    public static JList<Object> pageList(Container root) {
        return find(root, JList.class, list -> true);
    }

    public static void onEventThread(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    public static void disposeAll() throws Exception {
        onEventThread(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }
}
