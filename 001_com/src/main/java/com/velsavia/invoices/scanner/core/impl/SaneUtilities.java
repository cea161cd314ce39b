/*
 * Drives the SANE scanimage tool to find scanners, read their settings and capture a page as PNG.
 * listDevices parses scanimage's device listing into ScanDevice objects and calls getOptions on
 * each, which parses filtered help text into the device's resolution, mode and source lists.
 * scanImage hands the chosen settings back to scanimage and streams the image into a file. Every
 * process starts through one of the two execute overloads.
 */
package com.velsavia.invoices.scanner.core.impl;

import com.velsavia.invoices.scanner.core.IScanUtilities;
import com.velsavia.invoices.scanner.core.ScanDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SaneUtilities implements IScanUtilities {

    public static final String SCANIMAGE_COMMAND = "scanimage";

    private static final String RESOLUTION = "resolution";
    private static final String MODE = "mode";
    private static final String SOURCE = "source";
    private static final String DPI = "dpi";
    private static final String COLOR = "Color";
    private static final String GRAY = "Gray";
    private static final String ADF = "ADF";
    private static final String FLATBED = "Flatbed";

    @Override
    public List<ScanDevice> listDevices(boolean includingVirtual) throws IOException, InterruptedException {
        List<ScanDevice> devices = new ArrayList<>();
        // The -f template prints one device per line as name;model;type, which the split on ';'
        // below relies on.
        String output = execute(SCANIMAGE_COMMAND, "-f", "%d;%m;%t%n");
        String[] lines = output.split("\n");
        for (String line : lines) {
            String[] columns = line.split(";");
            if (columns.length >= 3) {
                // A type such as "ip=x" is cut at the first '=' to "ip" before the switch.
                if (columns[2].contains("=")) {
                    columns[2] = columns[2].substring(0, columns[2].indexOf("="));
                }
                ScanDevice.DeviceType type;
                // Any type text other than "virtual device" or "ip", an empty one included, counts
                // as USB.
                switch (columns[2]) {
                    case "virtual device":
                        type = ScanDevice.DeviceType.VIRTUAL;
                        break;
                    case "ip":
                        type = ScanDevice.DeviceType.IP;
                        break;
                    default:
                        type = ScanDevice.DeviceType.USB;
                        break;
                }
                if (includingVirtual || !type.equals(ScanDevice.DeviceType.VIRTUAL)) {
                    ScanDevice device = new ScanDevice(columns[0], columns[1], type);
                    // Options are read before the duplicate check, which relies on ScanDevice's
                    // equals, so a device listed twice is queried twice.
                    getOptions(device);
                    if (!devices.contains(device)) {
                        devices.add(device);
                    }
                }
            }
        }
        return devices;
    }

    @Override
    public void scanImage(ScanDevice device, File outputFile, int resolution, ScanDevice.Mode mode, ScanDevice.Source source) throws IOException, InterruptedException {
        // Standard output is the PNG itself and goes into outputFile; mode and source reach
        // scanimage as the enum constant names, such as Color or Flatbed, and -y fixes the
        // scan-area height for every scan.
        execute(outputFile,
                SCANIMAGE_COMMAND,
                "-d", device.getName(),
                "--format", "png",
                "--resolution", "" + resolution,
                "--mode", mode.name(),
                "--source", source.name(),
                "-y", "297.18"
        );
    }

    private static void getOptions(ScanDevice device) throws IOException, InterruptedException {
        // A device name without ':' makes indexOf return -1, so this substring throws
        // StringIndexOutOfBoundsException.
        String shortname = device.getName().substring(0, device.getName().indexOf(":"));
        // Quote the backend name so the shell treats it as a single literal argument
        String quotedShortname = "'" + shortname.replace("'", "'\\''") + "'";
        // sh is needed for the pipe; grep keeps only the lines that mention one of the three
        // options.
        String result = execute(
                "sh", "-c",
                SCANIMAGE_COMMAND + " --format png --help -d " + quotedShortname + " | grep -e '--resolution' -e '--mode' -e '--source'"
        );
        String[] lines = result.split("\n");
        for (String line : lines) {
            // When a line holds more than one keyword, the later check wins: source over mode,
            // mode over resolution.
            String lineType = "";
            if (line.contains(RESOLUTION)) {
                lineType = RESOLUTION;
                line = line.replace("--resolution", "");
                line = line.replace(DPI, "");
            }
            if (line.contains(MODE)) {
                lineType = MODE;
                line = line.replace("--mode", "");
            }
            if (line.contains(SOURCE)) {
                lineType = SOURCE;
                line = line.replace("--source", "");
            }
            // The choices come before the "[current]" value. A line without "[", such as the one
            // empty line left when the device is busy and the help text has no options, has none.
            if (!line.contains("[")) {
                continue;
            }
            // Worked case: "--resolution 75|150|300dpi [150]" is stripped to " 75|150|300 [150]",
            // cut before '[' and trimmed to "75|150|300", then split into 75, 150 and 300.
            line = line.substring(0, line.indexOf("[")).trim();
            String[] options = line.split("\\|");
            for (String option : options) {
                switch (lineType) {
                    case RESOLUTION:
                        try {
                            device.getResolutions().add(Integer.parseInt(option));
                        } catch (NumberFormatException ignore) {
                            // Range form such as "50..1200", with or without the step text after
                            // it: enumerate every 100 dpi up to the maximum
                            option = option.split(" ")[0];
                            // Example: "50..1200 (in steps of 1)" becomes "50..1200", then "1200",
                            // adding 100 through 1200 in steps of 100; a non-numeric tail throws
                            // NumberFormatException out of listDevices.
                            option = option.substring(option.lastIndexOf(".") + 1);
                            int maxDpi = Integer.parseInt(option);
                            for(int dpi = 100; dpi <= maxDpi; dpi+=100) {
                                device.getResolutions().add(dpi);
                            }
                        }
                        break;
                    case MODE:
                        // Other mode names, such as Lineart, are ignored.
                        switch (option) {
                            case COLOR:
                                device.getModes().add(ScanDevice.Mode.Color);
                                break;
                            case GRAY:
                                device.getModes().add(ScanDevice.Mode.Gray);
                                break;
                        }
                        break;
                    case SOURCE:
                        switch (option) {
                            case ADF:
                                device.getSources().add(ScanDevice.Source.ADF);
                                break;
                            case FLATBED:
                                device.getSources().add(ScanDevice.Source.Flatbed);
                                break;
                        }
                }
            }
        }
    }

    private static String execute(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).start();
        return readout(process);
    }

    private static void execute(File outputFile, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectOutput(outputFile).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Waits so the image file is complete when scanImage returns.
        process.waitFor();
    }

    private static String readout(Process process) throws IOException, InterruptedException {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            output.append(line).append("\n");
        }
        // Output is drained before waiting, since a child that fills its output pipe would block
        // and waitFor would never return.
        process.waitFor();
        return output.toString();
    }

}
