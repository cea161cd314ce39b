/*
 * Builds a MainFrame with both flags false and checks the scan settings it preselects. It checks
 * that each click on the scan button appends a page scanned with the chosen mode, selects that
 * page and shows it beside the list.
 */
package com.velsavia.invoices.scanner.ui;

import com.velsavia.invoices.scanner.SwingTestSupport;
import com.velsavia.invoices.scanner.core.ScanDevice;
import com.velsavia.invoices.scanner.ui.elements.ListItem;
import com.velsavia.invoices.scanner.ui.elements.ScannedDocument;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.velsavia.invoices.scanner.SwingTestSupport.click;
import static com.velsavia.invoices.scanner.SwingTestSupport.comboBox;
import static com.velsavia.invoices.scanner.SwingTestSupport.displayed;
import static com.velsavia.invoices.scanner.SwingTestSupport.hasColour;
import static com.velsavia.invoices.scanner.SwingTestSupport.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainFrameScanTest {

    @BeforeEach
    void shippedDevices() throws Exception {
        // Restores the device file so the frame lists exactly two devices.
        SwingTestSupport.resetScannerDevices();
    }

    @AfterEach
    void closeWindows() throws Exception {
        SwingTestSupport.disposeAll();
    }

    @Test
    void scanningAddsThePageOfTheChosenSettings() throws Exception {
        MainFrame frame = new MainFrame(false, false);
        // The combo boxes carry no names, so comboBox finds each one by the type of the key in its
        // first item.
        assertEquals(2, comboBox(frame, ScanDevice.class).getItemCount());
        ListItem resolution = (ListItem) comboBox(frame, Integer.class).getSelectedItem();
        assertEquals(300, resolution.key());
        // The recommended resolution is marked by the suffix of its French label.
        assertTrue(resolution.toString().endsWith("(recommandée)"), resolution.toString());
        JComboBox<ListItem> modes = comboBox(frame, ScanDevice.Mode.class);
        assertEquals(ScanDevice.Mode.Color, ((ListItem) modes.getSelectedItem()).key());

        click(frame, "numérise");
        JList<Object> pages = SwingTestSupport.pageList(frame);
        assertEquals(1, pages.getModel().getSize());
        ScannedDocument.ScannedPage page = (ScannedDocument.ScannedPage) pages.getModel().getElementAt(0);
        // 2550 × 3510 pixels is what 300 dpi gives for 8.5 × 11.7 inches.
        assertEquals(2550, page.getImage().getWidth());
        assertEquals(3510, page.getImage().getHeight());
        assertTrue(hasColour(page.getImage()));
        // The new page becomes the list's selection, and the label inside the viewport must show
        // it in colour.
        assertSame(page, pages.getSelectedValue());
        assertTrue(hasColour((BufferedImage) ((ImageIcon) displayed(frame)).getImage()), "the scanned page is shown");

        // Index 1 is the second mode, which the assertion below expects to give a gray page.
        onEventThread(() -> modes.setSelectedIndex(1));
        click(frame, "numérise");
        assertEquals(2, pages.getModel().getSize());
        assertFalse(hasColour(((ScannedDocument.ScannedPage) pages.getModel().getElementAt(1)).getImage()));
    }
}
