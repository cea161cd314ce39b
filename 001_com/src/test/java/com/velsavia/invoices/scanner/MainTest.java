/*
 * Starts the whole program through Main.main with the lazy and demo flags and drives its window as
 * a user would. It checks that four demo pages are listed at start. It checks that saving writes a
 * dated, numbered PDF with one page per listed page, keeps the orientation of a turned page,
 * leaves no ImageIO cache file behind and empties the list. It also checks that a second run on
 * the same day takes the next number instead of overwriting the first file.
 */
package com.velsavia.invoices.scanner;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JList;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.velsavia.invoices.scanner.SwingTestSupport.click;
import static com.velsavia.invoices.scanner.SwingTestSupport.onEventThread;
import static com.velsavia.invoices.scanner.SwingTestSupport.pageList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {

    /**
     * A fresh folder for each test; configure makes it the program's output folder.
     */
    @TempDir
    Path workdir;

    @AfterEach
    void closeWindows() throws Exception {
        // Disposing every window after each test keeps frames from one test from being found by
        // start() in the next.
        SwingTestSupport.disposeAll();
    }

    private static JFrame start() {
        Main.main(new String[]{"--lazy", "--demo"});
        // Finds the program's window among all frames by its visibility and title; orElseThrow
        // fails the test if no such frame is there.
        return (JFrame) Arrays.stream(Frame.getFrames())
                .filter(frame -> frame.isVisible() && Consts.APP_TITLE.equals(frame.getTitle()))
                .findFirst().orElseThrow();
    }

    /**
     * Counts the files in java.io.tmpdir whose names begin with "imageio", the prefix ImageIO
     * gives its disk cache files.
     */
    private static long imageCacheFiles() throws IOException {
        try (Stream<Path> files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
            return files.filter(file -> file.getFileName().toString().startsWith("imageio")).count();
        }
    }

    @Test
    void startOpensTheWindowWithFourDemoPages() throws Exception {
        JFrame frame = start();
        assertEquals(4, pageList(frame).getModel().getSize());
    }

    @Test
    void savingWritesOnePdfPagePerListedPage() throws Exception {
        SwingTestSupport.configure(workdir, false, 70);
        JFrame frame = start();
        JList<Object> pages = pageList(frame);
        onEventThread(() -> pages.setSelectedIndex(1));
        click(frame, "pivoter");
        // Counted just before saving, so only files that the export itself leaves behind can
        // change the count.
        long imageCacheFiles = imageCacheFiles();
        click(frame, "enregistre en");
        assertEquals(imageCacheFiles, imageCacheFiles(), "the export leaves no image cache file behind");

        // The expected name is "scan", today's date as yyyyMMdd, then a six-digit counter starting
        // at 000001, as in scanYYYYMMDD_000001.pdf.
        File pdf = workdir.resolve("scan" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "_000001.pdf").toFile();
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(4, document.getNumberOfPages());
            for (int i = 0; i < 4; i++) {
                PDRectangle size = document.getPage(i).getMediaBox();
                // Only page 1 was turned, so only its media box may be wider than tall; every page
                // must still carry at least one image XObject.
                assertEquals(i == 1, size.getWidth() > size.getHeight(), "page " + i);
                assertTrue(document.getPage(i).getResources().getXObjectNames().iterator().hasNext(), "image on page " + i);
            }
        }
        // Saving is expected to clear the page list.
        assertEquals(0, pages.getModel().getSize());

        // Started again the same day, the program does not overwrite that PDF
        onEventThread(frame::dispose);
        // A fresh start reads the same configured folder, so the save must take counter 000002 and
        // leave the first PDF in place.
        click(start(), "enregistre en");
        assertTrue(new File(pdf.getPath().replace("_000001", "_000002")).exists());
    }
}
