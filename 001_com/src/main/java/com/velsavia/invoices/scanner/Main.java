/*
 * Starts the desktop scanning tool: it applies a look and feel, reads two command-line flags, then
 * builds and shows the main window. The flags are handed straight to MainFrame, which decides what
 * they change.
 */
package com.velsavia.invoices.scanner;

import com.formdev.flatlaf.intellijthemes.FlatNordIJTheme;
import com.velsavia.invoices.scanner.ui.MainFrame;

import java.awt.Dimension;
import java.util.Objects;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Application entry point
 */
public class Main {

    private final static Logger LOG = Logger.getLogger("Main");

    public static void main(String[] args) {
        try {
            // Set before any Swing component exists, so the frame picks up this theme; on failure
            // the error is logged and startup continues with the default look.
            UIManager.setLookAndFeel( new FlatNordIJTheme() );
        } catch (UnsupportedLookAndFeelException e) {
            LOG.severe(e.getMessage());
        }
        // Unknown arguments are ignored, and repeating a flag has no further effect.
        boolean lazy = false, demo = false;
        for (String arg : args)
            switch (arg) {
                case "--lazy" -> lazy = true;
                case "--demo" -> demo = true;
            }
        MainFrame mainFrame = new MainFrame(lazy, demo);
        mainFrame.setTitle(Consts.APP_TITLE);
        // Throws NullPointerException at startup if /empty.png is not on the classpath.
        mainFrame.setIconImage(new ImageIcon(Objects.requireNonNull(Main.class.getResource("/empty.png"))).getImage());
        mainFrame.setMinimumSize(new Dimension(1450, 800));
        mainFrame.setVisible(true);
    }
}
