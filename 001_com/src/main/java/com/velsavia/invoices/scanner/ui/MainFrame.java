/*
 * Runs the main scanning window. The user picks a scanner and its resolution, mode and source,
 * scans pages one at a time, reorders, rotates or deletes them, and exports them all as one PDF
 * into the configured work directory. The scan backend is chosen by platform when the frame is
 * built. Each scan runs in a SwingWorker that writes a temporary PNG and reads it back, then
 * appends it to listModel, the single ordered store of pages that the thumbnail list, the preview
 * and the export all use. lockUI brackets the long operations and reapplies the qualification-mode
 * visibility, which decides whether the export name is built from the document type, date and
 * obligataire, or from the day and a counter.
 */
package com.velsavia.invoices.scanner.ui;

import com.velsavia.invoices.scanner.core.IScanUtilities;
import com.velsavia.invoices.scanner.core.ScanDevice;
import com.velsavia.invoices.scanner.core.impl.SaneUtilities;
import com.velsavia.invoices.scanner.core.impl.TwainUtilities;
import com.velsavia.invoices.scanner.ui.dialogs.ConfigEditorDialog;
import com.velsavia.invoices.scanner.ui.dialogs.LoadingScreen;
import com.velsavia.invoices.scanner.ui.elements.ListItem;
import com.velsavia.invoices.scanner.ui.elements.ScannedDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.SneakyThrows;

/**
 * Holds all its state in instance fields, and every listener reads and writes them on the Swing
 * event thread. The exception is scanImage, which runs inside a worker.
 */
public class MainFrame extends JFrame {

    private static final Logger LOG = Logger.getLogger("Main");

    /**
     * Loaded once in the constructor. The export and the options button reload it, so later
     * changes to the work directory, image quality and qualification mode take effect without a
     * restart.
     */
    private final ConfigurationHelper configurationHelper;
    /**
     * TwainUtilities on Windows and SaneUtilities elsewhere, both behind IScanUtilities, so the
     * rest of the frame is the same on both platforms.
     */
    private final IScanUtilities scanUtilities;
    /**
     * One fixed file in the system temp directory, shared by every scan. Each scan overwrites it,
     * and it is deleted when the window closes.
     */
    private static final String TMP_IMAGES_PATH;
    private static final int PAGESLIST_WIDTH;
    private static final int THUMBNAILS_BORDER_THICKNESS;
    /**
     * Threshold rather than an exact value: selectDevice recommends and preselects the first
     * offered resolution at or above it.
     */
    private static final int DEFAULT_DPI;
    private static final ScanDevice.Mode DEFAULT_MODE;

    private static final ImageIcon ICON_HOURGLASS;
    private static final ImageIcon ICON_SCAN;
    /**
     * Date part (yyyyMMdd) of the generated PDF file names
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER;
    static {
        // Built once per JVM, so two frames in the same process would write to the same temporary
        // image.
        TMP_IMAGES_PATH = Paths.get(System.getProperty("java.io.tmpdir"), "examplevendor_tmp_scan.png").toString();

        PAGESLIST_WIDTH = 200; // in pixels
        THUMBNAILS_BORDER_THICKNESS = 5; // in pixels
        DEFAULT_DPI = 300;
        DEFAULT_MODE = ScanDevice.Mode.Color;

        // requireNonNull makes class initialisation fail at once if an icon resource is missing
        // from the classpath, instead of producing an empty icon.
        ICON_HOURGLASS = new ImageIcon(Objects.requireNonNull(MainFrame.class.getResource("/hourglass.png")));
        ICON_SCAN = new ImageIcon(Objects.requireNonNull(MainFrame.class.getResource("/scan.png")));

        DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
    }
    /**
     * Resolved through LoadingScreen's class, but the leading slash makes the path absolute, so it
     * is looked up from the classpath root like the other icons.
     */
    private static final ImageIcon EMPTY_PAGE_DISPLAY = new ImageIcon(Objects.requireNonNull(LoadingScreen.class.getResource("/empty.png")));

    /**
     * Page order here is the page order of the exported PDF. The move buttons reorder this model
     * directly.
     */
    private final DefaultListModel<ScannedDocument.ScannedPage> listModel = new DefaultListModel<>();
    private final JList<ScannedDocument.ScannedPage> pageList = new JList<>(listModel);
    private JScrollPane displayZone;
    private JLabel pageDisplay;
    private JToolBar toolBarTop1;
    private JToolBar toolBarTop2;
    private JToolBar toolBarBottom;

