/*
 * Checks the options dialog. With no configuration files it shows the home folder, quality 70 and
 * qualification off. Enregistrer writes the configuration, and the obligataires list only while
 * qualification is on. Annuler leaves the configuration file byte for byte. A second test checks
 * that the main window shows its date and document type fields only once qualification mode has
 * been saved.
 */
package com.velsavia.invoices.scanner.ui.dialogs;

import com.velsavia.invoices.scanner.SwingTestSupport;
import com.velsavia.invoices.scanner.ui.MainFrame;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.velsavia.invoices.scanner.SwingTestSupport.CONFIG_DIR;
import static com.velsavia.invoices.scanner.SwingTestSupport.click;
import static com.velsavia.invoices.scanner.SwingTestSupport.find;
import static com.velsavia.invoices.scanner.SwingTestSupport.onEventThread;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigEditorDialogTest {

    private static final Path CONFIG = CONFIG_DIR.resolve("config.properties");
    private static final Path OBLIGATAIRES = CONFIG_DIR.resolve("obligataires.txt");

    @AfterEach
    void closeWindows() throws Exception {
        SwingTestSupport.disposeAll();
    }

    private static Properties saved() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(CONFIG)) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    void optionsShowTheDefaultsAndSaveOnlyWhatIsAsked() throws Exception {
        // Both files are deleted so the dialog can only show its defaults.
        Files.deleteIfExists(CONFIG);
        Files.deleteIfExists(OBLIGATAIRES);
        ConfigEditorDialog dialog = new ConfigEditorDialog(null);
        assertEquals(System.getProperty("user.home"), find(dialog, JTextField.class, field -> true).getText());
        assertEquals(70, find(dialog, JSlider.class, slider -> true).getValue());
        JCheckBox qualification = find(dialog, JCheckBox.class, box -> true);
        assertFalse(qualification.isSelected());
        onEventThread(() -> {
            qualification.doClick();
            // Expected to be saved as ABC and DUPONT: each line trimmed and upper-cased, the blank
            // line dropped, and the names sorted.
            find(dialog, JTextArea.class, area -> true).setText(" dupont\n\nAbc ");
        });
        click(dialog, "Enregistrer");
        assertEquals("true", saved().getProperty("qualificationMode"));
        assertEquals(List.of("ABC", "DUPONT"), Files.readAllLines(OBLIGATAIRES));

        ConfigEditorDialog turnedOff = new ConfigEditorDialog(null);
        onEventThread(() -> {
            // The previous save left qualification on, so this click turns it off.
            find(turnedOff, JCheckBox.class, box -> true).doClick();
            find(turnedOff, JTextArea.class, area -> true).setText("MARTIN");
        });
        click(turnedOff, "Enregistrer");
        assertEquals("false", saved().getProperty("qualificationMode"));
        // With qualification off the typed list is not saved, so the file still holds ABC and
        // DUPONT.
        assertEquals(List.of("ABC", "DUPONT"), Files.readAllLines(OBLIGATAIRES));

        // Snapshot of the file before changes that are then cancelled.
        byte[] before = Files.readAllBytes(CONFIG);
        ConfigEditorDialog cancelled = new ConfigEditorDialog(null);
        onEventThread(() -> {
            find(cancelled, JSlider.class, slider -> true).setValue(20);
            find(cancelled, JCheckBox.class, box -> true).doClick();
        });
        click(cancelled, "Annuler");
        assertArrayEquals(before, Files.readAllBytes(CONFIG));
    }

    @Test
    void theWindowFollowsTheSavedMode(@TempDir Path workdir) throws Exception {
        SwingTestSupport.configure(workdir, false, 70);
        MainFrame frame = new MainFrame(true, false);
        JSpinner date = find(frame, JSpinner.class, spinner -> true);
        // The document type combo is the one whose first key is "facture".
        JComboBox<?> documentType = find(frame, JComboBox.class, box -> box.getItemCount() > 0 && "facture".equals(
                ((com.velsavia.invoices.scanner.ui.elements.ListItem) box.getItemAt(0)).key()));
        assertFalse(date.isVisible());
        assertFalse(documentType.isVisible());

        // clickLater is used because the options dialog is modal.
        SwingTestSupport.clickLater(frame, "les options");
        ConfigEditorDialog dialog = SwingTestSupport.awaitWindow(ConfigEditorDialog.class, shown -> true);
        onEventThread(() -> find(dialog, JCheckBox.class, box -> true).doClick());
        click(dialog, "Enregistrer");
        // An empty task on the event thread waits until the events queued by saving, such as
        // updates to the window's fields, have run.
        onEventThread(() -> { });
        assertTrue(date.isVisible());
        assertTrue(documentType.isVisible());
    }
}
