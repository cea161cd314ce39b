/*
 * Contract for scanner backends: list the available ScanDevice entries, then scan from one of them
 * into an image file at a given resolution, mode and source.
 */
package com.velsavia.invoices.scanner.core;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Generic scan utility interface
 */
public interface IScanUtilities {

    /**
     * Convenience overload that always passes includingVirtual as false.
     */
    default List<ScanDevice> listDevices() throws IOException, InterruptedException {
        return listDevices(false);
    }

    List<ScanDevice> listDevices(boolean includingVirtual) throws IOException, InterruptedException;

    /**
     * Callers choose the mode and source through the ScanDevice enums; both methods may block and
     * can be interrupted.
     */
    void scanImage(ScanDevice scanDevice, File outputFile, int resolutionDpi, ScanDevice.Mode scanMode, ScanDevice.Source sourceMode) throws IOException, InterruptedException;
}
