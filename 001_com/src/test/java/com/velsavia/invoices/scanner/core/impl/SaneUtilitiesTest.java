/*
 * Checks how SaneUtilities turns the devices listed in the file named by SCANIMAGE_DEVICES into
 * ScanDevice objects: their labels, types, resolutions, modes and sources. It also checks that a
 * duplicated device is listed once and that virtual devices appear only when asked for. Each test
 * first restores the shipped device file, because tests here and elsewhere rewrite it.
 */
package com.velsavia.invoices.scanner.core.impl;

import com.velsavia.invoices.scanner.SwingTestSupport;
import com.velsavia.invoices.scanner.core.ScanDevice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SaneUtilitiesTest {

    @BeforeEach
    void shippedDevices() throws Exception {
        // Tests that empty or extend the device file would otherwise change what this test lists.
        SwingTestSupport.resetScannerDevices();
    }

    @Test
    void listingGivesRealScannersWithTheirOptionsOnceEach() throws Exception {
        Path devicesFile = Path.of(System.getenv("SCANIMAGE_DEVICES"));
        // Copies the genesys line so the same scanner appears twice, and appends a busy pixma
        // device; the listing must still give the genesys scanner only once.
        String usbLine = Files.readAllLines(devicesFile).stream().filter(line -> line.startsWith("genesys:")).findFirst().orElseThrow();
        Files.writeString(devicesFile, usbLine + "\npixma:04A9176D;Busy USB scanner;flatbed scanner;300;Color;Flatbed;busy\n", StandardOpenOption.APPEND);

        List<ScanDevice> devices = new SaneUtilities().listDevices();
        // Labels come out in file order, and the busy device is listed but with no resolutions.
        assertEquals(List.of("Flatbed USB scanner", "Network scanner", "Busy USB scanner"), devices.stream().map(ScanDevice::getLabel).toList());
        assertTrue(devices.get(2).getResolutions().isEmpty());

        ScanDevice usb = devices.get(0);
        assertEquals(ScanDevice.DeviceType.USB, usb.getType());
        assertEquals(List.of(75, 150, 300, 600), List.copyOf(usb.getResolutions()));
        assertEquals(List.of(ScanDevice.Mode.Color, ScanDevice.Mode.Gray), List.copyOf(usb.getModes()));
        assertEquals(List.of(ScanDevice.Source.Flatbed, ScanDevice.Source.ADF), List.copyOf(usb.getSources()));

        ScanDevice network = devices.get(1);
        assertEquals(ScanDevice.DeviceType.IP, network.getType());
        // Twelve values, 100 to 1200 in steps of 100.
        assertEquals(IntStream.rangeClosed(1, 12).map(i -> i * 100).boxed().toList(), List.copyOf(network.getResolutions()));
        assertEquals(List.of(ScanDevice.Source.ADF), List.copyOf(network.getSources()));

        // With true, virtual devices are included, bringing the count to four, with the virtual
        // one third.
        List<ScanDevice> all = new SaneUtilities().listDevices(true);
        assertEquals(4, all.size());
        assertEquals(ScanDevice.DeviceType.VIRTUAL, all.get(2).getType());
        // Its range is printed with a step, the network scanner's without
        assertEquals(List.copyOf(network.getResolutions()), List.copyOf(all.get(2).getResolutions()));
    }
}
