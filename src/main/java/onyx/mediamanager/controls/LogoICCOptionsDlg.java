package onyx.mediamanager.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.LogoICCOptions;
import onyx.mediamanager.utils.SortablePoint;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ICC options build dialog.
 * 
 */
@LanguageResourceKey("mediamanager/controls")
public class LogoICCOptionsDlg extends BasicDialog implements ChangeListener, DocumentListener, DialogListener {
    /** The profile that this dialog is working with. */
    private Profile profile;
    /** The options the user selected. */
    private LogoICCOptions options;
    /** The label for the name field. */
    private JLabel nameLabel;
    /** The text field for the ICC profile's name. */
    private FileNameTextField nameField;
    /** The spinner for the start black value. */
    private IntegerEdit startBlackSpinner;
    /** The spinner for the K ink limit. */
    private IntegerEdit blackInkLimitSpinner;
    /** The spinner for the black width. */
    private IntegerEdit blackWidthSpinner;
    /** The combo box that lists the various black types. */
    private JComboBox<String> blackTypeCombo;
    /** The combo boxe that lists the gray balance values. */
    private JComboBox<String> grayBalanceCombo;
    /** The label that displays the total ink limit. */
    private JLabel totalInkLimitLabel;
    /** A label displaying the ink limit text. */
    private JLabel inkLimitLabel;
    /** The cyan spinner. */
    private IntegerEdit cyanSpinner;
    /** The magenta spinner. */
    private IntegerEdit magentaSpinner;
    /** The yellow spinner. */
    private IntegerEdit yellowSpinner;
    /** A label displaying the x mouse position. */
    private StaticLabel xLabel;
    /** A label displaying the y mouse position. */
    private StaticLabel yLabel;
    /** The component where the graph is drawn. */
    private LogoICCOptionsGraph graph;
    /** The number of grid points in the color table. */
    private JComboBox<String> tableSizeCombo;
    /** The ICC profile verision to use. */
    private JComboBox<String> profileVersionCombo;
    /** The gamut algorithm to use. */
    private JComboBox<String> gamutCombo;
    /** The light source used when viewing the data. */
    private JComboBox<String> lightSourceCombo;
    /** Can use large input profile. */
    private JCheckBox profileSizeCB;
    /** Balance the black point. */
    private JCheckBox balanceCB;
    /** Correct for Optical Brighteners. */
    private JCheckBox correctCB;
    /** Did the user exit the dialog by clicking the ok button? */
    private boolean okPressed = false;