    private JLabel humanLabel0;
    private JLabel humanLabel1;
    private JLabel humanLabel2;
    private JLabel humanLabel3;
    private JLabel humanLabel4;
    private JLabel humanLabel4b;
    private JLabel humanLabel5;
    private JLabel humanLabel6;
    private JLabel icon0;
    private JLabel icon1;
    private JLabel icon2;
    private JComboBox<ListItem> typeDocumentComboBox;
    private final JSpinner dateSpinner;
    private JComboBox<ListItem> obligataireComboBox;
    private final JButton configButton;
    private final JButton scanButton;
    private final JButton exportPdfButton;
    private final JButton moveUpButton;
    private final JButton moveDownButton;
    private final JButton rotateButton;
    private final JButton deleteButton;
    private final JButton refreshButton;
    private final JComboBox<ListItem> deviceComboBox;
    private final JComboBox<ListItem> deviceResolution;
    private final JComboBox<ListItem> deviceMode;
    private final JComboBox<ListItem> deviceSource;
    /**
     * Per-frame counter, so numbering starts again at 000001 each time the application starts. The
     * export loop then skips any name already on disk.
     */
    private int invoiceChrono = 0;
    /**
     * Not final because the options button re-reads it after the configuration dialog closes.
     */
    private boolean qualificationMode;

