/*
 * Checks TwainUtilities against sources named in the jtwain.sources system property. Each listed
 * source becomes a device with resolutions 100, 200 and 300, colour and gray modes, and a flatbed
 * source. Two scans into one file must overwrite it, the second in gray.
 */
package com.velsavia.invoices.scanner.core.impl;

import com.velsavia.invoices.scanner.core.ScanDevice;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.velsavia.invoices.scanner.SwingTestSupport.hasColour;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TwainUtilitiesTest {

    @AfterEach
    void clearSources() {
        // System properties are shared by the whole JVM, so clearing this one keeps the source
        // list from reaching other tests.
        System.clearProperty("jtwain.sources");
    }

    @Test
    void listsSourcesAndScansTwiceIntoTheSameFile(@TempDir Path dir) throws Exception {
        // Comma-separated names, each of which becomes one device in the same order.
        System.setProperty("jtwain.sources", "Scanner A,Scanner B");
        TwainUtilities twain = new TwainUtilities();
        List<ScanDevice> devices = twain.listDevices();
        assertEquals(List.of("Scanner A", "Scanner B"), devices.stream().map(ScanDevice::getLabel).toList());
        for (ScanDevice device : devices) {
            assertEquals(List.of(100, 200, 300), List.copyOf(device.getResolutions()));
            assertEquals(List.of(ScanDevice.Mode.Color, ScanDevice.Mode.Gray), List.copyOf(device.getModes()));
            assertEquals(List.of(ScanDevice.Source.Flatbed), List.copyOf(device.getSources()));
        }

        File output = dir.resolve("scan.png").toFile();
        twain.scanImage(devices.get(0), output, 100, ScanDevice.Mode.Color, ScanDevice.Source.Flatbed);
        // hasColour samples every third pixel in each direction and looks for one whose red, green
        // and blue differ.
        assertTrue(hasColour(ImageIO.read(output)));
        twain.scanImage(devices.get(0), output, 100, ScanDevice.Mode.Gray, ScanDevice.Source.Flatbed);
        // The same file is reused, so this read sees only the gray scan; any colour left over
        // would mean the first image was kept.
        assertFalse(hasColour(ImageIO.read(output)));
    }
}