    /**
     * Constructor for the Logo ICC options dialog.
     * 
     * @param parent Component used to determine what frame/window is the parent of the new dialog.
     * @param profileIn The profile that is being used.
     * @param optionsIn The options that were passed in and make up the default values.
     * @param showNameFields If true, fields to get the ICC Profile name will be added to the dialog.  This
     *                       is usually false when the profile is a file based profile and the name comes from
     *                       the profile's document name.
     */
    public LogoICCOptionsDlg(Component parent, Profile profileIn, LogoICCOptions optionsIn, boolean showNameFields) {
        super(parent, true);

        this.profile = profileIn;

        // Set the title.
        setTitle(getString("build_options"));

        setIconsOnButtons(false);
        setAcceptVisible(true);
        // Accept starts disabled; setOptions calls validateName at the end of the constructor to
        // enable it once a name is present.
        enableAcceptButton(false);
        setCancelVisible(true);
        setDefaultButton(0);
        // The dialog must stay open after Accept so accept() can return early on a cancelled
        // rename or a duplicate name. Closing happens only through the explicit dispose calls.
        setDisposeOnAction(false);
        setListener(this);
        setResizable(true);

        // The name label and field for the ICC profile's name.
        nameLabel = new JLabel(getString("name_colon"));
        nameField = new FileNameTextField(25, 0);
        nameField.getDocument().addDocumentListener(this);

        // The start black spinner.
        startBlackSpinner = new IntegerEdit(0, 0, 100, 1);
        startBlackSpinner.addChangeListener(this);

        // The black ink limit field.
        blackInkLimitSpinner = new IntegerEdit(0, 0, 100, 1);
        blackInkLimitSpinner.addChangeListener(this);

        // The black width field.
        blackWidthSpinner = new IntegerEdit(0, 0, 100, 1);
        blackWidthSpinner.addChangeListener(this);

        // The black generation type.
        blackTypeCombo = new JComboBox<String>();
        blackTypeCombo.addItem("UCR");
        blackTypeCombo.addItem("GCR 1");
        blackTypeCombo.addItem("GCR 2");
        blackTypeCombo.addItem("GCR 3");
        blackTypeCombo.addItem("GCR 4");
        blackTypeCombo.addItem(getString("max_k"));
        blackTypeCombo.addItem(getString("no_k"));
        blackTypeCombo.addActionListener(this);

        // The gray balance.
        grayBalanceCombo = new JComboBox<String>();
        grayBalanceCombo.addItem(getString("paper_gray"));
        grayBalanceCombo.addItem(getString("preserve_gray"));
        grayBalanceCombo.addActionListener(this);

        // The total ink limit label.
        totalInkLimitLabel = new JLabel();

        inkLimitLabel = new JLabel();

        // Cyan spinner.
        cyanSpinner = new IntegerEdit(0, 0, 100, 1);
        cyanSpinner.setColumns(4);
        cyanSpinner.addChangeListener(this);

        // Magenta spinner.
        magentaSpinner = new IntegerEdit(0, 0, 100, 1);
        magentaSpinner.setColumns(4);
        magentaSpinner.addChangeListener(this);

        // Yellow spinner.
        yellowSpinner = new IntegerEdit(0, 0, 100, 1);
        yellowSpinner.setColumns(4);
        yellowSpinner.addChangeListener(this);

        // The x and y location labels.
        xLabel = new StaticLabel();
        yLabel = new StaticLabel();

        // The graph is given this dialog, which provides setMousePos and clearMousePos for the
        // position labels.
        graph = new LogoICCOptionsGraph(this);

        // The table size.
        tableSizeCombo = new JComboBox<String>();
        tableSizeCombo.addItem(getString("33_grid_points"));
        tableSizeCombo.addItem(getString("41_grid_points"));

        // The ICC profile verison.
        profileVersionCombo = new JComboBox<String>();
        profileVersionCombo.addItem(getString("version2x"));
        profileVersionCombo.addItem(getString("version4x"));

        // Gamut mapping algorithm.
        gamutCombo = new JComboBox<String>();
        gamutCombo.addItem(getString("classic"));
        gamutCombo.addItem(getString("chroma_plus"));

        // The light source to use to view the data.
        lightSourceCombo = new JComboBox<String>();
        lightSourceCombo.addItem("A");
        lightSourceCombo.addItem("C");
        lightSourceCombo.addItem("D50");
        lightSourceCombo.addItem("D65");
        lightSourceCombo.addItem("D93");
        lightSourceCombo.addItem("F1");
        lightSourceCombo.addItem("F2");
        lightSourceCombo.addItem("F3");
        lightSourceCombo.addItem("F4");
        lightSourceCombo.addItem("F5");
        lightSourceCombo.addItem("F6");
        lightSourceCombo.addItem("F7");
        lightSourceCombo.addItem("F8");
        lightSourceCombo.addItem("F9");
        lightSourceCombo.addItem("F10");
        lightSourceCombo.addItem("F11");
        lightSourceCombo.addItem("F12");

        // Use a large input profile.
        profileSizeCB = new JCheckBox(getString("use_large_input"));

        // Balance the black point.
        balanceCB = new JCheckBox(getString("balance_black_point"));

        // Correct for Optical Brighteners
        correctCB = new JCheckBox(getString("optical_brightener"));

        // Set up the main panel.
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.setLayout(new StackedBorderLayout(5, 5));
        setView(mainPanel);

        // Set up the name panel.
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new StackedBorderLayout(10, 10));

