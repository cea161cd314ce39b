package com.velsavia.invoices.scanner.ui.dialogs;

import java.awt.FlowLayout;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * A custom, modal dialog that displays a loading animation and text.
 * It is designed to be a non-interactive progress indicator, as it cannot be closed by the user.
 * The title bar is removed to provide a clean look.
 */
public class LoadingScreen extends JDialog {

    /**
     * Constructs a new LoadingScreen dialog.
     *
     * @param icon The ImageIcon to be displayed for the loading animation.
     * @param text The message to be displayed next to the animation.
     */
    public LoadingScreen(ImageIcon icon, String text) {
        setIconImage(new ImageIcon(Objects.requireNonNull(LoadingScreen.class.getResource("/hourglass.png"))).getImage());
        setTitle("Veuillez patienter");
        // Modal, so setVisible(true) blocks the calling thread until other code disposes the
        // dialog.
        setModal(true);
        // Close requests are ignored, so only code can close this dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setUndecorated(true);
        setSize(600, 65);
        // A null parent centres the dialog on the screen.
        setLocationRelativeTo(null);
        var manager = new FlowLayout(FlowLayout.CENTER);
        // A vertical gap of 15 sets the row's distance from the top edge of the 65-pixel-high
        // window.
        manager.setVgap(15);
        setLayout(manager);
        add(new JLabel(icon));
        add(new JLabel(text, SwingConstants.CENTER));
    }

}