    public MainFrame(boolean lazy, boolean demo) {
        try {
            // Any IOException from loading the configuration or building the scan backend is
            // rethrown unchecked, so the frame is never built half-initialised.
            configurationHelper = new ConfigurationHelper();
            if (ConfigurationHelper.WINDOWS) {
                scanUtilities = new TwainUtilities();
            } else {
                scanUtilities = new SaneUtilities();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Only the exact string "true" turns qualification mode on. Other values, including
        // "TRUE", leave it off.
        this.qualificationMode = configurationHelper.getProperty(ConfigurationHelper.PROPERTY_QUALIFICATION_MODE).equals("true");

        humanLabel0 = new JLabel("Je traite", new ImageIcon(Objects.requireNonNull(getClass().getResource("/checkbox.png"))), JLabel.LEFT);
        humanLabel1 = new JLabel("un document,");
        humanLabel2 = new JLabel("du");
        humanLabel3 = new JLabel("provenant de");
        humanLabel4 = new JLabel(". Je ");
        humanLabel4b = new JLabel(" je ");
        humanLabel5 = new JLabel("chaque page puis quand le résultat me conviens je l'");
        humanLabel6 = new JLabel(".");
        icon0 = new JLabel(new ImageIcon(Objects.requireNonNull(getClass().getResource("/document.png"))));
        icon1 = new JLabel(new ImageIcon(Objects.requireNonNull(getClass().getResource("/date.png"))));
        icon2 = new JLabel(new ImageIcon(Objects.requireNonNull(getClass().getResource("/entity.png"))));
        // These qualification controls must exist before lockUI is first called, because lockUI
        // sets their visibility.
        typeDocumentComboBox = createTypeDocumentComboBox();
        dateSpinner = createDateSpiner();
        obligataireComboBox = createObligataireComboBox();
        // Fills the obligataire choices from the configuration. The options button calls it again.
        refreshObligatairesComboBox();

        // Creating main components
        configButton = createConfigButton();
        scanButton = createScanButton();
        exportPdfButton = new JButton("enregistre en", new ImageIcon(Objects.requireNonNull(getClass().getResource("/pdf.png"))));
        exportPdfButton.setHorizontalTextPosition(SwingConstants.LEFT);
        exportPdfButton.addActionListener(e -> {
            // Pages are copied in list order, so what the user sees top to bottom is the PDF page
            // order.
            ScannedDocument document = new ScannedDocument();
            for (int i = 0; i < listModel.size(); i++) {
                document.addPage(listModel.get(i));
            }

            try {
                configurationHelper.reloadConfiguration();
                String basePath = configurationHelper.getProperty(ConfigurationHelper.PROPERTY_WORKDIR);
                // Creates the work directory and any missing parents. It does nothing if the
                // directory already exists.
                Files.createDirectories(Paths.get(basePath));

                // The counter starts at 0 for each frame and is pre-incremented, so the first
                // export is numbered 000001. It advances on every export, even in qualification
                // mode, where it is part of the name only when the name is already taken.
                String chrono = String.format("%06d", ++invoiceChrono);
                String filename;

                if (qualificationMode) {
                    Date spinnerDate = (Date)dateSpinner.getValue();
                    LocalDate localDate = spinnerDate.toInstant()
                            .atZone(ZoneId.systemDefault())
                            .toLocalDate();
                    String date = localDate.format(DATE_TIME_FORMATTER);

                    filename = ((ListItem) typeDocumentComboBox.getSelectedItem()).key().toString();
                    // The name is the type key followed directly by the yyyyMMdd date, then "_"
                    // and the obligataire key, with no separator between type and date. For
                    // example: "facture", then the date, then "_Nord_Ouest".
                    filename += date + "_" + ((ListItem) obligataireComboBox.getSelectedItem()).key();
                } else {
                    filename = "scan";
                    String date = LocalDate.now().format(DATE_TIME_FORMATTER);
                    // Gives "scan", the day's date, "_" and the counter. For example, the first
                    // export of the session ends in "_000001".
                    filename += date + "_" + chrono;
                }

                // An existing PDF is never overwritten, for example after a restart the same day
                // or for a second document of the same type, date and obligataire: in
                // qualification mode the counter is then added to the name, and it advances until
                // the name is free.
                String stem = qualificationMode ? filename + "_" : filename.substring(0, filename.length() - chrono.length());
                if (qualificationMode && Files.exists(Paths.get(basePath, filename + ".pdf"))) {
                    filename = stem + chrono;
                }
                while (Files.exists(Paths.get(basePath, filename + ".pdf"))) {
                    filename = stem + String.format("%06d", ++invoiceChrono);
                }

                filename += ".pdf";

                // The setting is a percentage, so a value of "85" becomes 0.85. A value that is
                // not a number throws NumberFormatException, which this catch does not handle.
                float quality = Float.parseFloat(configurationHelper.getProperty(ConfigurationHelper.PROPERTY_IMAGE_QUALITY)) / 100f;

                document.convertToPdf(Paths.get(basePath, filename).toString(), quality);
            } catch (IOException ex) {
                // An IOException skips the lines below, so the pages stay in the list and the
                // export can be tried again.
                throw new RuntimeException(ex);
            }
            // Only after a successful write are the pages dropped and the preview reset. Export
            // stays disabled until a new page is added.
            listModel.removeAllElements();
            pageDisplay.setIcon(EMPTY_PAGE_DISPLAY);
            exportPdfButton.setEnabled(false);
        });
        exportPdfButton.setEnabled(false);
        moveUpButton = new JButton("monter", new ImageIcon(Objects.requireNonNull(getClass().getResource("/up.png"))));
        moveUpButton.addActionListener(e -> {
            int index = pageList.getSelectedIndex();
            // Index 0 cannot move up, and -1 (no selection) fails the same test.
            if (index > 0) {
                ScannedDocument.ScannedPage element = listModel.get(index);
                // Remove-then-insert shifts the page one slot. The selection is then moved with it
                // so the user can press the button again to keep moving the same page.
                listModel.remove(index); 
                listModel.add(index - 1, element);
                pageList.setSelectedIndex(index - 1); 
            }
        });
        moveDownButton = new JButton("descendre", new ImageIcon(Objects.requireNonNull(getClass().getResource("/down.png"))));
        moveDownButton.addActionListener(e -> {
            int index = pageList.getSelectedIndex();
            // Accepts 0 to size-2. The last page and "no selection" (-1) are both left alone.
            if (index >= 0 && index < listModel.size() - 1) {
                ScannedDocument.ScannedPage element = listModel.get(index);
                listModel.remove(index); 
                listModel.add(index + 1, element);
                pageList.setSelectedIndex(index + 1); 
            }
        });
        rotateButton = new JButton("pivoter", new ImageIcon(Objects.requireNonNull(getClass().getResource("/rotate90.png"))));
        rotateButton.addActionListener(e -> {
            ScannedDocument.ScannedPage selectedPage = pageList.getSelectedValue();
            if (selectedPage != null) {
                // Rotates the page object in place. Resetting the same element makes the model
                // fire a change event, so the thumbnail is re-rendered from the rotated image.
                selectedPage.rotate();
                listModel.setElementAt(selectedPage, pageList.getSelectedIndex());
                pageList.revalidate();
                pageList.repaint();

                // The large preview is not refreshed by the list event, so it is rescaled here to
                // the current display width.
                pageDisplay.setIcon(resizeImage(selectedPage.getImage(), displayZone.getWidth()));
            }
        });
        deleteButton = new JButton("la supprimer", new ImageIcon(Objects.requireNonNull(getClass().getResource("/page_delete.png"))));
        deleteButton.addActionListener(e -> {
            ScannedDocument.ScannedPage selectedPage = pageList.getSelectedValue();
            if (selectedPage != null) {
                listModel.removeElementAt(pageList.getSelectedIndex());
                pageDisplay.setIcon(EMPTY_PAGE_DISPLAY);

                if (pageList.getModel().getSize() > 0) {
                    // Selecting the last remaining page fires the selection listener, which shows
                    // it in the preview in place of the empty image.
                    pageList.setSelectedIndex(pageList.getModel().getSize() - 1);
                }
            }
            exportPdfButton.setEnabled(pageList.getModel().getSize() > 0);
        });

        // Creating split pane for the display zone
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Starts the thumbnail column at 200 pixels. The minimum size set below keeps the user
        // from dragging it narrower.
        splitPane.setDividerLocation(PAGESLIST_WIDTH);
        createDisplayZone();
        splitPane.setRightComponent(displayZone);

        // Creating left panel to display thumbnails of scanned pages
        JScrollPane pageListScrollPane = createPageList();
        splitPane.setLeftComponent(pageListScrollPane);
        pageListScrollPane.setMinimumSize(new Dimension(PAGESLIST_WIDTH, 400));

        // Creating the list of scanners and associated components
        deviceComboBox = new JComboBox<>();
        // Fires on each change of the chosen scanner and refills the resolution, mode and source
        // combos for it.
        deviceComboBox.addActionListener(e -> selectDevice((ScanDevice) ((ListItem) Objects.requireNonNull(deviceComboBox.getSelectedItem())).key()));
        deviceResolution = new JComboBox<>();
        deviceMode = new JComboBox<>();
        deviceSource = new JComboBox<>();
        refreshButton = new JButton("Il en manque un ?", new ImageIcon(Objects.requireNonNull(getClass().getResource("/refresh.png"))));
        refreshButton.addActionListener(e -> refreshDevices());

        toolBarTop1 = new JToolBar();
        toolBarTop1.setMargin(new Insets(0, 5, 0, 5));
        JPanel toolBarTop1LeftPanel = new JPanel();
        JPanel toolBarTop1RightPanel = new JPanel();
        // Each toolbar gets the same layout: a left-aligned flow panel on the west and a
        // right-aligned flow panel on the east.
        toolBarTop1.setLayout(new BorderLayout());
        toolBarTop1LeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        toolBarTop1RightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        toolBarTop1.add(toolBarTop1LeftPanel, BorderLayout.WEST);
        toolBarTop1.add(toolBarTop1RightPanel, BorderLayout.EAST);

        toolBarTop2 = new JToolBar();
        toolBarTop2.setMargin(new Insets(0, 5, 0, 5));
        JPanel toolBarTop2LeftPanel = new JPanel();
        JPanel toolBarTop2RightPanel = new JPanel();
        toolBarTop2.setLayout(new BorderLayout());
        toolBarTop2LeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        toolBarTop2RightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        toolBarTop2.add(toolBarTop2LeftPanel, BorderLayout.WEST);
        toolBarTop2.add(toolBarTop2RightPanel, BorderLayout.EAST);

        toolBarBottom = new JToolBar();
        toolBarBottom.setMargin(new Insets(2, 5, 0, 5));
        JPanel toolBarBottomLeftPanel = new JPanel();
        JPanel toolBarBottomRightPanel = new JPanel();
        toolBarBottom.setLayout(new BorderLayout());
        toolBarBottomLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        toolBarBottomRightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        toolBarBottom.add(toolBarBottomLeftPanel, BorderLayout.WEST);
        toolBarBottom.add(toolBarBottomRightPanel, BorderLayout.EAST);

        // Labels and controls are added in reading order, so the toolbar reads as one French
        // sentence with the combos and buttons in place of words.
        toolBarTop1LeftPanel.add(new JLabel("J'utilise le", new ImageIcon(Objects.requireNonNull(getClass().getResource("/scan.png"))), JLabel.LEFT));
        toolBarTop1LeftPanel.add(deviceComboBox);
        toolBarTop1LeftPanel.add(new JLabel("("));
        toolBarTop1LeftPanel.add(refreshButton);
        toolBarTop1LeftPanel.add(new JLabel(")"));
        toolBarTop1LeftPanel.add(new JLabel("avec une résolution de"));
        toolBarTop1LeftPanel.add(deviceResolution);
        toolBarTop1LeftPanel.add(new JLabel("en"));
        toolBarTop1LeftPanel.add(deviceMode);
        toolBarTop1LeftPanel.add(new JLabel("depuis"));
        toolBarTop1LeftPanel.add(deviceSource);
        toolBarTop1LeftPanel.add(new JLabel("."));

        // Both phrasings are added. lockUI shows one set or the other depending on qualification
        // mode.
        toolBarTop2LeftPanel.add(humanLabel0);
        toolBarTop2LeftPanel.add(humanLabel1);
        toolBarTop2LeftPanel.add(typeDocumentComboBox);
        toolBarTop2LeftPanel.add(icon0);
        toolBarTop2LeftPanel.add(humanLabel2);
        toolBarTop2LeftPanel.add(dateSpinner);
        toolBarTop2LeftPanel.add(icon1);
        toolBarTop2LeftPanel.add(humanLabel3);
        toolBarTop2LeftPanel.add(obligataireComboBox);
        toolBarTop2LeftPanel.add(icon2);
        toolBarTop2LeftPanel.add(humanLabel4);
        toolBarTop2LeftPanel.add(humanLabel4b);
        toolBarTop2LeftPanel.add(scanButton);
        toolBarTop2LeftPanel.add(humanLabel5);
        toolBarTop2LeftPanel.add(exportPdfButton);
        toolBarTop2LeftPanel.add(humanLabel6);

        toolBarBottomLeftPanel.add(new JLabel("Au besoin, j'adapte le document en agissant sur la page sélectionnée : Je peux la faire", new ImageIcon(Objects.requireNonNull(getClass().getResource("/wand.png"))), JLabel.LEFT));
        toolBarBottomLeftPanel.add(moveUpButton);
        toolBarBottomLeftPanel.add(new JLabel(","));
        toolBarBottomLeftPanel.add(moveDownButton);
        toolBarBottomLeftPanel.add(new JLabel(","));
        toolBarBottomLeftPanel.add(rotateButton);
        toolBarBottomLeftPanel.add(new JLabel("ou même"));
        toolBarBottomLeftPanel.add(deleteButton);
        toolBarBottomLeftPanel.add(new JLabel("."));

        toolBarBottomRightPanel.add(new JLabel("Si nécessaire, j'ajuste", new ImageIcon(Objects.requireNonNull(getClass().getResource("/idea.png"))), JLabel.LEFT));
        toolBarBottomRightPanel.add(configButton);
        toolBarBottomRightPanel.add(new JLabel("."));

        configureMainWindow(toolBarTop1, toolBarTop2, toolBarBottom, splitPane);
        // Applies the qualification-mode visibility from the start, lazy or not.
        lockUI(false);

        // In lazy mode the scanner list stays empty until the refresh button is pressed.
        if (!lazy) {
            refreshDevices();
            // refreshDevices already calls selectDevice for the current choice in its done
            // callback. This explicitly picks the first scanner if the list holds one when
            // refreshDevices returns.
            if (deviceComboBox.getModel().getSize() > 0) {
                deviceComboBox.setSelectedIndex(0);
                selectDevice((ScanDevice) ((ListItem) Objects.requireNonNull(deviceComboBox.getSelectedItem())).key());
            }
        }

        setVisible(true);
        if (demo) {
            // Demo mode fills the list with four copies of a bundled sample page, so the editing
            // and export tools can be used with no scanner attached.
            BufferedImage sampleImage = toBufferedImage(new ImageIcon(Objects.requireNonNull(LoadingScreen.class.getResource("/sample.png"))));
            // updateUIAfterScan adds the page, selects it and refreshes the export button, just as
            // after a real scan.
            updateUIAfterScan(sampleImage);
            updateUIAfterScan(sampleImage);
            updateUIAfterScan(sampleImage);
            updateUIAfterScan(sampleImage);
        }
        scanButton.requestFocus();
    }

    private JComboBox<ListItem> createTypeDocumentComboBox() {
        JComboBox<ListItem> comboBox = new JComboBox<ListItem>();
        Vector<ListItem> newValues = new Vector<>();
        // The keys "facture" and "document" are used verbatim as the start of the PDF file name in
        // qualification mode. The labels are only what the user sees.
        newValues.add(new ListItem("facture", new JLabel("une facture")));
        newValues.add(new ListItem("document", new JLabel("un courrier")));
        comboBox.setModel(new DefaultComboBoxModel<>(newValues));
        comboBox.setRenderer(new ListItem.CellRenderer());
        return comboBox;
    }

    private JSpinner createDateSpiner() {
        // Starts on the current date, with no lower or upper bound. The arrows step one day at a
        // time.
        SpinnerDateModel model = new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH);
        JSpinner dateSpinner = new JSpinner(model);
        // Shown as dd/MM/yyyy, while the export writes the same date as yyyyMMdd.
        JSpinner.DateEditor editor = new JSpinner.DateEditor(dateSpinner, "dd/MM/yyyy");
        dateSpinner.setEditor(editor);
        return dateSpinner;
    }

    private JComboBox<ListItem> createObligataireComboBox() {
        return new JComboBox<>();
    }

    private void refreshObligatairesComboBox() {
        String obligatairesList = configurationHelper.loadObligatairesList();
        // The list is split on any line break, LF or CRLF. String.split drops trailing empty
        // entries.
        String[] obligataires = obligatairesList.split("\\R");
        Vector<ListItem> newValues = new Vector<>();
        for (String obligataire : obligataires) {
            // The key, with spaces replaced by underscores, goes into the file name, while the
            // label keeps the original text. For example, "Nord Ouest" is shown as is and written
            // as "Nord_Ouest".
            newValues.add(new ListItem(obligataire.replace(' ', '_'), new JLabel(obligataire)));
        }
        // A new model replaces the old one, so any previous obligataire choice is dropped and the
        // first entry is selected.
        obligataireComboBox.setModel(new DefaultComboBoxModel<>(newValues));
        obligataireComboBox.setRenderer(new ListItem.CellRenderer());
    }

    private void configureMainWindow(JToolBar toolBarTop1, JToolBar toolBarTop2, JToolBar toolBarBottom, JSplitPane splitPane) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Sized to the full screen, centred, then maximised. The explicit size is what the window
        // uses if the maximised state is left.
        setSize(screenSize.width, screenSize.height);
        setLocationRelativeTo(null);
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        setLayout(new BorderLayout());

        // Adding the toolbars
        JPanel toolbarsTopPanel = new JPanel();
        toolbarsTopPanel.setLayout(new BorderLayout());
        toolbarsTopPanel.add(toolBarTop1, BorderLayout.NORTH);
        toolbarsTopPanel.add(toolBarTop2, BorderLayout.SOUTH);
        add(toolbarsTopPanel, BorderLayout.NORTH);
        add(toolBarBottom, BorderLayout.SOUTH);

        // Adding the main content splitPane
        add(splitPane, BorderLayout.CENTER);

        // Setting up the close operation to delete the temporary image file
        addWindowListener(new WindowAdapter() {
            @Override
            @SneakyThrows
            public void windowClosing(WindowEvent e) {
                deleteTemporaryFile();
                System.exit(0); // This will close the application
            }
        });
    }