        // Set up the black generation panel.  This panel contains the black generation controls.
        JPanel blackPanel = new JPanel();
        blackPanel.setLayout(new StackedBorderLayout());
        blackPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));

        // Set up the graph panel.  This panel contains the position labels and the graph itself.
        JPanel graphPanel = new JPanel();
        graphPanel.setLayout(new StackedBorderLayout());

        // Other options panel.
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new StackedBorderLayout());
        optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("other_options")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // Add the name label and field to the name panel.
        namePanel.add(nameLabel, "West");
        namePanel.add(nameField, "West");

        // Add the start black label and spinner.
        JPanel startBlackPanel = new JPanel();
        startBlackPanel.setLayout(new StackedBorderLayout());
        startBlackPanel.add(new JLabel(getString("start_black")), "North");
        startBlackPanel.add(startBlackSpinner, "NorthLeft");

        // Add the ink limit label and spinner.
        JPanel inkLimitPanel = new JPanel();
        inkLimitPanel.setLayout(new StackedBorderLayout());
        inkLimitPanel.add(new JLabel(getString("primary_black_limit")), "North");
        inkLimitPanel.add(blackInkLimitSpinner, "NorthLeft");

        // Add the start black and ink limit panels to a new panel so they sit next to each other.
        JPanel topRowPanel = new JPanel();
        topRowPanel.setLayout(new StackedBorderLayout(10, 10));
        topRowPanel.add(startBlackPanel, "West");
        topRowPanel.add(inkLimitPanel, "West");

        // Add the cyan components.
        JPanel cyanPanel = new JPanel();
        cyanPanel.setLayout(new StackedBorderLayout());
        cyanPanel.add(new JLabel("C"), "North");
        cyanPanel.add(cyanSpinner, "NorthLeft");

        // Add the magenta components.
        JPanel magentaPanel = new JPanel();
        magentaPanel.setLayout(new StackedBorderLayout());
        magentaPanel.add(new JLabel("M"), "North");
        magentaPanel.add(magentaSpinner, "NorthLeft");

        // Add the yellow components.
        JPanel yellowPanel = new JPanel();
        yellowPanel.setLayout(new StackedBorderLayout());
        yellowPanel.add(new JLabel("Y"), "North");
        yellowPanel.add(yellowSpinner, "NorthLeft");

        // Now add the cyan, magenta and yellow components together.
        JPanel inkPanel = new JPanel();
        inkPanel.setLayout(new StackedBorderLayout(10, 10));
        inkPanel.add(cyanPanel, "West");
        inkPanel.add(magentaPanel, "West");
        inkPanel.add(yellowPanel, "West");

        // Add components to the black panel.
        blackPanel.add(topRowPanel, "North");
        blackPanel.add(Box.createVerticalStrut(10), "North");
        blackPanel.add(new JLabel(getString("black_width")), "North");
        blackPanel.add(blackWidthSpinner, "NorthLeft");
        blackPanel.add(Box.createVerticalStrut(10), "North");
        blackPanel.add(new JLabel(getString("black_generation")), "North");
        blackPanel.add(blackTypeCombo, "North");
        blackPanel.add(Box.createVerticalStrut(10), "North");
        blackPanel.add(new JLabel(getString("gray_balance")), "North");
        blackPanel.add(grayBalanceCombo, "North");
        blackPanel.add(Box.createVerticalStrut(10), "North");
        blackPanel.add(totalInkLimitLabel, "North");
        blackPanel.add(inkLimitLabel, "NorthRight");
        blackPanel.add(Box.createVerticalStrut(10), "North");
        blackPanel.add(inkPanel, "North");

        // Add the labels for the mouse position.
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(2, 2, 10, 0));
        labelPanel.add(new JLabel(getString("x_pos")));
        labelPanel.add(new JLabel(getString("y_pos")));
        labelPanel.add(xLabel);
        labelPanel.add(yLabel);

        // Add the position labels and the graph.
        graphPanel.add(labelPanel, "NorthCenter");
        graphPanel.add(Box.createVerticalStrut(5), "North");
        graphPanel.add(graph);

        // Add components to the options panel.
        optionsPanel.add(new JLabel(getString("table_size")), "North");
        optionsPanel.add(tableSizeCombo, "North");
        optionsPanel.add(Box.createVerticalStrut(10), "North");
        optionsPanel.add(new JLabel(getString("icc_profile_version")), "North");
        optionsPanel.add(profileVersionCombo, "North");
        optionsPanel.add(Box.createVerticalStrut(10), "North");
        optionsPanel.add(new JLabel(getString("gamut_mapping")), "North");
        optionsPanel.add(gamutCombo, "North");
        optionsPanel.add(Box.createVerticalStrut(10), "North");
        optionsPanel.add(new JLabel(getString("viewing_light_source")), "North");
        optionsPanel.add(lightSourceCombo, "North");
        optionsPanel.add(Box.createVerticalStrut(10), "North");
        optionsPanel.add(profileSizeCB, "North");
        optionsPanel.add(Box.createVerticalStrut(10), "North");
        optionsPanel.add(balanceCB, "North");
        optionsPanel.add(Box.createVerticalStrut(10), "North");
        optionsPanel.add(correctCB, "North");

        // Add sub-components to the main panel.
        JPanel blackGenerationPanel = new JPanel();
        blackGenerationPanel.setBorder(BorderFactory.createTitledBorder(getString("black_generation")));
        blackGenerationPanel.setLayout(new StackedBorderLayout(5, 5));
        blackGenerationPanel.add(blackPanel, "West");
        blackGenerationPanel.add(graphPanel, "Center");

        // Without the name fields the name field is never showing, so accept() skips both the
        // rename prompt and the duplicate check.
        if (showNameFields) {
            mainPanel.add(namePanel, "North");
            mainPanel.add(Box.createVerticalStrut(10), "North");
        }
        mainPanel.add(blackGenerationPanel, "Center");
        mainPanel.add(optionsPanel, "East");

        // Set the options for the dialog based on the options passed in.
        setOptions(optionsIn);

        // Update the graph.
        updateGraph();
    }

    /**
     * Sets the options on the dialog based on the passed in options.
     * 
     * @param newOptions The options to set on the dialog.
     */
    private void setOptions(LogoICCOptions newOptions) {
        // The working copy is stored before any control is set. The change and action listeners
        // compare each new control value with this copy, so the setValue and setSelectedIndex
        // calls below find equal values and neither re-save nor redraw.
        options = newOptions.clone();

        nameLabel.setEnabled(!newOptions.readOnly);
        nameField.setEnabled(!newOptions.readOnly);
        if (newOptions.name != null) {
            nameField.setText(newOptions.name);
        }
        startBlackSpinner.setValue(newOptions.startBlack);

        blackInkLimitSpinner.setValue(newOptions.blackInkLimit);
        blackWidthSpinner.setValue(newOptions.blackWidth);
        setCombo(blackTypeCombo, newOptions.blackType, "BlackType");
        setCombo(grayBalanceCombo, newOptions.greyBalance, "GrayBalance");
        cyanSpinner.setValue(newOptions.cyanInkLimit);
        magentaSpinner.setValue(newOptions.magInkLimit);
        yellowSpinner.setValue(newOptions.yellowInkLimit);

        setCombo(tableSizeCombo, newOptions.tableSize, "TableSize");
        setCombo(profileVersionCombo, newOptions.iccProfileVersion, "ProfileVersion");
        setCombo(gamutCombo, newOptions.gamutMapping, "GamutCombo");
        setCombo(lightSourceCombo, newOptions.viewLightSource, "LightSource");

        profileSizeCB.setSelected(newOptions.inputProfileSize);
        balanceCB.setSelected(newOptions.blackBalance);
        correctCB.setSelected(newOptions.brightenerCorrection);

        updateTotalInkLabel();

        // Save the changes to the profile.
        newOptions.saveToProfile(profile);

        // saveToProfile writes the incoming options into the profile before the graph is drawn,
        // because updateGraph reads its curves back from the profile's swatch info, not from the
        // controls.
        updateGraph();
        // The accept button stays disabled until a non-empty name is present. This applies even
        // when the name panel is hidden, since the field still holds whatever name the options
        // supplied.
        validateName();
    }

    /**
     * Sets the selected index on the combo to what can be a stored value.
     * If the value is invalid then the first item in the list will be selected.
     * 
     * @param combo The combo box to set the selected index of.
     * @param index The index of or to search for.
     * @param name The name of the combo box.  This is used for error reporting.
     */
    private void setCombo(JComboBox<?> combo, int index, String name) {
        // Stored indexes may come from older or hand-edited options. Any value outside 0 to
        // itemCount - 1, such as -1 or 7 for a two-item combo, is logged and replaced by the first
        // item rather than throwing.
        if ((index >= 0) && (index < combo.getItemCount())) {
            combo.setSelectedIndex(index);
        }
        else {
            ErrorLog.getInstance().logWarning("cannot find index specified for combo " + name);
            combo.setSelectedIndex(0);
        }
    }

    /**
     * Get the options the user build in the dialog.
     * 
     * @return The options that were build in this dialog.
     */
    public LogoICCOptions getOptions() {
        return options;
    }

    /**
     * Updates the labels showing the mouse position over the graph.
     * 
     * @param x The x location.
     * @param y The y location.
     */
    public void setMousePos(long x, long y) {
        // Values are shown as whole percentages, for example 42 becomes "42%". The label width is
        // fixed by StaticLabel, so it does not change as the text changes.
        xLabel.setText(x + "%");
        yLabel.setText(y + "%");
    }

    /**
     * Clears the mouse position labels.
     */
    public void clearMousePos() {
        // Clearing the text does not resize the labels, because StaticLabel fixes their preferred
        // size.
        xLabel.setText("");
        yLabel.setText("");
    }

    /**
     * Returns true if the ok button is pressed.
     * 
     * @return True if the ok button is pressed.
     */
    public boolean okPressed() {
        return okPressed;
    }

    /**
     * DialogListener method.
     */
    public void accept() {
        // isShowing is false when the name panel was left out or the dialog is not on screen, so
        // in that case the name already in options is kept unchanged.
        if (options.readOnly && nameField.isShowing()) {
            // Read-only options may not be overwritten under their own name, so a new name is
            // requested. Cancelling that prompt leaves this dialog open with nothing saved.
            NewICCNameDialog dlg = new NewICCNameDialog(getDialog());
            dlg.setVisible(true);
            if (dlg.okPressed()) {
                options.name = dlg.getICCName();
            }
            else {
                return;
            }
        }
        else if (nameField.isShowing()) {
            options.name = nameField.getText();
            String targetName = nameField.getText();
            // A duplicate is any file in ICCOptions.path named "<name>.xml", compared
            // case-insensitively. For example "Logo" clashes with "logo.XML".
            targetName += ".xml";

            File dir = new File(ICCOptions.path);
            boolean foundDuplicate = false;

            if (dir.exists()) {
                File[] list = dir.listFiles();
                // listFiles returns null if the directory cannot be read; the check is then
                // skipped and the name is accepted.
                if (list != null) {
                    for (int count = 0; count < list.length; count++) {
                        String path = list[count].getName();
                        if (targetName.compareToIgnoreCase(path) == 0) {
                            MessageDialog mDlg = new MessageDialog(getDialog(), getString("icc_name_duplicate"), "", MessageDialog.ERROR_MESSAGE);
                            mDlg.setVisible(true);

                            nameField.setSelectionStart(0);
                            nameField.setSelectionEnd(nameField.getText().length());
                            nameField.requestFocus();
                            // The whole name is selected and focused so the user can type a
                            // replacement right away. Returning keeps the dialog open.
                            foundDuplicate = true;
                            break;
                        }
                    }
                }
            }

            if (foundDuplicate) {
                return;
            }
        }

        // Once a name is accepted the options become editable copies. The black-generation and
        // ink-limit fields were already written into options as each control changed, so only the
        // remaining controls are copied here.
        options.readOnly = false;

        options.tableSize = tableSizeCombo.getSelectedIndex();
        options.iccProfileVersion = profileVersionCombo.getSelectedIndex();
        options.gamutMapping = gamutCombo.getSelectedIndex();
        options.viewLightSource = lightSourceCombo.getSelectedIndex();
        options.inputProfileSize = profileSizeCB.isSelected();
        options.blackBalance = balanceCB.isSelected();
        options.brightenerCorrection = correctCB.isSelected();

        // totalInkLimit is derived from the four spinners and is not stored per change, so it is
        // recomputed at this point.
        options.totalInkLimit = getTotalInkLimit();

        options.saveToProfile(profile);

        // okPressed is set only on this path. Cancel and the early returns above leave it false.
        okPressed = true;

        dispose();
    }

    /**
     * DialogListener method.
     */
    public void cancel() {
        // okPressed stays false, so callers see the dialog as cancelled. Changes already saved to
        // the profile while editing are not rolled back here.
        dispose();
    }

    /**
     * DialogListener method.
     */
    public void help() {
    }

    /**
     * Checks to see if the fields are valid.
     */
    private void validateName() {
        // Only emptiness is checked here. The duplicate-name check runs in accept().
        enableAcceptButton(nameField.getText().length() > 0);
    }

    /**
     * Updates the graph based on the profile.
     */
    private void updateGraph() {
        try {
            String info = profile.getSwatchSpecialInfo(0);
            ArrayList<ArrayList<SortablePoint>> pointsList = new ArrayList<ArrayList<SortablePoint>>();

            // With no swatch info the graph receives an empty list and shows no curves.
            if (info != null && info.length() > 0) {
                // Get the black generation points.
                Document doc = XMLUtil.loadXML(info);
                NodeList nodeList = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Black");

                // Curves are appended in the order black, cyan, magenta, yellow. When an element
                // is missing it is skipped rather than replaced, so later curves move to a lower
                // index in the list.
                if (nodeList.getLength() > 0) {
                    Node n = nodeList.item(0);
                    if (n != null) {
                        ArrayList<SortablePoint> pointList = getPoints(n);
                        // Points are sorted before drawing, since the XML child order is not
                        // relied on.
                        Collections.sort(pointList);
                        pointsList.add(pointList);
                    }
                }

                nodeList = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Cyan");

                if (nodeList.getLength() > 0) {
                    Node n = nodeList.item(0);
                    if (n != null) {
                        ArrayList<SortablePoint> pointList = getPoints(n);
                        Collections.sort(pointList);
                        pointsList.add(pointList);
                    }
                }

                nodeList = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Magenta");

                if (nodeList.getLength() > 0) {
                    Node n = nodeList.item(0);
                    if (n != null) {
                        ArrayList<SortablePoint> pointList = getPoints(n);
                        Collections.sort(pointList);
                        pointsList.add(pointList);
                    }
                }

                nodeList = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Yellow");

                if (nodeList.getLength() > 0) {
                    Node n = nodeList.item(0);
                    if (n != null) {
                        ArrayList<SortablePoint> pointList = getPoints(n);
                        Collections.sort(pointList);
                        pointsList.add(pointList);
                    }
                }
            }

            graph.updateGraph(pointsList);
        }
        catch (ColorProcessException ex) {
            ex.printStackTrace();
        }
        catch (XMLParsingException ex) {
            ErrorLog.getInstance().logError("Could not parse the ICC options");
            ex.printStackTrace();
        }
    }

    /**
     * Gets the x/y points from the given node.  The passed in node must be the parent
     * of the point nodes (R0, R1, etc.)
     * 
     * @param node The parent node.
     * 
     * @return The list of points.
     */
    private ArrayList<SortablePoint> getPoints(Node node) {
        ArrayList<SortablePoint> pointList = new ArrayList<SortablePoint>();

        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            // Only element children whose names start with "R" count as points. Text nodes such as
            // whitespace between elements are ignored.
            if ((n.getNodeType() == Node.ELEMENT_NODE) && n.getNodeName().startsWith("R")) {
                double x = 0d;
                double y = 0d;

                // The point should have an x/y attribute.
                NamedNodeMap map = n.getAttributes();
                Node n2 = map.getNamedItem("x");
                if (n2 != null) {
                    String value = n2.getNodeValue();
                    if (value != null) {
                        // Commas are turned into dots so values written with a decimal comma still
                        // parse. For example "12,5" becomes 12.5.
                        value = value.replaceAll(",", ".");

                        try {
                            x = Double.valueOf(value);
                        }
                        catch (NumberFormatException e) {
                            ErrorLog.getInstance().logError(e.getMessage());
                            x = 0d;
                        }
                    }
                }
                
                n2 = map.getNamedItem("y");
                if (n2 != null) {
                    String value = n2.getNodeValue();
                    if (value != null) {
                        value = value.replaceAll(",", ".");

                        try {
                            y = Double.valueOf(value);
                        }
                        catch (NumberFormatException e) {
                            ErrorLog.getInstance().logError(e.getMessage());
                            y = 0d;
                        }
                    }
                }

                pointList.add(new SortablePoint(x, y));
            }
        }

        return pointList;
    }

    /**
     * Returns the total ink limit value.
     * 
     * @return The total ink limit value.
     */
    private int getTotalInkLimit() {
        // Each spinner ranges from 0 to 100, so the sum is 0 to 400. For example K 100 + C 80 + M
        // 80 + Y 80 = 340.
        return blackInkLimitSpinner.getValue() + cyanSpinner.getValue() + magentaSpinner.getValue() + yellowSpinner.getValue();
    }

    /**
     * Updates the total ink label with the ink value.
     */
    private void updateTotalInkLabel() {
        int ink = getTotalInkLimit();
        // For a total of 340 this gives the localized prefix followed by " 340%".
        String text = getString("total_ink_limit_colon") + " " + ink + "%";
        totalInkLimitLabel.setText(text);
    }

    /**
     * Intercept various events.
     * 
     * @param e The even that happened.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        boolean updateGraph = false;

        if (e.getSource().equals(blackTypeCombo)) {
            // The event also fires when setOptions selects the current value. The comparison
            // avoids an extra profile save and redraw in that case.
            if (blackTypeCombo.getSelectedIndex() != options.blackType) {
                options.blackType = blackTypeCombo.getSelectedIndex();
                // The profile is updated on every change so the redrawn graph reflects the new
                // setting, even if the dialog is later cancelled.
                options.saveToProfile(profile);

                updateGraph = true;
            }
        }
        else if (e.getSource().equals(grayBalanceCombo)) {
            if (grayBalanceCombo.getSelectedIndex() != options.greyBalance) {
                options.greyBalance = grayBalanceCombo.getSelectedIndex();
                options.saveToProfile(profile);

                updateGraph = true;
            }
        }
        else {
            // Events from other sources, such as the dialog's own buttons, go to BasicDialog so
            // accept and cancel still work.
            super.actionPerformed(e);
        }

        if (updateGraph) {
            updateGraph();
        }
    }

    /**
     * The state of an IntegerEdit control
     * has changed.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        boolean updateGraph = false;

        if (event.getSource().equals(startBlackSpinner)) {
            // Each branch acts only when the spinner differs from the working copy, which skips
            // the echo from setOptions.
            if (startBlackSpinner.getValue().intValue() != options.startBlack) {
                options.startBlack = startBlackSpinner.getValue();
                options.saveToProfile(profile);

                updateGraph = true;
            }
        }
        else if (event.getSource().equals(blackInkLimitSpinner)) {
            if (blackInkLimitSpinner.getValue().intValue() != options.blackInkLimit) {
                // The black limit and the C, M and Y limits feed the total, so those branches
                // refresh the total label. The start and width branches do not need to.
                options.blackInkLimit = blackInkLimitSpinner.getValue();
                updateTotalInkLabel();
                options.saveToProfile(profile);

                updateGraph = true;
            }
        }
        else if (event.getSource().equals(blackWidthSpinner)) {
            if (blackWidthSpinner.getValue().intValue() != options.blackWidth) {
                options.blackWidth = blackWidthSpinner.getValue();
                options.saveToProfile(profile);

                updateGraph = true;
            }
        }
        else if (event.getSource().equals(cyanSpinner)) {
            if (cyanSpinner.getValue().intValue() != options.cyanInkLimit) {
                options.cyanInkLimit = cyanSpinner.getValue();
                updateTotalInkLabel();
                options.saveToProfile(profile);

                updateGraph = true;
            }
        }
        else if (event.getSource().equals(magentaSpinner)) {
            if (magentaSpinner.getValue().intValue() != options.magInkLimit) {
                options.magInkLimit = magentaSpinner.getValue();
                updateTotalInkLabel();
                options.saveToProfile(profile);

                updateGraph = true;
            }
        }
        else if (event.getSource().equals(yellowSpinner)) {
            if (yellowSpinner.getValue().intValue() != options.yellowInkLimit) {
                options.yellowInkLimit = yellowSpinner.getValue();
                updateTotalInkLabel();
                options.saveToProfile(profile);

                updateGraph = true;
            }
        }

        // The graph is redrawn at most once per event, after the profile has been saved.
        if (updateGraph) {
            updateGraph();
        }
    }

    /**
     * The following methods keep track of the field so the ICC options name
     * can be verified.  Since it is possible to select text in a field and
     * delete it using the keyboard not all of these would be necessary.
     * These are included to help ensure that if a key combination occurs
     * that is not expected it will not cause problems.
     * 
     * @param e The DocumentEvent that occurred.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        validateName();
    }

    /**
     * The following methods keep track of the field so the ICC options name
     * can be verified.  Since it is possible to select text in a field and
     * delete it using the keyboard not all of these would be necessary.
     * These are included to help ensure that if a key combination occurs
     * that is not expected it will not cause problems.
     * 
     * @param e The DocumentEvent that occurred.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        validateName();
    }

    /**
     * The following methods keep track of the field so the ICC options name
     * can be verified.  Since it is possible to select text in a field and
     * delete it using the keyboard not all of these would be necessary.
     * These are included to help ensure that if a key combination occurs
     * that is not expected it will not cause problems.
     * 
     * @param e The DocumentEvent that occurred.
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        validateName();
    }

    /**
     * Get a string from the resource provider.
     * 
     * @param key The key of the string to get.
     * @return The string associated with the key.
     */
    public static String getString(String key) {
        // Strings are looked up under this class, matching the resource key annotation on the
        // class.
        return ResourceProvider.Factory.getInstance().getString(LogoICCOptionsDlg.class, key);
    }

    /**
     * Used to prevent the preferred size of the label displaying the x and y axes for the graph
     * moving controls around. If the label is a different length from time to time the size can
     * cause the dialog to grow or shrink. It also changes the way the graph is drawn.
     * 
     */
    class StaticLabel extends JLabel {
        /** The serial version UID. */
        private static final long serialVersionUID = 6634100272853541186L;

        /** The preferred size. */
        private Dimension pSize = super.getPreferredSize();

        /**
         * Default constructor.
         */
        public StaticLabel() {
            // The text "100.00%" is in place while the superclass constructor runs, and the field
            // initializer for pSize runs right after it. So pSize is the width of the widest
            // expected reading, and clearing the text next does not shrink the label.
            super("100.00%");
            setText("");
        }

        /**
         * Overridden to return a static value.
         * 
         * @return The static preferred size.
         */
        @Override
        public Dimension getPreferredSize() {
            return pSize;
        }
    }
}
