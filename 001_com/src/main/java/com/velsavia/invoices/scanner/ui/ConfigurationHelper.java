/*
 * Loads and stores the application's properties file and an obligataires list kept beside it.
 * loadProperties computes the per-user file path, stores it in the static configFilePath, and
 * creates the file with defaults on first run; saveProperties and both list methods read that
 * static path, so a ConfigurationHelper must have been built first. Lombok's @Getter exposes the
 * loaded Properties, which callers may edit and pass back to saveProperties.
 */
package com.velsavia.invoices.scanner.ui;

import com.velsavia.invoices.scanner.Consts;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.Getter;

@Getter
public class ConfigurationHelper {

    public static final String PROPERTY_WORKDIR = "workdir";
    public static final String PROPERTY_QUALIFICATION_MODE = "qualificationMode";
    public static final String PROPERTY_IMAGE_QUALITY = "imageQuality";
    public static final String CONFIG_PROPERTIES = "config.properties";

    public static final boolean WINDOWS = System.getProperty("os.name").toLowerCase().contains("win");
    /**
     * Static, so every instance shares the path from the most recent load.
     */
    private static Path configFilePath;

    // A field to hold the configuration loaded from the file.
    private Properties properties;

    public ConfigurationHelper() throws IOException {
        reloadConfiguration();
    }

    /**
     * Replaces the Properties object, so a reference taken earlier through getProperties keeps the
     * old values.
     */
    public void reloadConfiguration() {
        this.properties = loadProperties();
    }

    public String getProperty(String propertyName) {
        return properties.getProperty(propertyName);
    }

    /**
     * Stores the argument, not the field; I/O failures surface as RuntimeException.
     */
    public void saveProperties(Properties properties) {
        try (FileOutputStream fos = new FileOutputStream(configFilePath.toString())) {
            properties.store(fos, "Updated Configuration");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private Properties loadProperties() {
        String userHome = System.getProperty("user.home");
        if (WINDOWS) {
            // If APPDATA is unset, Paths.get receives null and throws NullPointerException.
            configFilePath = Paths.get(System.getenv("APPDATA"), Consts.APP_EDITOR, Consts.APP_NAME, CONFIG_PROPERTIES);
        } else {
            configFilePath = Paths.get(userHome, ".local", "share", Consts.APP_EDITOR, Consts.APP_NAME, CONFIG_PROPERTIES);
        }
        Properties properties = new Properties();
        try {
            Files.createDirectories(configFilePath.getParent());
            if (Files.notExists(configFilePath)) {
                Files.createFile(configFilePath);
                // First run writes three defaults: workdir as the user's home, qualification mode
                // off, image quality 70.
                properties.setProperty(PROPERTY_WORKDIR, userHome);
                properties.setProperty(PROPERTY_QUALIFICATION_MODE, "false");
                properties.setProperty(PROPERTY_IMAGE_QUALITY, "70");
                try (FileOutputStream fos = new FileOutputStream(configFilePath.toFile())) {
                    properties.store(fos, "Default Configuration");
                }
            } else {
                try (FileInputStream fis = new FileInputStream(configFilePath.toString())) {
                    properties.load(fis);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return properties;
    }

    public String loadObligatairesList() {
        Path obligatairesFile = configFilePath.resolveSibling("obligataires.txt");
        if (Files.exists(obligatairesFile)) {
            try {
                return Files.readString(obligatairesFile);
            } catch (IOException e) {
                throw new RuntimeException("Erreur de lecture du fichier obligataires", e);
            }
        }
        // A missing list file reads as empty text.
        return "";
    }

    public void saveObligatairesList(String content) {
        // Lines are trimmed, blanks dropped, upper-cased and sorted, duplicates kept: "
        // dupont\n\nAlpha " is saved as "ALPHA" then "DUPONT".
        List<String> sortedObligataires = content.lines()
                .map(String::trim)
                .filter(line -> !line.isEmpty())
                .map(String::toUpperCase)
                .sorted()
                .collect(Collectors.toList());
        Path obligatairesFile = configFilePath.resolveSibling("obligataires.txt");
        try {
            // Files.write replaces any existing file, one entry per line, in UTF-8.
            Files.write(obligatairesFile, sortedObligataires);
        } catch (IOException e) {
            throw new RuntimeException("Erreur de sauvegarde du fichier obligataires", e);
        }
    }

}
