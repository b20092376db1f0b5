package onyx.cutserver;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutShape;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutLayerSetting;
import onyx.framework.controls.RoundedPanel;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;

/** Represents a cut layer in the layers panel of the cut layers tool.
 */
class LayerUI extends JPanel implements
    Transferable,
    DragGestureListener,
    DropTargetListener,
    ActionListener,
    MouseListener {
    private static final long serialVersionUID = 4251880813202809356L;
    final CutLayersTool cutLayersTool;
    private Color selectedColor = new Color(196, 196, 255);
    private Color mouseOnColor = new Color(180, 216, 180);
    private Color pathSelectedColor = new Color(216, 216, 255);
    private RoundedPanel mainPanel;
    ICutLayer layer;
    private JLabel label;
    private GenericComboBox<ICutLayerSetting> layerSettingCombo;
    private JCheckBox visibleCB;
    private Color backgroundColor;
    private boolean layerSelected = false;
    private boolean mouseOn = false;
    private DataFlavor cutShapeFlavor;
    private boolean pathSelected = false;
    private boolean showTopDrag = false;
    private boolean showBottomDrag = false;

    /**
     * Constructor
     * @param layer the layer this representation wraps
     */
    public LayerUI(CutLayersTool cutLayersTool, ICutLayer layer, boolean supportsLayers) {
        super();
        this.cutLayersTool = cutLayersTool;

        this.layer = layer;

        setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        setOpaque(false);
        backgroundColor = getBackground();
        setLayout(new StackedBorderLayout());

        // draw a rounded panel around the layer for selection and added emphasis
        mainPanel = new RoundedPanel(10, true);
        mainPanel.drawBorder(true);
        mainPanel.setLayout(new StackedBorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        // set the name of the layer
        label = new JLabel();
        setLabelName(layer.getName());

        visibleCB = new JCheckBox("", layer.isVisible());
        visibleCB.setRolloverEnabled(true);
        visibleCB.setToolTipText(cutLayersTool.getString("toggle_visibility"));
        visibleCB.setOpaque(false);
        visibleCB.setFocusable(false);
        visibleCB.addActionListener(this);
        visibleCB.addMouseListener(this);
        JPanel labelPanel = new JPanel();
        labelPanel.setOpaque(false);
        labelPanel.setLayout(new StackedBorderLayout());
        labelPanel.add(visibleCB, BorderLayout.WEST);
        labelPanel.add(label, BorderLayout.WEST);
        mainPanel.add(labelPanel, BorderLayout.NORTH);

        if (supportsLayers) {
            layerSettingCombo = new GenericComboBox<ICutLayerSetting>();
            layerSettingCombo.addActionListener(this);
            layerSettingCombo.addMouseListener(this);
            loadLayerSettings(layer.getCutLayerSettingName());
            JPanel settingPanel = new JPanel();
            settingPanel.setOpaque(false);
            settingPanel.setLayout(new StackedBorderLayout(5, 5));
            settingPanel.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
            settingPanel.add(new JLabel(cutLayersTool.getString("setting_colon")), BorderLayout.WEST);
            settingPanel.add(layerSettingCombo, BorderLayout.CENTER);
            mainPanel.add(settingPanel, BorderLayout.NORTH);
        }

        add(mainPanel);

        // drag and drop controls
        cutShapeFlavor = new DataFlavor(ArrayList.class, "CutShape");
        new DropTarget(this, DnDConstants.ACTION_MOVE, this);
        cutLayersTool.dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);

        addMouseListener(this);
    }

    /**
     * Updates the label for the layer name
     */
    public void setLabelName(String name) {
        layer.setName(name);
        label.setText(cutLayersTool.getString("layer_colon") + " " + name);
        label.repaint();
    }

    /**
     * Used to indicate whether the entire layer is selected.
     * Upon display it indicates the layer will be selected or
     * clicked upon.
     * @param layerSelected whether the layer is selected
     */
    public void setLayerSelected(boolean layerSelected) {
        this.layerSelected = layerSelected;
        updateMainPanelColor();
    }

    /**
     * Used to indicate whether as least one path on the layer
     * is selected.
     * @param pathSelection whether a path on the layer is selected
     */
    public void setPathSelected(boolean pathSelection) {
        // When the whole layer is selected, the path highlight is suppressed, so the
        // layer-selected colour takes priority.
        pathSelected = pathSelection && !layer.isSelected();
        updateMainPanelColor();
    }

    /**
     * Updates the visibility checkbox of this layer.
     * @param visible true or false
     */
    public void setVisible(boolean visible) {
        visibleCB.setSelected(visible);
    }

    /**
     * Called if the layer setting combo box setting changes
     * This UI needs to be notified as isn't registered
     * for messages, but is created/destroyed with visibility
     * dependent on the cutter type.
     */
    public void updateSettingsCombo() {
        if (layerSettingCombo != null) {
            ICutLayerSetting selected = layerSettingCombo.getSelectedItem();
            loadLayerSettings(selected == null ? null : selected.getName());
        }
    }

    /**
     * Draw an indicator on the top of the panel or on the bottom
     * indicating the drop target.
     * @param top draw the indicator on the top
     * @param bottom draw the indicator on the bottom
     */
    public void showDrag(boolean top, boolean bottom) {
        showTopDrag = top;
        showBottomDrag = bottom;
        repaint();
    }

    /**
     * Private method to determine the background color of the
     * panel based on the following order starting from the
     * top to bottom
     *  1. if the layer is selected
     *  2. if the mouse is over the layer
     *  3. if one or more shapes on the layer are selected
     *  4. the background color
     */
    private void updateMainPanelColor() {
        if (layerSelected) {
            mainPanel.setBackground(selectedColor);
        } else if (mouseOn) {
            mainPanel.setBackground(mouseOnColor);
        } else if (pathSelected) {
            mainPanel.setBackground(pathSelectedColor);
        } else {
            mainPanel.setBackground(backgroundColor);
        }
        mainPanel.repaint();
    }

    /**
     * Overridden to draw the drop position indicator.
     * @param g the Graphics context
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;

        // for rounded corners
        Object alias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Stroke stroke = g2.getStroke();
        g2.setStroke(new BasicStroke(2f));

        Shape clip = g.getClip();
        g2.setColor(Color.black);
        if (showTopDrag) {
            // draw the top drop indicator
            g2.setClip(new Rectangle(0, 0, getWidth(), 5));
            g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
        } else if (showBottomDrag) {
            // draw the bottom drop indicator
            g2.setClip(new Rectangle(0, getHeight() - 5, getWidth(), 5));
            g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
        }

        // restore graphics
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, alias);
        g2.setClip(clip);
        g2.setStroke(stroke);
    }

    /**
     * Called when the checkbox is toggled to show or hide the layer
     * @param ae the ActionEvent
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource().equals(visibleCB)) {
            layer.setVisible(!layer.isVisible());
            cutLayersTool.job.updateUISelection();
            cutLayersTool.job.setDirtyFlag();
            return;
        }

        // repaint ui when magnification or width of sizing tool changes
        if (ae.getSource().equals(cutLayersTool.sizeTool)) {
            cutLayersTool.job.updateUISelection();
            cutLayersTool.job.setDirtyFlag();
            return;
        }

        // set the layer's cut setting combo box value
        if (ae.getSource().equals(layerSettingCombo)) {
            int index = layerSettingCombo.getSelectedIndex();
            ICutLayerSetting layerSetting = layerSettingCombo.getItemAt(index);
            if (layerSetting == null)
                return;

            if (layer.getCutLayerSettingName() == null ||
                    (layer.getCutLayerSettingName() != null &&
                    layer.getCutLayerSettingName().compareToIgnoreCase(layerSetting.getName()) != 0)) {
                layer.setCutLayerSettingName(layerSetting.getName());
                cutLayersTool.job.setDirtyFlag();
            }
            return;
        }

        // Preferences Setting
        if (ae.getSource().equals(layerSettingCombo)) {
            int index = layerSettingCombo.getSelectedIndex();
            ICutLayerSetting layerSetting = layerSettingCombo.getItemAt(index);
            if (layerSetting == null)
                return;

            if (cutLayersTool.job != null && cutLayersTool.job.getCutDocuments().size() == 1) {
                String settingName = cutLayersTool.job.getCutDocuments().get(0).getCutLayerSetting();
                String cbSelection = layerSetting.getName();
                if (settingName == null || (settingName != null && !settingName.equalsIgnoreCase(cbSelection))) {
                    cutLayersTool.job.getCutDocuments().get(0).setCutLayerSetting(layerSetting.getName());
                    cutLayersTool.job.setDirtyFlag();
                }
            }
            return;
        }
    }

    /** @see MouseListener */
    public void mouseClicked(MouseEvent e) {}

    /** @see MouseListener */
    public void mouseEntered(MouseEvent e) {
        mouseOn = true;
        if (e.getSource().equals(this)) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        layer.setMouseOn(true);
        cutLayersTool.job.updateUISelection();
        updateMainPanelColor();
    }

    /** @see MouseListener */
    public void mouseExited(MouseEvent e) {
        mouseOn = false;
        if (e.getSource().equals(this)) {
            setCursor(Cursor.getDefaultCursor());
        }
        layer.setMouseOn(false);
        cutLayersTool.job.updateUISelection();
        updateMainPanelColor();
    }

    /** @see MouseListener */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            handlePopup(e);
            return;
        }
        if (e.getSource().equals(this)) {
            // Clicking a row makes its layer and all of its paths the only selection; every other
            // layer and its paths are deselected.
            for (LayerUI l : cutLayersTool.layerUIList) {
                boolean selected = l == this;
                l.layer.setSelected(selected);
                if (l.layer.getPaths() != null) {
                    for (ICutPath cutShape : l.layer.getPaths()) {
                        cutShape.setSelected(selected);
                    }
                }
            }
            cutLayersTool.job.updateUISelection();
        }
    }

    /** @see MouseListener */
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            handlePopup(e);
        }
    }

    /** Eject the popup.
     * @param e The MouseEvent
     */
    private void handlePopup(MouseEvent e) {
        cutLayersTool.hideMenuItem.setSelected(!layer.isVisible());
        cutLayersTool.popupMenu.show(this, e.getX(), e.getY());
    }

    /**
     * Accepts or denies an individual selection to the target.
     * @param dtde the DropTargetDragEvent
     */
    public void dragEnter(DropTargetDragEvent dtde) {
        // enter a shape into the setting
        if (dtde.isDataFlavorSupported(cutShapeFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
            mouseOn = true;
            layer.setMouseOn(true);
            cutLayersTool.job.updateUISelection();
            repaint();
        // rearrange the layer ordering in the layer list
        } else if (dtde.isDataFlavorSupported(cutLayersTool.layerDataFlavor) && cutLayersTool.supportsLayers()) {
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
        } else { // abort the drag operation
            dtde.rejectDrag();
        }
    }

    /**
     * Determines the action to take during a drag operation
     * inside of a target.
     * @param dtde the DropTargetDragEvent
     */
    public void dragOver(DropTargetDragEvent dtde) {
        // rearrange the layer ordering in the layer list
        if (dtde.isDataFlavorSupported(cutLayersTool.layerDataFlavor) && cutLayersTool.supportsLayers()) {
            // determine which half of the parent panel the mouse is over
            Point point = dtde.getLocation();
            Dimension size = dtde.getDropTargetContext().getComponent().getSize();
            // A point in the upper half, or exactly at the middle, counts as the top.
            boolean top = point.y <= size.height / 2;
            for (LayerUI lUI : cutLayersTool.layerUIList)
                lUI.showDrag(false, false);

            // show the drag bars
            try {
                LayerUI selectedLayerUI = (LayerUI) dtde.getDropTargetContext().getComponent();
                CutLayer dragged = (CutLayer) (dtde.getTransferable().getTransferData(cutLayersTool.layerDataFlavor));

                // get the LayerUI for the dragged object
                LayerUI draggedLayerUI = null;
                for (LayerUI camUI : cutLayersTool.layerUIList) {
                    if (camUI.layer.equals(dragged)) {
                        draggedLayerUI = camUI;
                        break;
                    }
                }

                if (draggedLayerUI == null || selectedLayerUI.equals(draggedLayerUI))
                    return;

                // The index is found with this, which is the same row as the drop target component
                // because each LayerUI registers itself as its own DropTarget.
                int selectedIndex = cutLayersTool.layerUIList.indexOf(this);
                int draggedIndex = cutLayersTool.layerUIList.indexOf(draggedLayerUI);

                // will the layers switch index on the drop?
                if (selectedIndex == (draggedIndex - 1)) {
                    if (top) { // indicate on the target's top
                        selectedLayerUI.showDrag(true, false);
                        if (selectedIndex > 0)
                            cutLayersTool.layerUIList.get(selectedIndex - 1).showDrag(false, true);
                    }
                // will the layers switch index on the drop?
                } else if (selectedIndex == (draggedIndex + 1)) {
                    if (!top) { // indicate on the target's bottom
                        selectedLayerUI.showDrag(false, true);
                        if (selectedIndex < cutLayersTool.layerUIList.size() - 1)
                            cutLayersTool.layerUIList.get(selectedIndex + 1).showDrag(true, false);
                    }
                // non contiguous layer index change
                } else {
                    selectedLayerUI.showDrag(top, !top);
                    if (top) {
                        if (selectedIndex > 0)
                            cutLayersTool.layerUIList.get(selectedIndex - 1).showDrag(false, true);
                    } else {
                        if (selectedIndex < cutLayersTool.layerUIList.size() - 1)
                            cutLayersTool.layerUIList.get(selectedIndex + 1).showDrag(true, false);
                    }
                }
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Called after the drag exits a configured target.
     * @param dte the DropTargetEvent
     */
    public void dragExit(DropTargetEvent dte) {
        mouseOn = false;
        layer.setMouseOn(false);
        cutLayersTool.job.updateUISelection();
        repaint();
        for (LayerUI layerUI : cutLayersTool.layerUIList) {
            layerUI.showDrag(false, false);
        }
    }

    /**
     * Called after the drop occurs on a target.
     * @param dtde the DropTargetDropEvent
     */
    public void drop(DropTargetDropEvent dtde) {
        // shapes dropped onto this layer
        if (dtde.isDataFlavorSupported(cutShapeFlavor)) {
            dtde.acceptDrop(DnDConstants.ACTION_MOVE);
            try {
                // extract the transfer data, get the CutShape and add it to the layer
                Object o = dtde.getTransferable().getTransferData(cutShapeFlavor);
                if (o instanceof ArrayList) {
                    Iterator iter;
                    for (iter = ((ArrayList) o).iterator(); iter.hasNext(); ) {
                        Object ts = iter.next();
                        if (ts instanceof CutShape) {
                            CutShape shape = (CutShape)ts;
                            ICutLayer cl = shape.getCutLayer();
                            ICutPath cp = shape.getCutPath();
                            // Each shape is moved from its original layer, matched by name, onto
                            // this layer. Afterwards this layer and all of its paths become
                            // selected.
                            for (ICutLayer l : cutLayersTool.job.getCutFile().getLayers()) {
                                if (l.getName().compareTo(cl.getName()) == 0) {
                                    for (ICutPath p : l.getPaths()) {
                                        if (p.equals(cp)) {
                                            l.removePath(p);
                                            layer.addPath(p);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                cutLayersTool.job.setDirtyFlag();
                layer.setSelected(true);
                if (layer.getPaths() != null) {
                    for (ICutPath shape : layer.getPaths()) {
                        shape.setSelected(true);
                    }
                }
                cutLayersTool.job.updatePathInformation();
                cutLayersTool.job.updateUISelection();
             } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            dtde.dropComplete(true);
        // drag initiated from layer list
        } else if (dtde.isDataFlavorSupported(cutLayersTool.layerDataFlavor)) {
            if (!cutLayersTool.supportsLayers()) {
                dtde.rejectDrop();
                return;
            }
            dtde.acceptDrop(DnDConstants.ACTION_MOVE);
            // determine which half of the parent panel the mouse is over
            Point point = dtde.getLocation();
            Dimension size = dtde.getDropTargetContext().getComponent().getSize();
            boolean top = point.y <= size.height / 2;
            for (LayerUI lUI : cutLayersTool.layerUIList)
                lUI.showDrag(false, false);

            try {
                // get the dropped LayerUI object
                LayerUI selectedLayerUI = (LayerUI) dtde.getDropTargetContext().getComponent();
                CutLayer dragged = (CutLayer) (dtde.getTransferable().getTransferData(cutLayersTool.layerDataFlavor));

                // get the LayerUI index in the layer list panel
                int selectedIndex = cutLayersTool.layerUIList.indexOf(selectedLayerUI);

                // determine if the index needs to be increased by one
                if (top) { // put before the selected LayerUI
                    // The dragged layer goes to the target's index, or the next index when dropped
                    // on the lower half.
                    cutLayersTool.job.getCutFile().setLayerIndex(dragged, selectedIndex);
                } else { // put after the selected LayerUI
                    cutLayersTool.job.getCutFile().setLayerIndex(dragged, selectedIndex + 1);
                }

                cutLayersTool.job.updatePathInformation();
                cutLayersTool.job.setDirtyFlag();
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            dtde.dropComplete(true);
        } else { // abort the drop operation
            dtde.rejectDrop();
        }
    }

    /**
     * Called if the user has changed the drop action during the drag operation.
     * @param dtde the DropTargetDragEvent
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Returns the data of the transfered object being dragged.
     * @param flavor the data flavor
     * @return the data
     */
    public Object getTransferData(DataFlavor flavor) {
        return this.layer;
    }

    /**
     * Returns the data flavors supported by this Transferable
     * @return the data flavors
     */
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] flavors = new DataFlavor[1];
        flavors[0] = cutLayersTool.layerDataFlavor;
        return flavors;
    }

    /**
     * Returns whether or not the specified data flavor is supported
     * for this object.
     * @param flavor the data flavor
     * @return whether the data flavor is supported
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(cutLayersTool.layerDataFlavor);
    }

    /**
     * Called by the DragGestureRecognizer when the drag gesture is recognized
     * in order to start the drag operation.
     * @param dge the DragGestureEvent
     */
    public void dragGestureRecognized(DragGestureEvent dge) {
        dge.startDrag(DragSource.DefaultMoveNoDrop, this, cutLayersTool);
    }

    /**
     * Utility method to reload the cut layer setting combo box if the
     * preferences or the cutter have changed.
     * @param settingName the name of the setting to associate with the layer
     *                    or null if a default setting should be chosen
     */
     public void loadLayerSettings(String settingName) {
        // remove action listeners
        ActionListener[] listeners = layerSettingCombo.getActionListeners();
        for (ActionListener a : listeners) {
            layerSettingCombo.removeActionListener(a);
        }

        layerSettingCombo.removeAllItems();
        if (cutLayersTool.job == null || cutLayersTool.job.getCutter() == null) {
            for (ActionListener a : listeners) {
                layerSettingCombo.addActionListener(a);
            }
            return;
        }

        // determine default selection
        ICutLayerSetting selectedSetting = null;

        // add each item to the combo box
        Collection<ICutLayerSetting> cutLayerSettings = cutLayersTool.job.getCutter().getCutLayerSettings();
        ICutLayerSetting defaultLayerSetting = cutLayersTool.job.getCutter().getDefaultCutLayerSetting();
        for (ICutLayerSetting setting : cutLayerSettings) {
            // check named layer setting exists
            if (settingName != null && setting.getName().equals(settingName)) {
                selectedSetting = setting;
            }
            layerSettingCombo.addItem(setting);
        }

        // set our selection
        if (selectedSetting != null) {
            layerSettingCombo.setSelectedItem(selectedSetting);
        } else {
            layerSettingCombo.setSelectedItem(defaultLayerSetting);
        }

        // replace the action listeners
        for (ActionListener a : listeners) {
            layerSettingCombo.addActionListener(a);
        }
    }
}
