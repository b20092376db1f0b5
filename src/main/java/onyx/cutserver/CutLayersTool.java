package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutShape;
import onyx.core.util.ITool;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutJobSetting;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * Side panel for the loaded cut file: rotation, alignment, mirror, sizing, copies, cutter setting,
 * bowing and the layer list. It reacts to CutJob events through updateProxy, to its own controls
 * through actionPerformed and stateChanged, and to admin setting changes through receiveMessage.
 */
@LanguageResourceKey("cutserver")
public class CutLayersTool extends JPanel implements
    DragSourceListener,
    DropTargetListener,
    ActionListener,
    ChangeListener,
    ITool,
    ISubscriber,
    IVisualProxy {
    private static final long serialVersionUID = 7964488839937729253L;

    /**
     * Stays false until the constructor has built every control, so updateProxy and the rotation
     * handler ignore calls made while controls are still being created.
     */
    private boolean initialized = false;
    CutJob job;
    private ICutFile cutFile;
    /**
     * Copy of the cut file's layers in display order; layerUIList holds one LayerUI per entry at
     * the same index, and the index based up, down and drag logic depends on that.
     */
    private ArrayList<ICutLayer> layers;
    ArrayList<LayerUI> layerUIList;

    private JPanel layersPanel;
    private JPanel layersOuterPanel;
    private JCheckBox applyButton;
    private GenericComboBox<CutAlignmentMethod> alignmentCombo;
    private GenericComboBox<CutRotation> rotateCombo;
    private GenericComboBox<ICutJobSetting> jobSettingCombo;
    private JPanel jobSettingPanel;
    private JPanel alignmentPanel;
    private JPanel bowingPanel;
    private InchEdit mediaWidthEdit;
    private InchEdit bowingStartEdit;
    private InchEdit bowingAmountEdit;
    private JButton newButton;
    private JButton renameButton;
    private JButton upButton;
    private JButton downButton;
    private JButton deleteButton;
    DataFlavor layerDataFlavor;
    private DataFlavor cutPathsDataFlavor;
    DragSource dragSource = DragSource.getDefaultDragSource();
    JPopupMenu popupMenu;
    private JMenuItem newMenuItem;
    private JMenuItem renameMenuItem;
    private JMenuItem upMenuItem;
    private JMenuItem downMenuItem;
    JCheckBoxMenuItem hideMenuItem;
    private JMenuItem deleteMenuItem;

    private JLabel mirrorLabel;
    private JCheckBox mirrorCheckBox;

    SizingTool sizeTool;
    private JPanel copiesPanel;
    private JPanel xCopiesPanel;
    private JPanel yCopiesPanel;

    private JLabel xCopiesLabel;
    private OnyxSpinner xCopiesSpinner;

    private JLabel yCopiesLabel;
    private OnyxSpinner yCopiesSpinner;

    private JLabel xGapLabel;
    private InchEdit xGapSpinner;

    private JLabel yGapLabel;
    private InchEdit yGapSpinner;

    /**
     * Builds all controls disabled or hidden; they are enabled only once updateProxy receives
     * NEW_CUT_JOB with a loaded cut file.
     */
    public CutLayersTool(CutJob job) {
        this.job = job;

        layers = new ArrayList<ICutLayer>();
        layerUIList = new ArrayList<LayerUI>();
        setLayout(new StackedBorderLayout());

        // add the contents of the tool to a shadow panel
        ToolShadowPanel panel = new ToolShadowPanel(3);
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.setLayout(new StackedBorderLayout());

        // title panel
        JLabel titleLabel = new JLabel(getString("cut_file_tools"));
        Font labelFont = titleLabel.getFont();
        titleLabel.setFont(new Font(labelFont.getName(), labelFont.getStyle() | Font.BOLD, labelFont.getSize()));
        titleLabel.setForeground(Color.WHITE);
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        titlePanel.setBorder(BorderFactory.createEmptyBorder(6, 3, 6, 3));
        titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        titlePanel.setOpaque(false);
        titlePanel.add(titleLabel);
        titlePanel.add(Box.createHorizontalGlue());

        // rotation controls
        rotateCombo = new GenericComboBox<CutRotation>();
        rotateCombo.setFocusable(false);
        rotateCombo.setEnabled(false);
        rotateCombo.addItem(CutRotation.ROTATE_0);
        rotateCombo.addItem(CutRotation.ROTATE_90);
        rotateCombo.addItem(CutRotation.ROTATE_180);
        rotateCombo.addItem(CutRotation.ROTATE_270);
        rotateCombo.addActionListener(this);

        //job setting
        jobSettingCombo = new GenericComboBox<ICutJobSetting>();
        jobSettingCombo.setFocusable(false);
        jobSettingCombo.setEnabled(false);
        jobSettingCombo.addActionListener(this);

        // alignment mode controls
        alignmentCombo = new GenericComboBox<CutAlignmentMethod>();
        alignmentCombo.setFocusable(false);
        alignmentCombo.setEnabled(false);
        alignmentCombo.addItem(CutAlignmentMethod.AUTOMATIC);
        alignmentCombo.addItem(CutAlignmentMethod.MANUAL);
        alignmentCombo.addItem(CutAlignmentMethod.NONE);
        alignmentCombo.addActionListener(this);

        applyButton = new JCheckBox(getString("apply_to_all_layers"));
        applyButton.setFocusable(false);
        applyButton.setEnabled(false);
        applyButton.addActionListener(this);

        jobSettingPanel = new JPanel();
        jobSettingPanel.setBorder(BorderFactory.createCompoundBorder(
                             BorderFactory.createTitledBorder(getString("cutter_setting")),
                             BorderFactory.createEmptyBorder(0, 3, 3, 3)));
        jobSettingPanel.setLayout(new StackedBorderLayout());
        jobSettingPanel.add(jobSettingCombo);

        JPanel rotatePanel = new JPanel();
        rotatePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(getString("rotate_orientation")),
                BorderFactory.createEmptyBorder(0, 3, 3, 3)));
        rotatePanel.setLayout(new StackedBorderLayout());
        rotatePanel.add(rotateCombo);

        JPanel mirrorPanel = new JPanel();
        JPanel mirrorCheckPanel = new JPanel();
        mirrorPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(getString("mirror")),
                BorderFactory.createEmptyBorder(0, 3, 3, 3)));
        mirrorLabel = new JLabel(getString("mirror_check"));
        mirrorCheckBox = new JCheckBox();
        mirrorCheckBox.addActionListener(this);
        mirrorPanel.setLayout(new StackedBorderLayout());
        mirrorCheckPanel.add(mirrorCheckBox);
        mirrorCheckPanel.add(mirrorLabel);
        mirrorPanel.add(mirrorCheckPanel);

        // Copy Panel
        copiesPanel = new JPanel();
        xCopiesPanel = new JPanel();
        yCopiesPanel = new JPanel();
        copiesPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(getString("copies")),
                BorderFactory.createEmptyBorder(0, 3, 3, 3)));
        xCopiesLabel = new JLabel(getString("x_copies"));
        yCopiesLabel = new JLabel(getString("y_copies"));
        // Copy counts start at 1 and cannot drop below 1, so a layout always holds at least one
        // copy in each direction.
        SpinnerNumberModel xModel = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
        SpinnerNumberModel yModel = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);

        xCopiesSpinner = new OnyxSpinner(xModel);
        xCopiesSpinner.addChangeListener(this);
        yCopiesSpinner = new OnyxSpinner(yModel);
        yCopiesSpinner.addChangeListener(this);

        ((JSpinner.DefaultEditor) xCopiesSpinner.getEditor()).getTextField().setColumns(5);
        ((JSpinner.DefaultEditor) yCopiesSpinner.getEditor()).getTextField().setColumns(5);

        xGapLabel = new JLabel(getString("x_gap"));
        yGapLabel = new JLabel(getString("y_gap"));
        xGapSpinner = new InchEdit(0, 0, Double.MAX_VALUE, 0.05);
        xGapSpinner.addChangeListener(this);
        yGapSpinner = new InchEdit(0, 0, Double.MAX_VALUE, 0.05);
        yGapSpinner.addChangeListener(this);

        ((JSpinner.DefaultEditor) xCopiesSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.DefaultEditor) yCopiesSpinner.getEditor()).getTextField().setColumns(3);
        copiesPanel.setLayout(new StackedBorderLayout(5, 5));
        xCopiesPanel.add(xCopiesLabel);
        xCopiesPanel.add(xCopiesSpinner);
        xCopiesPanel.add(xGapLabel);
        xCopiesPanel.add(xGapSpinner);
        copiesPanel.add(xCopiesPanel, BorderLayout.NORTH);
        yCopiesPanel.add(yCopiesLabel);
        yCopiesPanel.add(yCopiesSpinner);
        yCopiesPanel.add(yGapLabel);
        yCopiesPanel.add(yGapSpinner);
        copiesPanel.add(yCopiesPanel, BorderLayout.SOUTH);

        // sizing controls
        sizeTool = new SizingTool(cutFile);
        sizeTool.setMinimumSize(0.01, 0.01);
        sizeTool.setMinimumMagnifcation(0.01, 0.01);
        sizeTool.addActionListener(this);
        sizeTool.addChangeListener(this);

        // alignment panel
        alignmentPanel = new JPanel();
        alignmentPanel.setVisible(false);
        alignmentPanel.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createTitledBorder(getString("alignment_type")),
                                BorderFactory.createEmptyBorder(0, 3, 3, 3)));
        alignmentPanel.setLayout(new StackedBorderLayout());
        alignmentPanel.add(alignmentCombo);

        // bowing controls
        mediaWidthEdit = new InchEdit(0, 0, 240, 1);
        mediaWidthEdit.setEnabled(false);
        mediaWidthEdit.setColumns(8);
        mediaWidthEdit.addChangeListener(this);

        bowingStartEdit = new InchEdit(0, 0, 600, .1);
        bowingStartEdit.setEnabled(false);
        bowingStartEdit.setColumns(8);
        bowingStartEdit.addChangeListener(this);

        bowingAmountEdit = new InchEdit(0, -20, 20, .1);
        bowingAmountEdit.setEnabled(false);
        bowingAmountEdit.setColumns(8);
        bowingAmountEdit.addChangeListener(this);

        // Associate edit controls to display units (inches or centimeters)
        setDisplayUnits();

        bowingPanel = new JPanel();
        bowingPanel.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createTitledBorder(getString("bowing")),
                                BorderFactory.createEmptyBorder(0, 3, 3, 3)));
        bowingPanel.setLayout(new SpringLayout());
        bowingPanel.add(new JLabel(getString("media_width_colon")));
        bowingPanel.add(mediaWidthEdit);
        bowingPanel.add(new JLabel(getString("bowing_start_colon")));
        bowingPanel.add(bowingStartEdit);
        bowingPanel.add(new JLabel(getString("bowing_amount_colon")));
        bowingPanel.add(bowingAmountEdit);
        SpringUtilities.makeCompactGrid(bowingPanel,
                                        3, 2, //rows, cols
                                        0, 0, //initX, initY
                                        10, 5); //xPad, yPad

        // The bowing panel is hidden unless the "show_bowing_ui" property parses as true; a
        // missing property falls back to "false". receiveMessage repeats this check when admin
        // settings change.
        final String showPropertyName = "show_bowing_ui";
        final String skSettingShowBowingUI = "false";
        String bowingPanelString = OnyxApp.getProperty(showPropertyName, skSettingShowBowingUI);
        boolean isVisible = Boolean.parseBoolean(bowingPanelString);
        bowingPanel.setVisible(isVisible);

        // layers panel
        layersOuterPanel = new JPanel();
        layersOuterPanel.setBorder(BorderFactory.createTitledBorder(getString("layers")));
        layersOuterPanel.setLayout(new StackedBorderLayout(5, 5));
        layersOuterPanel.setVisible(true);

        // layer creation buttons
        newButton = createButton(getString("new_layer_tooltip"),
                ImageUtil.createImageIcon(getClass(),"images/add.png"));
        renameButton = createButton(getString("rename_layer_tooltip"),
                ImageUtil.createImageIcon(getClass(),"images/rename.png"));
        upButton = createButton(getString("move_layer_up"),
                ImageUtil.createImageIcon(getClass(),"images/layer_up.png"));
        downButton = createButton(getString("move_layer_down"),
                ImageUtil.createImageIcon(getClass(),"images/layer_down.png"));
        deleteButton = createButton(getString("delete_layer_tooltip"),
                ImageUtil.createImageIcon(getClass(),"images/deleteLayer.png"));
        // The delete button accepts dropped layers and shapes; drop() below removes whatever is
        // dropped on it.
        new DropTarget(deleteButton, DnDConstants.ACTION_MOVE, this);

        // drag and drop controls
        layerDataFlavor = new DataFlavor(CutLayer.class, "CutLayer");
        cutPathsDataFlavor = new DataFlavor(ArrayList.class, "CutShape");

        // layerPanel contains the layer objects themselves
        // and is scrollable
        layersPanel = new JPanel();
        layersPanel.setLayout(new StackedBorderLayout());
        JScrollPane scrollPane = new JScrollPane(layersPanel);
        scrollPane.setBorder(null);
        layersOuterPanel.add(scrollPane);

        // buttons panel contains the layer creation editing buttons
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setOpaque(false);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));
        buttonsPanel.setLayout(new StackedBorderLayout(3, 5));
        buttonsPanel.add(newButton, BorderLayout.WEST);
        buttonsPanel.add(renameButton, BorderLayout.WEST);
        buttonsPanel.add(upButton, BorderLayout.WEST);
        buttonsPanel.add(downButton, BorderLayout.WEST);
        buttonsPanel.add(deleteButton, BorderLayout.EAST);

        // add sub-panels to tool panel
        panel.add(titlePanel, BorderLayout.NORTH);
        panel.add(rotatePanel, BorderLayout.NORTH);
        panel.add(alignmentPanel, BorderLayout.NORTH);
        panel.add(mirrorPanel, BorderLayout.NORTH);
        panel.add(sizeTool, BorderLayout.NORTH);
        panel.add(copiesPanel, BorderLayout.NORTH);
        panel.add(jobSettingPanel, BorderLayout.NORTH);
        panel.add(bowingPanel, BorderLayout.NORTH);
        panel.add(layersOuterPanel);
        panel.add(buttonsPanel, BorderLayout.SOUTH);
        add(panel);

        // create the popup menu
        popupMenu = new JPopupMenu();
        newMenuItem = new JMenuItem(getString("new_layer"));
        popupMenu.add(newMenuItem);
        renameMenuItem = new JMenuItem(getString("rename_layer"));
        popupMenu.add(renameMenuItem);
        upMenuItem = new JMenuItem(getString("move_layer_up"));
        popupMenu.add(upMenuItem);
        downMenuItem = new JMenuItem(getString("move_layer_down"));
        popupMenu.add(downMenuItem);
        hideMenuItem = new JCheckBoxMenuItem(getString("hide_layer"));
        popupMenu.add(hideMenuItem);
        deleteMenuItem = new JMenuItem(getString("delete_layer"));
        popupMenu.add(deleteMenuItem);
        newMenuItem.addActionListener(this);
        renameMenuItem.addActionListener(this);
        upMenuItem.addActionListener(this);
        downMenuItem.addActionListener(this);
        hideMenuItem.addActionListener(this);
        deleteMenuItem.addActionListener(this);

        initialized = true;

        // register for admin settings changes
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

    /**
     * Returns the tool component (this tool)
     */
    public JComponent getComponent() {
        return this;
    }

    /**
     * Updates the components of this tool when new cut files are
     * loaded and displayed or the layers are changed
     */
    public void updateProxy(Object obj) {
        // A null event or an uninitialized tool clears the panel, but only when the job exists and
        // has no cut file. Otherwise the call returns without doing anything.
        if (!initialized || obj == null) {
            if (job == null || job.getCutFile() != null)
                return;
            // clean up the UI as though we have a new but empty job
            layers.clear();
            layerUIList.clear();
            layersPanel.removeAll();
            layersPanel.validate();
            layersPanel.repaint();
            rotateCombo.setEnabled(false);
            alignmentCombo.setEnabled(false);
            jobSettingCombo.setEnabled(false);
            mediaWidthEdit.setEnabled(false);
            bowingAmountEdit.setEnabled(false);
            bowingStartEdit.setEnabled(false);
            newButton.setEnabled(false);
            renameButton.setEnabled(false);
            deleteButton.setEnabled(false);
            sizeTool.setVisible(false);
            copiesPanel.setVisible(false);
            return;
        }

        if (obj.equals(CutJob.EventType.NEW_CUT_JOB)) {
            cutFile = job.getCutFile();
            if (cutFile == null) {
                // clean up the UI as though we have a new but empty job
                layers.clear();
                layerUIList.clear();
                layersPanel.removeAll();
                layersPanel.validate();
                layersPanel.repaint();
                rotateCombo.setEnabled(false);
                alignmentCombo.setEnabled(false);
                jobSettingCombo.setEnabled(false);
                mediaWidthEdit.setEnabled(false);
                bowingAmountEdit.setEnabled(false);
                bowingStartEdit.setEnabled(false);
                newButton.setEnabled(false);
                renameButton.setEnabled(false);
                deleteButton.setEnabled(false);
                mediaWidthEdit.setmmValue(0d);
                bowingAmountEdit.setmmValue(0d);
                bowingStartEdit.setmmValue(0d);
                mirrorCheckBox.setSelected(false);

                // Hide SizingTool and Copies Panel
                sizeTool.setVisible(false);
                copiesPanel.setVisible(false);
                return;
            }

            // bowing info
            mediaWidthEdit.setmmValue(cutFile.getWidth_mm());
            // The media width cannot be set below the file's own width. The file's media width is
            // reset to that width each time a job loads, so an earlier value does not carry over.
            mediaWidthEdit.setmmMinimum(cutFile.getWidth_mm()); // Don't let user set media width smaller than actual
            cutFile.setMediaWidth(cutFile.getWidth_mm()); // make sure it isn't different than the file's initial size
            bowingAmountEdit.setmmValue(cutFile.getBowingAmount());
            bowingStartEdit.setmmValue(cutFile.getBowingStart());

            // load the layers
            boolean supportsLayers = supportsLayers();
            layers.clear();
            layerUIList.clear();
            layersPanel.removeAll();

            if (cutFile != null) {
                layers.addAll(cutFile.getLayers());
                for (ICutLayer layer : layers) {
                    LayerUI layerUI = new LayerUI(this, layer, supportsLayers);
                    layersPanel.add(layerUI, BorderLayout.NORTH);
                    layerUIList.add(layerUI);
                }
            }

            layersPanel.validate();
            layersPanel.repaint();

            mediaWidthEdit.setEnabled(true);
            bowingAmountEdit.setEnabled(true);
            bowingStartEdit.setEnabled(true);

            // update the alignment controls and selected method
            Collection<CutAlignmentMethod> supportedAlignmentTypes = job.getCutter().getSupportedAlignmentTypes();
            // only enable alignment controls if we have more than on alignment
            // type to choose from
            if (supportedAlignmentTypes != null && !supportedAlignmentTypes.isEmpty() &&
                    (supportedAlignmentTypes.size() != 1 || !supportedAlignmentTypes.contains(CutAlignmentMethod.AUTOMATIC))) {
                alignmentPanel.setVisible(true);
                alignmentCombo.setEnabled(cutFile != null);
                alignmentCombo.removeActionListener(this);
                alignmentCombo.removeAllItems();
                Iterator iter = supportedAlignmentTypes.iterator();
                while (iter.hasNext()) {
                    CutAlignmentMethod a = (CutAlignmentMethod)iter.next();
                    alignmentCombo.addItem(a);
                }
                // if our alignment is still supported, then it could be
                // in our selected cut file
                if (cutFile != null) {
                    // select the current alignment or choose the
                    // default alignmnet first
                    if (supportedAlignmentTypes.contains(cutFile.getAlignment())) {
                        alignmentCombo.setSelectedItem(cutFile.getAlignment());
                    } else {
                        job.setAlignmentMethod(alignmentCombo.getSelectedItem());
                    }
                }
            } else {
                alignmentPanel.setVisible(false);
                alignmentCombo.setEnabled(false);
                alignmentCombo.removeActionListener(this);
                alignmentCombo.addItem(CutAlignmentMethod.AUTOMATIC);
            }
            alignmentCombo.addActionListener(this);

            // update the rotation controls and selected rotation
            rotateCombo.setEnabled(cutFile != null);
            rotateCombo.removeActionListener(this);
            rotateCombo.setSelectedItem(cutFile != null ? cutFile.getRotation() : CutRotation.ROTATE_0);
            rotateCombo.addActionListener(this);

            // update the mirror controls
            mirrorCheckBox.setEnabled(cutFile != null);
            mirrorCheckBox.removeActionListener(this);
            mirrorCheckBox.setSelected(cutFile != null ? cutFile.getMirrorCut() : false);
            mirrorCheckBox.addActionListener(this);

            // Update the SizingTool Panel
            if (cutFile != null) {
                // Raised while values are pushed into the copy and gap spinners, so stateChanged
                // does not treat the load as a user edit that marks the job dirty.
                updating = true;
                sizeTool.setVisible(true);
                sizeTool.setCutFile(cutFile);
                sizeTool.updateProxy(null);
                copiesPanel.setVisible(true);

                // XY spinners have been switched if rotating the cutFile
                if (cutFile.getRotation() != CutRotation.ROTATE_0 && cutFile.getRotation() != CutRotation.ROTATE_180) {
                    xCopiesSpinner.setValue(cutFile != null ? cutFile.getYCopies() : 1);
                    yCopiesSpinner.setValue(cutFile != null ? cutFile.getXCopies() : 1);

                    xGapSpinner.setmmValue(cutFile != null ? cutFile.getYGap() : 0);
                    yGapSpinner.setmmValue(cutFile != null ? cutFile.getXGap() : 0);
                } else {
                    xCopiesSpinner.setValue(cutFile != null ? cutFile.getXCopies() : 1);
                    yCopiesSpinner.setValue(cutFile != null ? cutFile.getYCopies() : 1);

                    xGapSpinner.setmmValue(cutFile != null ? cutFile.getXGap() : 0);
                    yGapSpinner.setmmValue(cutFile != null ? cutFile.getYGap() : 0);
                }
                updating = false;
            } else { // hide SizingTool Panel
                sizeTool.setVisible(false);
                copiesPanel.setVisible(false);
            }

            // update the cutter rotation combo box
            Collection<CutRotation> supportedRotations;
            // With no alignment every quarter turn is allowed. Otherwise the cutter decides which
            // rotations it supports.
            if (cutFile.getAlignment() == CutAlignmentMethod.NONE) {
                supportedRotations = new LinkedList<CutRotation>();
                supportedRotations.add(CutRotation.ROTATE_0);
                supportedRotations.add(CutRotation.ROTATE_90);
                supportedRotations.add(CutRotation.ROTATE_180);
                supportedRotations.add(CutRotation.ROTATE_270);
            } else {
                supportedRotations = job.getCutter().getSupportedCutRotation();
            }
            // When there is no real rotation choice, the combo is disabled and holds only
            // ROTATE_0, and the job's rotation is set back to ROTATE_0.
            if (supportedRotations == null || supportedRotations.isEmpty() ||
                    (supportedRotations.size() == 1 && supportedRotations.contains(CutRotation.ROTATE_0))) {
                rotateCombo.setEnabled(false);
                rotateCombo.removeActionListener(this);
                rotateCombo.removeAllItems();
                rotateCombo.addItem(CutRotation.ROTATE_0);
                if (cutFile.getRotation() != CutRotation.ROTATE_0) {
                    job.setRotation(CutRotation.ROTATE_0);
                    updateXYSpinners();
                }
            } else {
                rotateCombo.setEnabled(cutFile != null);
                rotateCombo.removeActionListener(this);
                rotateCombo.removeAllItems();

                Iterator<CutRotation> iter = supportedRotations.iterator();
                while (iter.hasNext()) {
                    CutRotation cr = iter.next();
                    rotateCombo.addItem(cr);
                }

                if (cutFile != null) {
                    // select the current rotation or choose the
                    // default rotation first
                    if (supportedRotations.contains(cutFile.getRotation())) {
                        rotateCombo.setSelectedItem(cutFile.getRotation());
                    } else {
                        job.setRotation(rotateCombo.getSelectedItem());
                    }
                }
            }
            rotateCombo.addActionListener(this);

            // hide or show jobSettings panel
            jobSettingPanel.setVisible(supportsJobOptions());

            // Don't display a header text if layers aren't supported
            if (supportsLayers()) {
                layersOuterPanel.setBorder(BorderFactory.createTitledBorder(getString("layers"))); // show text
            } else {
                layersOuterPanel.setBorder(BorderFactory.createTitledBorder(""));                  // hide text
            }

            // Selects the file's named cutter setting, or the cutter default when the name is
            // absent or unknown. The combo stays disabled when the cutter offers no settings.
            loadJobSettings(cutFile != null ? cutFile.getCutJobSetting() : null);
            jobSettingCombo.setEnabled(cutFile != null && jobSettingCombo.getItemCount() > 0);

            applyButton.setVisible(supportsLayers);
            applyButton.setEnabled(cutFile != null);
            applyButton.setSelected(false);
            newButton.setEnabled(true);
            renameButton.setEnabled(false);
            deleteButton.setEnabled(false);
            upButton.setVisible(supportsLayers);
            upButton.setEnabled(false);
            downButton.setVisible(supportsLayers);
            downButton.setEnabled(false);
            upMenuItem.setVisible(supportsLayers);
            downMenuItem.setVisible(supportsLayers);

            return;
        }

        // reload the layers when the paths are modified
        if (obj.equals(CutJob.EventType.PATH_CHANGE)) {
            boolean supportsLayers = supportsLayers();

            layers.clear();
            layerUIList.clear();
            layersPanel.removeAll();

            if (cutFile != null) {
                layers.addAll(cutFile.getLayers());
                for (ICutLayer layer : layers) {
                    LayerUI layerUI = new LayerUI(this, layer, supportsLayers);
                    layersPanel.add(layerUI, BorderLayout.NORTH);
                    layerUIList.add(layerUI);
                }
            }

            layersPanel.validate();
            layersPanel.repaint();

            // set each LayerUI visible flag based on
            // whether the layer is visible
            if (layers != null) {
                for (LayerUI layerUI : layerUIList) {
                    layerUI.setVisible(layerUI.layer.isVisible());
                }
            }

            return;
        }

        // highlight the selected layers and shapes
        if (obj.equals(CutJob.EventType.SELECTION_CHANGE)) {
            boolean selectedLayer = false;
            boolean multipleLayersSelected = false;
            boolean selectedCutPath = false;
            boolean selectedFirst = false;
            boolean selectedLast = false;
            // set the visible and selected flags of each layer
            if (layers != null) {
                for (LayerUI layerUI : layerUIList) {
                    boolean isSelected = layerUI.layer.isSelected();
                    if (isSelected) {
                        // Uses else-if, so in a single-layer list the one layer counts as first
                        // and not as last. That case is still covered because size() > 1 is also
                        // required to move.
                        if (layerUIList.indexOf(layerUI) == 0)
                            selectedFirst = true;
                        else if (layerUIList.indexOf(layerUI) == layerUIList.size() -1)
                            selectedLast = true;

                        if (selectedLayer) {
                            multipleLayersSelected = true;
                        }
                        selectedLayer = true;
                    }
                    // set visible and selected flags
                    layerUI.setVisible(layerUI.layer.isVisible());
                    layerUI.setLayerSelected(isSelected);
                    boolean hasSelectedPath = false;
                    for (ICutPath cutPath : layerUI.layer.getPaths()) {
                        if (cutPath.isSelected()) {
                            selectedCutPath = hasSelectedPath = true;
                            break;
                        }
                    }
                    // highlight layers with selected paths
                    layerUI.setPathSelected(hasSelectedPath);
               }
            }

            // update the state of the buttons to match
            // the state of the selection
            renameButton.setEnabled(selectedLayer);
            upButton.setEnabled(selectedLayer && !multipleLayersSelected && !selectedFirst && layerUIList.size() > 1);
            upMenuItem.setEnabled(selectedLayer && !multipleLayersSelected && !selectedFirst && layerUIList.size() > 1);
            downButton.setEnabled(selectedLayer && !multipleLayersSelected && !selectedLast && layerUIList.size() > 1);
            downMenuItem.setEnabled(selectedLayer && !multipleLayersSelected && !selectedLast && layerUIList.size() > 1);
            deleteButton.setEnabled(selectedLayer || selectedCutPath);

            return;
        }
    }

    private boolean updating = false;
    /**
     * Refreshes the copy and gap spinners after a rotation change, applying the same X/Y swap.
     */
    private void updateXYSpinners() {
        if (this.cutFile != null) {
                updating = true;
                if (this.cutFile.getRotation() != CutRotation.ROTATE_0 && this.cutFile.getRotation() != CutRotation.ROTATE_180) {
                    this.xCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.getYCopies() : 1);
                    this.yCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.getXCopies() : 1);

                    this.xGapSpinner.setmmValue((this.cutFile != null ? this.cutFile.getYGap() : 0));
                    this.yGapSpinner.setmmValue((this.cutFile != null ? this.cutFile.getXGap() : 0));
                } else {
                    this.xCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.getXCopies() : 1);
                    this.yCopiesSpinner.setValue(this.cutFile != null ? this.cutFile.getYCopies() : 1);

                    this.xGapSpinner.setmmValue((this.cutFile != null ? this.cutFile.getXGap() : 0));
                    this.yGapSpinner.setmmValue((this.cutFile != null ? this.cutFile.getYGap() : 0));
                }
                updating = false;
        }
    }

    /**
     * @return whether the cutter can do layers
     */
    final boolean supportsLayers() {
        boolean supports = false;
        if (job.getCutter() != null) {
            supports = job.getCutter().supportsLayers();
        }
        return supports;
    }

    /**
     * @return whether the cutter supports job options
     */
    private boolean supportsJobOptions() {
        boolean supports = false;
        if (job.getCutter() != null) {
            supports = job.getCutter().supportsJobOptions();
        }
        return supports;
    }

    /**
     * Utility method to create a button with an image icon,
     * tooltip and action listener.
     * @param tooltip the text of the tooltip
     * @param icon an image icon
     * @return the button with the options above set
     */
    private JButton createButton(String tooltip, ImageIcon icon) {
        JButton button = new JButton(icon);
        button.setEnabled(false);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setOpaque(false);
        button.setToolTipText(tooltip);
        button.setMargin(new Insets(2, 2, 2, 2));
        button.addActionListener(this);
        return button;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // set the cut job's rotation value
        if (initialized && ae.getSource().equals(rotateCombo)) {
            job.setRotation(rotateCombo.getSelectedItem());
            job.setDirtyFlag();
            job.updatePathInformation();
            job.updateJobSize();
            updateXYSpinners();
            if (sizeTool != null) {
                sizeTool.updateProxy(null);
            }
            return;
        }

        // set the job's alignment value
        if (ae.getSource().equals(alignmentCombo)) {
            job.setAlignmentMethod(alignmentCombo.getSelectedItem());
            job.setDirtyFlag();
            return;
        }

        // set the cut file's Mirror setting
        if (ae.getSource().equals(mirrorCheckBox)) {
            job.setMirrorCut(mirrorCheckBox.isSelected());
            job.setDirtyFlag();
            job.updatePathInformation();
        	return;
        }

        // update job sizing when sizing tool info is changed
        if (ae.getSource().equals(sizeTool)) {
            job.setDirtyFlag();
            job.updatePathInformation();
            return;
        }

        // set the cut document's job setting
        if (ae.getSource().equals(jobSettingCombo)) {
            ICutJobSetting jobSetting = jobSettingCombo.getSelectedItem();
            if (jobSetting == null)
                return;

            // Stores the cutter setting only when the job holds exactly one cut document. The name
            // comparison ignores case, and the job is marked dirty only when the name actually
            // changes.
            if (job != null && job.getCutDocuments().size() == 1) {
                String settingName = job.getCutDocuments().get(0).getCutJobSetting();
                String cbSelection = jobSetting.getName();
                if (settingName == null || (settingName != null && !settingName.equalsIgnoreCase(cbSelection))) {
                    job.getCutDocuments().get(0).setCutJobSetting(jobSetting.getName());
                    job.setDirtyFlag();
                }
            }
            return;
        }

        // create a new layer
        if (ae.getSource().equals(newButton) ||
                ae.getSource().equals(newMenuItem)) {
            String mes = getString("new_layer_message");
            // Existing layers are passed in so the dialog can reject duplicate names. A cancelled
            // dialog returns an empty name, and nothing is then created.
            LayerNameDialog n = new LayerNameDialog(this, mes, job.getCutFile().getLayers());
            String name = n.getLayerName();
            if (name != null && name.length() > 0) {
                ICutLayer layer = new CutLayer(name);
                job.getCutFile().addLayer(layer);
                job.setDirtyFlag();
                LayerUI layerUI = new LayerUI(this, layer,  supportsLayers());
                layersPanel.add(layerUI, BorderLayout.NORTH);
                layerUIList.add(layerUI);
                layersPanel.validate();
                layersPanel.repaint();
            }
            return;
        }

        // rename the selected layer
        if (ae.getSource().equals(renameButton) ||
                ae.getSource().equals(renameMenuItem)) {
            LayerUI lUI = null;
            for (LayerUI l : layerUIList) {
                if (l.layer.isSelected()) {
                    lUI = l;
                    break;
                }
            }
            if (lUI != null) {
                String mes = getString("rename_layer_message");
                // The dialog compares against all layers, including the one being renamed, so
                // re-entering the current name in any letter case counts as a duplicate.
                LayerNameDialog n = new LayerNameDialog(this, mes, job.getCutFile().getLayers());
                String name = n.getLayerName();
                if (name != null && name.length() > 0) {
                    lUI.setLabelName(name);
                    job.setDirtyFlag();
                }
            }
            return;
        }

        // delete the selected layer
        if (ae.getSource().equals(deleteButton) ||
                ae.getSource().equals(deleteMenuItem)) {
            LayerUI lUI = null;
            for (LayerUI l : layerUIList) {
                if (l.layer.isSelected()) {
                    lUI = l;
                    break;
                }
            }
            if (lUI != null) {
                ConfirmDeletionDialog d = new ConfirmDeletionDialog(this);
                if (d.okPressed()) {
                    if (job.getCutFile().removeLayer(lUI.layer)) {
                        // deleting layer needs to repath
                        job.updatePathInformation();
                        job.setDirtyFlag();
                    }
                }
            }
            return;
        }

        // hide the selected layer
        if (ae.getSource().equals(hideMenuItem)) {
            LayerUI lUI = null;
            for (LayerUI l : layerUIList) {
                if (l.layer.isSelected()) {
                    lUI = l;
                    break;
                }
            }
            if (lUI != null) {
                lUI.layer.setVisible(lUI.layer.isVisible() ? false : true);
                // update display
                job.updateUISelection();
                job.setDirtyFlag();
            }
            return;
        }

        // move the selected layer up
        if (ae.getSource().equals(upButton) ||
                ae.getSource().equals(upMenuItem)) {
            LayerUI lUI = null;
            for (LayerUI l : layerUIList) {
                if (l.layer.isSelected()) {
                    lUI = l;
                    break;
                }
            }
            if (lUI != null) {
                int index = layerUIList.indexOf(lUI);
                if (index != 0) { // can't move up if already at top!
                    job.getCutFile().setLayerIndex(lUI.layer, index - 1);
                    // moving layer needs to repath
                    job.updatePathInformation();
                    // update display
                    job.updateUISelection();
                    job.setDirtyFlag();
                }
            }
            return;
        }

        // move the selected layer down
        if (ae.getSource().equals(downButton) ||
                ae.getSource().equals(downMenuItem)) {
            LayerUI lUI = null;
            for (LayerUI l : layerUIList) {
                if (l.layer.isSelected()) {
                    lUI = l;
                    break;
                }
            }
            if (lUI != null) {
                int index = layerUIList.indexOf(lUI);
                // setLayerIndex receives index + 2 to move a layer down one place, while moving up
                // uses index - 1. So the target index appears to be counted before the moved layer
                // is taken out. For example, to move index 1 below index 2, it passes 3.
                if (index < job.getCutFile().getLayers().size() - 1) {
                    job.getCutFile().setLayerIndex(lUI.layer, index + 2);
                    // moving layer needs to repath
                    job.updatePathInformation();
                    // update display
                    job.updateUISelection();
                    job.setDirtyFlag();
                }
            }
            return;
        }
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        if (cutFile == null)
            return;
        if (ce.getSource().equals(mediaWidthEdit)) {
            if (!mediaWidthEdit.isChanging()) {
                cutFile.setMediaWidth(mediaWidthEdit.getmmValue());
                job.updatePathInformation(); // need to repath when resizing the media width
            }
        } else if (ce.getSource().equals(bowingStartEdit)) {
            if (!bowingStartEdit.isChanging()) {
                cutFile.setBowingStart(bowingStartEdit.getmmValue());
                job.updatePathInformation();
            }
        } else if (ce.getSource().equals(bowingAmountEdit)) {
            if (!bowingAmountEdit.isChanging()) {
                cutFile.setBowingAmount(bowingAmountEdit.getmmValue());
                job.updatePathInformation();
            }
        } else if (ce.getSource().equals(sizeTool.magnificationXSpinner)) {
            job.setDirtyFlag();
            job.updateJobSize();
        } else if (ce.getSource().equals(sizeTool.magnificationYSpinner)) {
            job.setDirtyFlag();
            job.updateJobSize();
        } else if (ce.getSource().equals(sizeTool.widthSpinner)) {
            job.setDirtyFlag();
            job.updateJobSize();
        } else if (ce.getSource().equals(sizeTool.heightSpinner)) {
            job.setDirtyFlag();
            job.updateJobSize();
        } else if (ce.getSource().equals(xCopiesSpinner)) {
            if (!updating) job.setDirtyFlag();
            // This maps the on-screen X back to the file's Y when the rotation is 90 or 270, the
            // reverse of the swap applied when loading.
            if (cutFile.getRotation() != CutRotation.ROTATE_0 && cutFile.getRotation() != CutRotation.ROTATE_180) {
                job.setYCopies((Integer) xCopiesSpinner.getValue());
            } else {
                job.setXCopies((Integer) xCopiesSpinner.getValue());
            }
            job.updateJobSize();
        } else if (ce.getSource().equals(yCopiesSpinner)) {
            if (!updating) job.setDirtyFlag();
            if (cutFile.getRotation() != CutRotation.ROTATE_0 && cutFile.getRotation() != CutRotation.ROTATE_180) {
                job.setXCopies((Integer) yCopiesSpinner.getValue());
            } else {
                job.setYCopies((Integer) yCopiesSpinner.getValue());
            }
            job.updateJobSize();
        } else if (ce.getSource().equals(xGapSpinner)) {
            if (!updating) job.setDirtyFlag();
            Double gap = Double.valueOf(xGapSpinner.getmmValue());
            if (cutFile.getRotation() != CutRotation.ROTATE_0 && cutFile.getRotation() != CutRotation.ROTATE_180) {
                // view y
                job.setYGap(gap);
            } else {
                // view x
                job.setXGap(gap);
            }
            job.updateJobSize();
        } else if (ce.getSource().equals(yGapSpinner)) {
            if (!updating) job.setDirtyFlag();
            Double gap = Double.valueOf(yGapSpinner.getmmValue());
            if (cutFile.getRotation() != CutRotation.ROTATE_0 && cutFile.getRotation() != CutRotation.ROTATE_180) {
                // view x
                job.setXGap(gap);
            } else {
                // view y
                job.setYGap(gap);
            }
            job.updateJobSize();
        }
    }

    public void receiveMessage(Object sender, Message message) {
         if (message instanceof AdminSettingsChangedMessage) {
            // Update layer settings preferences combos
            if (cutFile != null && layerUIList != null) {
                for (LayerUI layerUI : layerUIList) {
                    layerUI.updateSettingsCombo();
                }
            }

            // handle the visibility changes of the bowing panel
            // based on the admin setting
            final String showPropertyName = "show_bowing_ui";
            final String skSettingShowBowingUI = "false";
            String bowingPanelString = OnyxApp.getProperty(showPropertyName, skSettingShowBowingUI);
            boolean isVisible = Boolean.parseBoolean(bowingPanelString);
            bowingPanel.setVisible(isVisible);

            // Update value edits display
            setDisplayUnits();
        }
    }

    /**
     * Set the display units (either inches or centimeters) for the appropriate
     * UI controls.
     */
    private void setDisplayUnits() {
        String precisionString = OnyxApp.getProperty("precision");
        int precision = 1;
        if (precisionString != null) {
            precision = Integer.valueOf(precisionString);
        }

        mediaWidthEdit.setPrecision(precision);
        bowingAmountEdit.setPrecision(precision);
        bowingStartEdit.setPrecision(precision);

        // Set the params for the xy gap spinners
        int gapPrecision = (precision <= 1) ? 2 : precision;
        xGapSpinner.setPrecision(gapPrecision);
        yGapSpinner.setPrecision(gapPrecision);

        String isMetricString = OnyxApp.getProperty("metric");
        boolean isMetric = false;
        if (isMetricString != null) {
            isMetric = Boolean.parseBoolean(isMetricString);
        }

        if (isMetric) {
            mediaWidthEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            bowingAmountEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            bowingStartEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);

            xGapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            yGapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
        } else {
            mediaWidthEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            bowingAmountEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            bowingStartEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);

            xGapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            yGapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
        }
        return;
    }

    /**
     * Load the cutJobSetting combo with the supported cutJobSettings by the cutter.
     * @param settingName the name of the setting to select
     *                    or null if a default setting should be chosen
     */
    private void loadJobSettings(String settingName) {
        // remove action listeners
        ActionListener[] listeners = jobSettingCombo.getActionListeners();
        for (ActionListener a : listeners) {
            jobSettingCombo.removeActionListener(a);
        }

        jobSettingCombo.removeAllItems();
        // When the job or cutter is null this returns early with the combo empty and the listeners
        // not put back.
        if (job == null || job.getCutter() == null)
            return;

        // determine default selection
        ICutJobSetting selectedSetting = null;

        // add each item to the combo box
        Collection<ICutJobSetting> cutJobSettings = job.getCutter().getCutJobSettings();
        ICutJobSetting defaultJobSetting = job.getCutter().getDefaultCutJobSetting();
        for (ICutJobSetting setting : cutJobSettings) {
            // check named job setting exists
            if (settingName != null && setting.getName().equals(settingName)) {
                selectedSetting = setting;
            }
            jobSettingCombo.addItem(setting);
        }

        // set our selection
        if (selectedSetting != null) {
            jobSettingCombo.setSelectedItem(selectedSetting);
        } else {
            jobSettingCombo.setSelectedItem(defaultJobSetting);
        }

        // replace the action listeners
        for (ActionListener a : listeners) {
            jobSettingCombo.addActionListener(a);
        }
    }

    /**
     * Get the localized String from resources in this package
     * based on the key passed in.
     * @param key The String key of the localized table format
     * @return the localized String
     */
    final String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }


    // --- DROP TARGET LISTENER MEMBERS ---

    /**
     * Called when a drag operation has encountered the DropTarget.
     * @param dte the DropTargetDragEvent
     */
    public void dragEnter(DropTargetDragEvent dte) {
        boolean accepted = (dte.isDataFlavorSupported(layerDataFlavor) ||
                            dte.isDataFlavorSupported(cutPathsDataFlavor));
        if (accepted) {         // start the drag operation
            dte.acceptDrag(DnDConstants.ACTION_MOVE);
        } else { // abort the drag operation
            dte.rejectDrag();
        }
    }

    /**
     * Called by the DropTarget to accept or reject
     * permission to drop the dragged object here.
     * @param dte the DropTargetDragEvent
     */
    public void dragOver(DropTargetDragEvent dte) {
    }

    /**
     * Called when the user has modified the drop gesture during
     * a drag operation.
     * @param dte the DropTargetDragEvent
     */
    public void dropActionChanged(DropTargetDragEvent dte) {
    }

    /**
     * Called when a drag operation has left the bounds of the DropTarget.
     * @param dte the DropTargetEvent
     */
    public void dragExit(DropTargetEvent dte) {
    }

     /**
     * Called when an object is dropped on the delete button to remove
     * the layer or to remove the path(s) from their layer.
     * @param dde the DropTargetDropEvent
     */
    public void drop(DropTargetDropEvent dde) {
        // dropping an object on the delete button deletes it
        if (dde.getDropTargetContext().getComponent().equals(deleteButton)) {
            // deleting a layer dropped on the button
            if (dde.isDataFlavorSupported(layerDataFlavor)) {
                dde.acceptDrop(DnDConstants.ACTION_MOVE);
                try {
                    // extract the transfer data, find the layer and delete it
                    Object o = dde.getTransferable().getTransferData(layerDataFlavor);
                    if (o instanceof CutLayer) {
                        CutLayer cl = (CutLayer) o;
                        for (ICutLayer l : job.getCutFile().getLayers()) {
                            if (l.equals(cl)) {
                                job.getCutFile().removeLayer(l);
                                break;
                            }
                        }
                    }
                    job.setDirtyFlag();
                    job.updatePathInformation();
                } catch (UnsupportedFlavorException ufe) {
                    ufe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                dde.dropComplete(true);
            // deleting a path when the user wants to delete a shape
            } else if (dde.isDataFlavorSupported(cutPathsDataFlavor)) {
                dde.acceptDrop(DnDConstants.ACTION_MOVE);
                try {
                    // extract the transfer data, get the CutPath and delete it from the layer
                    Object o = dde.getTransferable().getTransferData(cutPathsDataFlavor);
                    if (o instanceof ArrayList) {
                        Iterator iter;
                        for (iter = ((ArrayList) o).iterator(); iter.hasNext(); ) {
                            Object ts = iter.next();
                            if (ts instanceof CutShape) {
                                CutShape shape = (CutShape)ts;
                                ICutLayer cl = shape.getCutLayer();
                                ICutPath cp = shape.getCutPath();
                                for (ICutLayer l : job.getCutFile().getLayers()) {
                                    // A shape's layer is matched by exact name, and its path is
                                    // then found by equals() within that layer.
                                    if (l.getName().compareTo(cl.getName()) == 0) {
                                        for (ICutPath p : l.getPaths()) {
                                            if (p.equals(cp)) {
                                                l.removePath(p);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    job.setDirtyFlag();
                    job.updatePathInformation();
                } catch (UnsupportedFlavorException ufe) {
                    ufe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                dde.dropComplete(true);
            } else { // abort the drop operation
                dde.rejectDrop();
            }
        }
    }


    // -- DRAG SOURCE LISTENER MEMBERS ---

    /**
     * Called as the hotspot enters a platform dependent drop site.
     * This method is invoked when all the following conditions are true:
     * <ul>
     * <li>The cursor's hotspot enters the operable part of a platform dependent drop site</li>
     * <li>The drop site is active.</li>
     * <li>The drop site accepts the drag.</li>
     * </ul>
     * @param dsde the DragSourceDragEvent
     */
    public void dragEnter(DragSourceDragEvent dsde) {
        DragSourceContext ctx = dsde.getDragSourceContext();
        // if the source action is move, use the default move drop cursor
        if ((dsde.getDropAction() & DnDConstants.ACTION_MOVE) != 0) {
            ctx.setCursor(DragSource.DefaultMoveDrop);
        } else { // otherwise use the default move no drop cursor
            ctx.setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    /**
     * Called as the hotspot exits a platform dependent drop site.
     * This method is invoked when the following conditions are true:
     * <ul>
     * <li>The cursor's hotspot no longer intersects the operable part of the drop site associated with the previous dragEnter() invocation.
     * </li>
     * <br><b>OR</b><br>
     * <li>The drop site associated with the previous dragEnter() invocation is no longer active.</li>
     * <br><b>OR</b><br>
     * <li>The current drop site has rejected the drag.</li>
     * </ul>
     * @param dse the DragSourceEvent
     */
    public void dragExit(DragSourceEvent dse) {
        // always use the default move no drop cursor
        dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
    }

    /**
     * Called as the hotspot moves over a platform dependent drop site.
     * This method is invoked when the following conditions are true:
     * <ul>
     * <li>The cursor's hotspot has moved, but still intersects the operable part of the drop site associated with the previous dragEnter() invocation.</li>
     * <li>=AND=</li>
     * <li>The drop site is still active.</li>
     * <li>=AND=</li>
     * <li>The drop site accepts the drag.</li>
     * </ul>
     * @param dsde the DragSourceDragEvent
     */
    public void dragOver(DragSourceDragEvent dsde) {
    }

    /**
     * Called when the user has modified the drop gesture during
     * a drag operation.
     * @param dsde the DragSourceDragEvent
     */
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    /**
     * Called when the drag has ended.
     * @param dsde the DragSourceDropEvent
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    // ITool interface support
    @Override
    public String getToolName() {
        return getString("cut_file_tools");
    }

    @Override
    public ImageIcon getToolIcon() {
        return ImageUtil.createImageIcon(getClass(), "images/cut_small.png");
    }

    @Override
    public JMenu getToolMenu() {
        return null;
    }
}
