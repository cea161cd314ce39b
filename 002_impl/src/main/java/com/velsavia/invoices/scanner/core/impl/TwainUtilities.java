package com.velsavia.invoices.scanner.core.impl;

import com.velsavia.invoices.scanner.core.IScanUtilities;
import com.velsavia.invoices.scanner.core.ScanDevice;

import free.lucifer.jtwain.exceptions.TwainException;
import free.lucifer.jtwain.scan.Source;
import free.lucifer.jtwain.scan.SourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class TwainUtilities implements IScanUtilities {

    @Override
    public List<ScanDevice> listDevices(boolean all) throws IOException {
        List<ScanDevice> devices = new ArrayList<>();
        try {
            List<Source> sources = SourceManager.instance().getSources();
            for (Source source : sources) {
                // The source name serves as both id and display name.
                ScanDevice device = new ScanDevice(source.getName(), source.getName(), ScanDevice.DeviceType.TWAIN);
                device.setNativeObject(source);
                device.getResolutions().add(100);
                device.getResolutions().add(200);
                device.getResolutions().add(300);
                device.getModes().add(ScanDevice.Mode.Color);
                device.getModes().add(ScanDevice.Mode.Gray);
                devices.add(device);
            }

            return devices;
        } catch (TwainException e) {
            // TWAIN failures are wrapped so callers only handle IOException.
            throw new IOException(e);
        }
    }

    @Override
    public void scanImage(ScanDevice device, File outFile, int resolution, ScanDevice.Mode mode, ScanDevice.Source source) throws IOException {
        // The cast only holds for devices built by listDevices, which store the TWAIN Source as
        // the native object.
        Source twainSource = (Source) device.getNativeObject();
        twainSource.setDpi(resolution);
        // Only Color and Gray are mapped; any other mode leaves the source's previous color
        // setting in place.
        switch (mode) {
            case Color: twainSource.setColor(Source.ColorMode.COLOR); break;
            case Gray: twainSource.setColor(Source.ColorMode.GRAYSCALE); break;
        }

        File scan = (File) twainSource.scan().getFirst();
        // Files.copy without options throws FileAlreadyExistsException when outFile already
        // exists, so callers must pass a fresh path.
        Files.copy(scan.toPath(), Paths.get(outFile.toURI()));
    }
}
