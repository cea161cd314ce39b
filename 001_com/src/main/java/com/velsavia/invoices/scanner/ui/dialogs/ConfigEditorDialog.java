/*
 * Builds a modal form over a fresh ConfigurationHelper, showing the working directory, an
 * image-quality slider from 0 to 100, the qualification-mode checkbox and the obligataires text,
 * all filled once at construction. Save copies the controls into the helper's own Properties
 * object, stores it, writes the list only while qualification mode is ticked, and closes; Cancel
 * closes without writing anything. The folder can be changed only through the directory chooser
 * behind the "..." button.
 */
package com.velsavia.invoices.scanner.ui.dialogs;

import com.velsavia.invoices.scanner.ui.ConfigurationHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import static com.velsavia.invoices.scanner.ui.ConfigurationHelper.PROPERTY_IMAGE_QUALITY;
import static com.velsavia.invoices.scanner.ui.ConfigurationHelper.PROPERTY_QUALIFICATION_MODE;
import static com.velsavia.invoices.scanner.ui.ConfigurationHelper.PROPERTY_WORKDIR;

/**
 * A dialog window to configure application properties.
 * It provides an easy-to-use interface to read and edit the 'config.properties'
 * file, which is located in the user's application data directory.
 */
public class ConfigEditorDialog extends JDialog {

    private final ConfigurationHelper configurationHelper;
    /**
     * The helper's own object, so setProperty calls in the save handler change the helper's state
     * before saveProperties writes it.
     */
    private final Properties properties;
    private final JTextField workdirField;
    private final JSlider qualitySlider;
    private final JCheckBox qualificationCheckBox;
    private final JTextArea obligatairesArea;

    /**
     * Creates a new instance of the ConfigEditorDialog.
     *
     * @param parent The parent frame. The dialog will appear centered over this frame.
     */
    public ConfigEditorDialog(Frame parent) {
        super(parent, "Configuration de l'application", true);
        // A missing /config.png resource makes requireNonNull throw, so the dialog cannot be built
        // without it.
        setIconImage(new ImageIcon(Objects.requireNonNull(getClass().getResource("/config.png"))).getImage());

        setLayout(new BorderLayout());
        setSize(800, 600);
        setLocationRelativeTo(parent);

        try {
            // The try covers the checked IOException declared by the helper's constructor; it is
            // rethrown unchecked.
            configurationHelper = new ConfigurationHelper();
            properties = configurationHelper.getProperties();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // --- Dialog Controls ---
        workdirField = new JTextField(properties.getProperty(PROPERTY_WORKDIR));
        workdirField.setMinimumSize(new Dimension(200, 20));
        // Disabled, so the path changes only through the browse button, while save still reads its
        // text.
        workdirField.setEnabled(false);
        JButton browseButton = new JButton("...");

        // A missing or non-numeric imageQuality value throws NumberFormatException here, and a
        // number outside 0..100 makes the JSlider constructor throw IllegalArgumentException.
        qualitySlider = new JSlider(JSlider.HORIZONTAL, 0, 100, Integer.parseInt(properties.getProperty(PROPERTY_IMAGE_QUALITY)));
        qualitySlider.setPaintLabels(true);
        qualitySlider.setPaintTicks(true);
        qualitySlider.setPaintTrack(true);
        // With only major spacing set, dragging snaps to multiples of 10, e.g. 73 settles on 70.
        qualitySlider.setSnapToTicks(true);
        qualitySlider.setMajorTickSpacing(10);

        qualificationCheckBox = new JCheckBox("Activer le mode qualification avancée, avec saisie du type de document, de la date et de l'obligataire");
        // Only "true", in any case, ticks the box; an absent key counts as false.
        qualificationCheckBox.setSelected(Boolean.parseBoolean(properties.getProperty(PROPERTY_QUALIFICATION_MODE, "false")));

        obligatairesArea = new JTextArea(5, 20);
        obligatairesArea.setEnabled(qualificationCheckBox.isSelected());
        // The list is loaded even while disabled, so it stays visible when qualification mode is
        // off.
        obligatairesArea.setText(configurationHelper.loadObligatairesList());

        // --- Layout the dialog controls ---
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // gbc is reused for every cell, so each setting carries over until changed: weightx 1.0
        // set for the slider also applies to the checkbox and text area below.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(new JLabel("Dossier où seront enregistrés les documents finaux :"), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        panel.add(workdirField, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0.0;
        panel.add(browseButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        panel.add(new JLabel("Qualité des images incluses :"), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.gridwidth = 3;
        panel.add(qualitySlider, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        panel.add(qualificationCheckBox, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        panel.add(new JLabel("Liste des obligataires pour la qualification avancée :"), gbc);

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 3;
        // BOTH with weighty 1.0 gives the text area all spare height when the dialog grows.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1.0;
        panel.add(new JScrollPane(obligatairesArea), gbc);

        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton saveButton = new JButton("Enregistrer");
        JButton cancelButton = new JButton("Annuler");
        buttonsPanel.add(saveButton);
        buttonsPanel.add(cancelButton);

        add(panel, BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.SOUTH);

        // Keeps the text area's enabled state matching the checkbox after the initial setting
        // above.
        qualificationCheckBox.addActionListener(e -> obligatairesArea.setEnabled(qualificationCheckBox.isSelected()));

        browseButton.addActionListener(e -> {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setCurrentDirectory(new File(workdirField.getText()));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int option = fileChooser.showOpenDialog(this);
            if (option == JFileChooser.APPROVE_OPTION) {
                workdirField.setText(fileChooser.getSelectedFile().getAbsolutePath());
            }
        });
        saveButton.addActionListener(e -> {
            properties.setProperty(PROPERTY_WORKDIR, workdirField.getText());
            properties.setProperty(PROPERTY_QUALIFICATION_MODE, String.valueOf(qualificationCheckBox.isSelected()));
            properties.setProperty(PROPERTY_IMAGE_QUALITY, String.valueOf(qualitySlider.getValue()));
            // A RuntimeException from saving escapes the listener before dispose, leaving the
            // dialog open.
            configurationHelper.saveProperties(properties);
            // With the box unticked the existing obligataires file is left as it was, whatever the
            // text area holds.
            if (qualificationCheckBox.isSelected()) {
                configurationHelper.saveObligatairesList(obligatairesArea.getText());
            }
            dispose();
        });
        // Nothing is written on cancel, since the properties object is only changed by the save
        // handler.
        cancelButton.addActionListener(e -> dispose());
    }

}
