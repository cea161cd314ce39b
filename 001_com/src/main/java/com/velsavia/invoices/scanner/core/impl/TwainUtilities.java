/*
 * Lists and drives TWAIN scanners through jtwain's SourceManager and Source. listDevices wraps
 * each Source in a ScanDevice that keeps the Source as its native object, and scanImage casts that
 * object back to set dpi and colour mode, scan, and copy the first scanned file to the target.
 * Only devices built by this listDevices can therefore be scanned here.
 */
package com.velsavia.invoices.scanner.core.impl;

import com.velsavia.invoices.scanner.core.IScanUtilities;
import com.velsavia.invoices.scanner.core.ScanDevice;

import free.lucifer.jtwain.exceptions.TwainException;
import free.lucifer.jtwain.scan.Source;
import free.lucifer.jtwain.scan.SourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class TwainUtilities implements IScanUtilities {

    @Override
    public List<ScanDevice> listDevices(boolean includingVirtual) throws IOException {
        List<ScanDevice> devices = new ArrayList<>();
        try {
            List<Source> sources = SourceManager.instance().getSources();
            for (Source source : sources) {
                // The TWAIN source name serves as both name arguments of the ScanDevice.
                ScanDevice device = new ScanDevice(source.getName(), source.getName(), ScanDevice.DeviceType.TWAIN);
                device.setNativeObject(source);
                // Resolutions, modes and the flatbed source are fixed rather than queried.
                device.getResolutions().add(100);
                device.getResolutions().add(200);
                device.getResolutions().add(300);
                device.getModes().add(ScanDevice.Mode.Color);
                device.getModes().add(ScanDevice.Mode.Gray);
                device.getSources().add(ScanDevice.Source.Flatbed);
                devices.add(device);
            }
        } catch (TwainException e) {
            // Wrapping keeps the IOException signature declared by IScanUtilities.
            throw new IOException(e);
        }
        return devices;
    }

    @Override
    public void scanImage(ScanDevice device, File outputFile, int resolution, ScanDevice.Mode mode, ScanDevice.Source source) throws IOException {
        // A device from another implementation fails this cast with ClassCastException.
        Source twainSource = (Source) device.getNativeObject();
        twainSource.setDpi(resolution);
        switch (mode) {
            case Color:
                twainSource.setColor(Source.ColorMode.COLOR);
                break;
            case Gray:
                twainSource.setColor(Source.ColorMode.GRAYSCALE);
                break;
        }
        // Only the first file of the scan result is kept.
        File scan = twainSource.scan().getFirst();
        // An outputFile left by an earlier scan is replaced.
        Files.copy(scan.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

}
