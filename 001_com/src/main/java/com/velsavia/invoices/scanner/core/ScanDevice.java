/*
 * Describes one scanner as a backend reports it: its name, label and type, the resolutions, colour
 * modes and paper sources it supports, and a backend-specific handle. Each enum carries a French
 * label for display.
 */
package com.velsavia.invoices.scanner.core;

import java.util.ArrayList;
import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Scanner device description. Two devices with the same fields are equal, so that a device listed
 * twice is kept once.
 */
@EqualsAndHashCode
public class ScanDevice {

    @Getter
    private String name, label;

    @Getter
    private DeviceType type;

    /**
     * Starts empty and is filled through the getter, since neither a setter nor a constructor
     * parameter sets it; the same holds for modes and sources.
     */
    @Getter
    private Collection<Integer> resolutions = new ArrayList<>();

    @Getter
    private Collection<Mode> modes = new ArrayList<>();

    @Getter
    private Collection<Source> sources = new ArrayList<>();

    /**
     * Holds the backend's own device object; Lombok includes it in equals and hashCode like every
     * other field.
     */
    @Getter @Setter
    private Object nativeObject;

    public ScanDevice(String name, String label, DeviceType type) {
        this.name = name;
        this.label = label;
        this.type = type;
    }

    @AllArgsConstructor
    @Getter
    public enum DeviceType {
        VIRTUAL("Virtuel"), USB("USB"), IP("Réseau"), TWAIN("Twain");

        private final String label;
    }

    @AllArgsConstructor
    @Getter
    public enum Mode {
        Color("Couleur"), Gray("Niveaux de gris");

        private final String label;
    }

    @AllArgsConstructor
    @Getter
    public enum Source {
        ADF("Chargeur de documents"), Flatbed("Vitre à plat");

        private final String label;
    }
}
