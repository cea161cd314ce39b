package com.velsavia.invoices.scanner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JList;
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
