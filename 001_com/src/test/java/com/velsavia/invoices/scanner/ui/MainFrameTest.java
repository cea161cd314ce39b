/*
 * Drives MainFrame's page editing, the naming of saved files, image quality and the handling of
 * scan errors. Before each test it restores the device file and writes a configuration with this
 * test's folder, qualification off and quality 70. Tests that need other settings write the
 * configuration again.
 */
package com.velsavia.invoices.scanner.ui;

import com.velsavia.invoices.scanner.SwingTestSupport;
import com.velsavia.invoices.scanner.ui.elements.ListItem;
import com.velsavia.invoices.scanner.ui.elements.ScannedDocument;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.velsavia.invoices.scanner.SwingTestSupport.CONFIG_DIR;
import static com.velsavia.invoices.scanner.SwingTestSupport.awaitWindow;
import static com.velsavia.invoices.scanner.SwingTestSupport.click;
import static com.velsavia.invoices.scanner.SwingTestSupport.clickLater;
import static com.velsavia.invoices.scanner.SwingTestSupport.displayed;
import static com.velsavia.invoices.scanner.SwingTestSupport.find;
import static com.velsavia.invoices.scanner.SwingTestSupport.onEventThread;
import static com.velsavia.invoices.scanner.SwingTestSupport.pageList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainFrameTest {

    @TempDir
    Path workdir;

    @BeforeEach
    void setUp() throws Exception {
        SwingTestSupport.resetScannerDevices();
        // Every test starts from the same settings; tests that need others call configure again.
        SwingTestSupport.configure(workdir, false, 70);
    }

    @AfterEach
    void closeWindows() throws Exception {
        SwingTestSupport.disposeAll();
    }

    private static List<Object> pages(JList<Object> list) {
        // Copies the model's elements into a list, so a list taken earlier stays a snapshot to
        // compare later states against.
        return Collections.list(((javax.swing.DefaultListModel<Object>) list.getModel()).elements());
    }

    @Test
    void editingActsOnTheSelectedPageOnly() throws Exception {
        MainFrame frame = new MainFrame(true, true);
        JList<Object> list = pageList(frame);
        List<Object> before = pages(list);

        // With nothing selected each editing button must do nothing, so the list must still equal
        // the snapshot.
        onEventThread(list::clearSelection);
        for (String button : List.of("monter", "descendre", "pivoter", "la supprimer")) {
            click(frame, button);
        }
        assertEquals(before, pages(list));
        // Page 1 is 842 pixels high before turning; that size, and 595 pixels wide after, are
        // checked below on the same object.
        assertEquals(842, ((ScannedDocument.ScannedPage) before.get(1)).getImage().getHeight());

        onEventThread(() -> list.setSelectedIndex(1));
        click(frame, "monter");
        // Moving up swaps the page with the one before it, and the selection follows the page to
        // index 0.
        assertEquals(List.of(before.get(1), before.get(0), before.get(2), before.get(3)), pages(list));
        assertEquals(0, list.getSelectedIndex());
        click(frame, "descendre");
        assertEquals(before, pages(list));
        assertEquals(1, list.getSelectedIndex());

        click(frame, "pivoter");
        ScannedDocument.ScannedPage turned = (ScannedDocument.ScannedPage) before.get(1);
        // The ScannedPage taken before the turn now reports 842 × 595, so the image is replaced
        // inside the same object rather than in a new one.
        assertEquals(842, turned.getImage().getWidth());
        assertEquals(595, turned.getImage().getHeight());
        assertTrue(displayed(frame).getIconWidth() > displayed(frame).getIconHeight(), "the turned page is shown");

        click(frame, "la supprimer");
        assertEquals(List.of(before.get(0), before.get(2), before.get(3)), pages(list));
        // After deleting index 1 of four pages, the selection is expected on index 2, the last of
        // the three pages left.
        assertEquals(2, list.getSelectedIndex());
    }

    @Test
    void qualificationModeNamesTheFileByTypeDateAndObligataire() throws Exception {
        // Turns qualification mode on, which changes how saved files are named.
        SwingTestSupport.configure(workdir, true, 70);
        // As saved on Windows, with CRLF line breaks
        Files.writeString(CONFIG_DIR.resolve("obligataires.txt"), "DUPONT JEAN\r\nMARTIN\r\n");
        // The frame reads the obligataires file when it is built, so the file is written first.
        MainFrame frame = new MainFrame(false, true);
        @SuppressWarnings("unchecked")
        JComboBox<ListItem> obligataires = find(frame, JComboBox.class, box -> box.getItemCount() == 2 && "MARTIN".equals(((ListItem) box.getItemAt(1)).key()));
        JSpinner date = find(frame, JSpinner.class, spinner -> true);
        onEventThread(() -> {
            date.setValue(Date.from(LocalDate.of(2025, 3, 14).atStartOfDay(ZoneId.systemDefault()).toInstant()));
            obligataires.setSelectedIndex(0);
        });
        click(frame, "enregistre en");
        // The name is built from the type "facture", the date as yyyyMMdd and the obligataire with
        // its space turned into an underscore.
        assertTrue(Files.exists(workdir.resolve("facture20250314_DUPONT_JEAN.pdf")));

        // A second document of the same type, date and obligataire does not overwrite the first
        click(frame, "numérise");
        click(frame, "enregistre en");
        // Only the second file of the same name gets the _000002 suffix; the first has none.
        assertTrue(Files.exists(workdir.resolve("facture20250314_DUPONT_JEAN_000002.pdf")));
    }

    @Test
    void lowerImageQualityGivesASmallerPdf() throws Exception {
        MainFrame frame = new MainFrame(false, false);
        click(frame, "numérise");
        click(frame, "enregistre en");
        // Written between two saves of one frame; the second PDF is expected to use the new
        // quality without the frame being rebuilt.
        SwingTestSupport.configure(workdir, false, 10);
        click(frame, "numérise");
        click(frame, "enregistre en");
        try (Stream<Path> files = Files.list(workdir)) {
            // Sorted by name, the two PDFs come out in the order they were saved; the second,
            // saved at quality 10, must be the smaller.
            List<Path> pdfs = files.sorted().toList();
            assertEquals(2, pdfs.size());
            assertTrue(Files.size(pdfs.get(1)) < Files.size(pdfs.get(0)), pdfs.toString());
        }
    }

    @Test
    void scanErrorsAreShownAndLeaveTheWindowUsable() throws Exception {
        MainFrame withoutScanner = new MainFrame(true, false);
        // clickLater is used because the warning dialog is modal, and waiting on the event thread
        // would block until it closes.
        clickLater(withoutScanner, "numérise");
        JDialog warning = awaitWindow(JDialog.class, dialog -> "Pas de scanner sélectionné".equals(dialog.getTitle()));
        onEventThread(warning::dispose);

        MainFrame frame = new MainFrame(false, false);
        // Emptying the device file after the frame has listed its devices makes the next scan fail
        // to reach the scanner.
        Files.writeString(Paths.get(System.getenv("SCANIMAGE_DEVICES")), "");
        clickLater(frame, "numérise");
        JDialog error = awaitWindow(JDialog.class, dialog -> "Erreur de communication avec le scanner".equals(dialog.getTitle()));
        onEventThread(error::dispose);

        SwingTestSupport.resetScannerDevices();
        click(frame, "numérise");
        // After the device file is restored, the same frame must scan normally and list one page.
        assertEquals(1, pageList(frame).getModel().getSize());
    }
}