    private void deleteTemporaryFile() throws IOException {
        // Deleting only when present keeps closing before any scan from throwing
        // NoSuchFileException.
        Path tmpFile = Paths.get(TMP_IMAGES_PATH);
        if (Files.exists(tmpFile)) {
            Files.delete(tmpFile);
        }
    }

    private void createDisplayZone() {
        pageDisplay = new JLabel(EMPTY_PAGE_DISPLAY);
        pageDisplay.setOpaque(true); // This line is essential for the background color to be visible
        pageDisplay.setBackground(Color.BLACK); // Set the desired background color here

        pageDisplay.setHorizontalAlignment(JLabel.CENTER);
        displayZone = new JScrollPane(pageDisplay);
        // Rescales the current page to the new width whenever the preview area changes size, so
        // the preview always fits horizontally and scrolls vertically.
        displayZone.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updatePageDisplayImage(displayZone.getWidth());
            }
        });
    }

    private void updatePageDisplayImage(int targetWidth) {
        // Without a selected page the label keeps its current icon, either the empty image or the
        // last one set.
        if (pageList.getSelectedValue() != null) {
            pageDisplay.setIcon(resizeImage(pageList.getSelectedValue().getImage(), targetWidth));
        }
    }

    private JScrollPane createPageList() {
        pageList.setLayoutOrientation(JList.VERTICAL);

        // Custom cell renderer to paint a border around the selected item
        pageList.setCellRenderer((jList, scannedPage, index, isSelected, hasFocus) -> {
            // A new label is built for every paint. The thumbnail is scaled to the list width
            // minus 10 pixels, which leaves room for the 5-pixel border on both sides.
            JLabel jLabel = new JLabel(resizeImage(scannedPage.getThumbnail().getImage(), pageList.getWidth() - 10));
            jLabel.setBorder(BorderFactory.createLineBorder(isSelected ? Color.RED : Color.DARK_GRAY, THUMBNAILS_BORDER_THICKNESS));
            return jLabel;
        });

        // Listener to display the selected page
        pageList.addListSelectionListener(event -> {
            // Skips the intermediate events of a mouse drag and reacts only to the settled
            // selection.
            if (!event.getValueIsAdjusting()) {
                // Clears the flag on every page first, so at most one page is marked selected.
                clearPageSelection();
                ScannedDocument.ScannedPage selectedPage = pageList.getSelectedValue();
                if (selectedPage != null) {
                    selectedPage.setSelected(true);

                    pageDisplay.setIcon(resizeImage(selectedPage.getImage(), displayZone.getWidth()));
                }
            }
        });

        JScrollPane leftScrollPane = new JScrollPane(pageList);
        leftScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        leftScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Keep the cells as wide as the visible part of the list
        pageList.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Called whenever the list resizes, so cell width follows the width of the split
                // pane's left side.
                adjustPageListWidth(leftScrollPane);
            }
        });
        return leftScrollPane;
    }

    private void adjustPageListWidth(JScrollPane leftScrollPane) {
        int width = leftScrollPane.getViewport().getWidth();
        // For example, a 200-pixel viewport with a visible 15-pixel scrollbar gives 185-pixel
        // cells. With the scrollbar hidden the cells get the whole viewport.
        int scrollbarWidth = leftScrollPane.getVerticalScrollBar().isVisible() ? leftScrollPane.getVerticalScrollBar().getWidth() : 0;
        pageList.setFixedCellWidth(width - scrollbarWidth);
    }

    private void clearPageSelection() {
        ListModel<ScannedDocument.ScannedPage> model = pageList.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            model.getElementAt(i).setSelected(false);
        }
    }

    private void refreshDevices() {
        // Locked before the dialog appears and unlocked in done(), so the controls stay unusable
        // for the whole lookup.
        lockUI(true);

        JDialog waitingDialog = new LoadingScreen(ICON_HOURGLASS, "Chargement des scanners en cours, merci de patienter quelques instants...");

        SwingWorker<List<ScanDevice>, Void> worker = new SwingWorker<>() {
            @Override
            protected List<ScanDevice> doInBackground() throws Exception {
                // Device discovery runs on the worker thread so the window keeps repainting while
                // the backend searches.
                return scanUtilities.listDevices();
            }

            @Override
            protected void done() {
                try {
                    Vector<ListItem> newValues = new Vector<>();
                    // get() rethrows any failure of listDevices wrapped in an ExecutionException,
                    // caught below. On failure the previous device model is kept.
                    List<ScanDevice> devices = get();
                    for (ScanDevice device : devices) {
                        newValues.add(new ListItem(device, new JLabel(device.getLabel())));
                    }
                    deviceComboBox.setModel(new DefaultComboBoxModel<>(newValues));
                } catch (InterruptedException | ExecutionException e) {
                    JOptionPane.showMessageDialog(null, "Il est malheureusment impossible de récupérer la liste des scanners pour la raison suivante : " + e.getMessage(), "Erreur fatale", JOptionPane.ERROR_MESSAGE);
                    LOG.severe(e.getMessage());
                } finally {
                    // Runs on success and failure alike. It refreshes the resolution, mode and
                    // source combos for whatever scanner is now selected, then unlocks the window
                    // and closes the waiting dialog.
                    ListItem selectedItem = (ListItem) deviceComboBox.getSelectedItem();
                    if (selectedItem != null) {
                        selectDevice((ScanDevice) selectedItem.key());
                    }
                    lockUI(false);
                    waitingDialog.dispose();
                }
            }
        };
        worker.execute();
        // Shown after execute(), so the worker is already running whether or not this call blocks.
        waitingDialog.setVisible(true);
    }

    private void selectDevice(ScanDevice selectedDevice) {
        if (selectedDevice != null) {
            // The null checks make the method skip a combo that has not been assigned yet.
            if (deviceResolution != null) {
                deviceResolution.removeAllItems();
                int i = 0;
                boolean alreadyRecommanded = false;
                for (int resolution : selectedDevice.getResolutions()) {
                    // Only the first resolution at or above 300 dpi is labelled "recommandée" and
                    // selected. For example, with 75, 150, 300 and 600, index 2 (300) is chosen;
                    // the loop sets i to -1 there and stops counting. If no resolution reaches
                    // 300, the first item added stays selected.
                    boolean recommanded = resolution >= DEFAULT_DPI;
                    deviceResolution.addItem(new ListItem(resolution, new JLabel(resolution + " dpi" + (recommanded && !alreadyRecommanded ? " (recommandée)" : ""))));
                    if (recommanded) {
                        alreadyRecommanded = true;
                    }
                    if (i > -1) {
                        if (recommanded) {
                            deviceResolution.setSelectedIndex(i);
                            i = -1;
                        } else {
                            i++;
                        }
                    }
                }
            }

            if (deviceMode != null) {
                deviceMode.removeAllItems();
                int i = 0;
                for (ScanDevice.Mode mode : selectedDevice.getModes()) {
                    deviceMode.addItem(new ListItem(mode, new JLabel(mode.getLabel().toLowerCase())));
                    // Selects the colour mode wherever it appears in the device's list. If the
                    // device does not offer it, the first mode added stays selected.
                    if (mode.equals(DEFAULT_MODE)) {
                        deviceMode.setSelectedIndex(i);
                    }
                    i++;
                }
            }

            if (deviceSource != null) {
                deviceSource.removeAllItems();
                for (ScanDevice.Source source : selectedDevice.getSources()) {
                    // ADF is shown as the document feeder, and every other source is shown as the
                    // flatbed glass.
                    deviceSource.addItem(new ListItem(source, new JLabel(source.equals(ScanDevice.Source.ADF) ? "le chargeur de documents" : "la vitre à plat")));
                }
            }
        }
    }

    private JButton createConfigButton() {
        JButton configButton = new JButton("les options", new ImageIcon(Objects.requireNonNull(getClass().getResource("/options.png"))));
        configButton.setHorizontalTextPosition(SwingConstants.LEFT);
        configButton.addActionListener(e -> {
            ConfigEditorDialog dialog = new ConfigEditorDialog(null);
            dialog.setVisible(true);
            // Runs after setVisible returns, so what is read back depends on the dialog having
            // been closed by then.
            configurationHelper.reloadConfiguration();
            // The mode is re-read and lockUI is called below, so switching qualification mode
            // shows or hides its controls at once.
            this.qualificationMode = configurationHelper.getProperty(ConfigurationHelper.PROPERTY_QUALIFICATION_MODE).equals("true");
            refreshObligatairesComboBox();
            lockUI(false); // Return to a stable state
        });
        return configButton;
    }

    private JButton createScanButton() {
        JButton scanButton = new JButton("numérise", new ImageIcon(Objects.requireNonNull(getClass().getResource("/page_add.png"))));
        scanButton.setHorizontalTextPosition(SwingConstants.LEFT);
        scanButton.addActionListener(e -> startScan());
        return scanButton;
    }

    private void startScan() {
        ListItem selectedItem = (ListItem) deviceComboBox.getSelectedItem();

        // Check if the selectedItem is null and show an error if it is
        if (selectedItem == null) {
            showNoDeviceSelectedWarning();
            return;
        }

        // Cast the result of selectedItem key() to ScanDevice
        ScanDevice selectedDevice = (ScanDevice) selectedItem.key();

        // Logic to start scanning
        lockUI(true);

        JDialog waitingDialog = new LoadingScreen(ICON_SCAN, "Numérisation de la page en cours, ne touchez à rien pendant quelques instants...");

        // Start scanning in a new SwingWorker
        SwingWorker<Void, Void> worker = new SwingWorker<>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Runs on the worker thread. The scan and the PNG decode can take several seconds.
                final BufferedImage originalImage = scanImage(selectedDevice);
                // Post-processing and UI update
                SwingUtilities.invokeLater(() -> updateUIAfterScan(originalImage));
                return null;
            }

            @Override
            protected void done() {
                // The lock is released before any error is shown, so a failed scan never leaves
                // the window disabled.
                lockUI(false);
                waitingDialog.dispose();
                try {
                    // get() rethrows any failure of the scan as an ExecutionException.
                    get();
                } catch (InterruptedException | ExecutionException e) {
                    showScanError(e);
                }
            }
        };
        worker.execute();

        waitingDialog.setVisible(true);
    }

    private BufferedImage scanImage(ScanDevice selectedDevice) throws IOException, InterruptedException {
        File file = new File(TMP_IMAGES_PATH);
        // Reads the current choices in the three combos. An empty combo makes requireNonNull
        // throw, which reaches the user through get() and showScanError.
        int resolution = (int) ((ListItem) Objects.requireNonNull(deviceResolution.getSelectedItem())).key();
        ScanDevice.Mode mode = (ScanDevice.Mode) ((ListItem) Objects.requireNonNull(deviceMode.getSelectedItem())).key();
        ScanDevice.Source source = (ScanDevice.Source) ((ListItem) Objects.requireNonNull(deviceSource.getSelectedItem())).key();
        // The backend writes into the shared temporary file, replacing the previous scan.
        scanUtilities.scanImage(selectedDevice, file, resolution, mode, source);
        // ImageIO.read returns null when no reader recognises the file, as when the scan wrote
        // nothing.
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("Aucune image lisible n'a été reçue du scanner");
        }
        return image;
    }

    private void updateUIAfterScan(BufferedImage originalImage) {
        // Every scan becomes a new page at the end of the list.
        ScannedDocument.ScannedPage newPage = new ScannedDocument.ScannedPage(originalImage, false);
        listModel.addElement(newPage);
        // Selecting the new page fires the selection listener, which shows it at full preview
        // width.
        pageList.setSelectedIndex(listModel.getSize() - 1); // Set the last added page as selected

        scanButton.setEnabled(true);
        lockUI(false);
    }

    private void lockUI(boolean lock) {
        // Disabling the page list
        pageList.setEnabled(!lock);

        // Disabling the toolbars
        toolBarTop1.setEnabled(!lock);
        toolBarTop2.setEnabled(!lock);
        toolBarBottom.setEnabled(!lock);

        // In qualification mode, "un document," and " je " are hidden, and the type, date and
        // obligataire controls with their icons and joining words are shown. Outside it, the
        // reverse. This keeps the toolbar text a single sentence in both modes.
        humanLabel1.setVisible(!qualificationMode);
        humanLabel2.setVisible(qualificationMode);
        humanLabel3.setVisible(qualificationMode);
        humanLabel4.setVisible(qualificationMode);
        humanLabel4b.setVisible(!qualificationMode);
        icon0.setVisible(qualificationMode);
        icon1.setVisible(qualificationMode);
        icon2.setVisible(qualificationMode);
        typeDocumentComboBox.setVisible(qualificationMode);
        dateSpinner.setVisible(qualificationMode);
        obligataireComboBox.setVisible(qualificationMode);

        // Adjusting the export button state
        exportPdfButton.setEnabled(pageList.getModel().getSize() > 0);
    }

    private void showNoDeviceSelectedWarning() {
        JOptionPane.showMessageDialog(this, "Vous êtes allés un peu vite, veuillez choisir un scanner avant de continuer ! Peut-être avez-vous oublié de l'allumer ?", "Pas de scanner sélectionné", JOptionPane.WARNING_MESSAGE);
    }

    private void showScanError(Exception e) {
        JOptionPane.showMessageDialog(this, "Une erreur est malheureusment survenur pendant la numérisation : " + e.getMessage(), "Erreur de communication avec le scanner", JOptionPane.ERROR_MESSAGE);
        LOG.severe(e.getMessage());
    }

    private ImageIcon resizeImage(Image originalImage, int targetWidth) {
        // Get the width and height of the original image
        int width = originalImage.getWidth(this);
        int height = originalImage.getHeight(this);

        // Keeps the aspect ratio. For example, a 2480 x 3508 page scaled to 800 pixels gets 3508 *
        // 800 / 2480 = 1131.6, truncated to 1131.
        int heightTarget = (int) ((1.0 * targetWidth / width) * height);

        // Create a resized version of the original image
        Image resizedImage = new BufferedImage(targetWidth, heightTarget, BufferedImage.TYPE_INT_RGB);
        resizedImage.getGraphics().drawImage(originalImage, 0, 0, targetWidth, heightTarget, null);

        return new ImageIcon(resizedImage);
    }
    
    /**
     * Draws the icon's image at its natural size onto an ARGB buffer, so a loaded icon can be
     * treated as a scanned page.
     */
    public static BufferedImage toBufferedImage(ImageIcon icon) {
        Image image = icon.getImage();
        BufferedImage bufferedImage = new BufferedImage(
                image.getWidth(null),
                image.getHeight(null),
                BufferedImage.TYPE_INT_ARGB
        );
        
        Graphics graphics = bufferedImage.getGraphics();
        graphics.drawImage(image, 0, 0, null);
        
        return bufferedImage;
    }
}
