/*
 * Shows a variable-data preview beside placement-adjustment controls and a properties button, and
 * keeps all three in step with one selected row and column. Selection changes from the placement
 * panel arrive through selectionChanged, are forwarded to preview listeners and pushed to the
 * adjustment UI; setSelectedData pushes a selection made outside down to both child components.
 * Data-set changes reload the placement panel. updateControls recomputes enablement after each of
 * these, so controls work only while this panel is enabled and both indices are non-negative.
 */
package onyx.core.source.variabledata.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.source.variabledata.VariableDataTool;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageDimension;

/**
 * Preview component for variable data.
 */
public class PreviewPanel extends JPanel implements ActionListener, IVariableDataSet.ChangeListener, ISelectionChangedListener {

    private static final long serialVersionUID = -3803111080688796711L;
    
    /**
     * Shared with both child components and the properties action; this panel registers itself on
     * it as a change listener until cleanup is called.
     */
    private final IVariableDataSet dataSet;
    
    /**
     * -1 means nothing selected; updateControls treats any negative index as "disable everything".
     */
    private int selectedRowIndex;
    private int selectedColumnIndex;
    
    /**
     * Created lazily on the first addPreviewListener call, so it stays null, and selectionChanged
     * skips forwarding, while nobody has registered.
     */
    private List<ISelectionChangedListener> prevListeners;
    
    // panels
    private VDPlacementPanel placementPanel;
    private PlacementAdjustmentUI adjustmentUI;
    private JButton propButton;
    
    /**
     * Create the preview panel.
     */
    public PreviewPanel(ISourceImage image, IVariableDataSet dataSet) {
        super();
        
        assert( dataSet != null );
        assert( image != null );
        
        this.dataSet = dataSet;
        
        final ImageDimension imgSize = image.getSize();
        // The image's width and height in mm become the Dimension the adjustment UI is built with.
        final Dimension size = new Dimension(imgSize.getWidthmm(), imgSize.getHeightmm());
        
        // Starting at -1 makes the first updateControls call disable the controls until a
        // selection with both indices at 0 or above arrives.
        selectedRowIndex = -1;
        selectedColumnIndex = -1;
        placementPanel = new VDPlacementPanel(dataSet, image );
        adjustmentUI = new PlacementAdjustmentUI(dataSet, new Dimension(size.width, size.height));
        
        // Must run before updateControls, which dereferences propButton created here.
        initializeUI();
        
        updateControls();
        
        // setup listeners
        this.dataSet.addChangeListener(this);
        // Registered last, after every component exists, so no callback can reach a half-built
        // panel.
        placementPanel.addSelectionChangedListener(this);
        
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Child components follow the panel's state here, but updateControls may disable them
        // again when the selection is incomplete.
        super.setEnabled(enabled);
        placementPanel.setEnabled(enabled);
        adjustmentUI.setEnabled(enabled);
    }
    
    /**
     * Add a listener to be notified about variable data preview selection changes.
     * @param listener
     */
    public void addPreviewListener(ISelectionChangedListener listener) {
        if( prevListeners == null ) {
            prevListeners = new LinkedList<ISelectionChangedListener>();
        }
        
        prevListeners.add(listener);
    }
    
    /**
     * Set the selected element.
     * @param row
     * @param col
     */
    public void setSelectedData( int row, int col ) {
        // Child components are only updated when the row or column really changed; a repeated call
        // with the same pair does nothing.
        if( selectMyData(row,col) ) {
            placementPanel.setSelectedData(selectedRowIndex, selectedColumnIndex);
            adjustmentUI.setSelectedData(selectedRowIndex, selectedColumnIndex);
            
            updateControls();
        }
    }
    
    @Override
    public void selectionChanged( int row, int col ) {
        // The local indices are updated first, so they stay current even
        // when no preview listeners exist.
        final boolean localChange = selectMyData(row, col);
        
        // Listeners receive the raw row and column even when they match the current selection, so
        // they see every event. The placement panel is not told again because it produced the
        // event.
        if( prevListeners != null ) {
            for( ISelectionChangedListener listener : prevListeners ) {
                listener.selectionChanged(row, col);
            }
        }
        
        // if the value was update notify the adjustment panel
        if( localChange ){
            adjustmentUI.setSelectedData(selectedRowIndex, selectedColumnIndex);
            updateControls();
        }
    }
    
    /**
     * Select a row / column combination.
     * @param row
     * @param column
     * @return true if the selection changed
     */
    private boolean selectMyData( int row, int column ) {
        // Compares each index on its own: with current (1,3), a call with (1,2) updates only the
        // column and returns true; (1,3) returns false.
        boolean updateRequired = false;
        
        if( row != this.selectedRowIndex ) {
            this.selectedRowIndex = row;
            updateRequired = true;
        }
        
        if( column != this.selectedColumnIndex ) {
            this.selectedColumnIndex = column;
            updateRequired = true;
        }
        
        return updateRequired;
    }
    
    // ----------------------------------------------------------------------
    // UI
    // ----------------------------------------------------------------------
    /**
     * Initialize the UI for the preview panel.
     */
    private void initializeUI() {        
        this.setLayout(new StackedBorderLayout(5, 5));
        this.setOpaque(false);        
        
        // The label is the localized "properties" string from VariableDataTool.
        propButton = ToolPanelUI.getButton(getString("properties"), null);
        propButton.addActionListener(this);
        propButton.setFocusable(true);
        propButton.setFocusPainted(false);
        
        JPanel buttonPanel = new JPanel();
        // Horizontal glue on both sides of the button centres it in the row.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(propButton);
        buttonPanel.add(Box.createHorizontalGlue());
        
        JPanel adjPanel = new JPanel();
        adjPanel.setOpaque(false);
        adjPanel.setLayout(new StackedBorderLayout(5, 5));
        
        
        // Both parts go to "North" of the same StackedBorderLayout, added in this order:
        // adjustment UI first, then the button row.
        adjPanel.add(adjustmentUI, "North");
        adjPanel.add(buttonPanel, "North");
        
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // add components
        this.add(placementPanel, "West");
        this.add(adjPanel, "Center");
    }
    
    /**
     * Get a localized string from the <code>VariableDataTool</code>.
     * @param id
     * @return the localized string
     */
    private static String getString(String id) {
        return VariableDataTool.getString(id);
    }
    
    /**
     * Update UI controls based on what is selected.
     */
    public void updateControls() {
        // Example: panel enabled with row 0 and column -1 gives false, so the placement panel,
        // adjustment UI and button are all disabled.
        final boolean enabled = isEnabled() && 
                                selectedRowIndex >= 0 &&
                                selectedColumnIndex >= 0;  
        
        placementPanel.setEnabled(enabled);
        adjustmentUI.setEnabled(enabled);
        propButton.setEnabled(enabled);
    }
    
    /**
     * Remove all listeners.
     */
    public void cleanup() {
        // Undoes only the data-set registration made in the constructor; call it when the panel is
        // discarded so the data set stops calling it.
        dataSet.removeChangeListener(this);
    }
    
    // ----------------------------------------------------------------------
    // ACTIONS
    // ----------------------------------------------------------------------
    /**
     * Handle button actions from user.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // open properties dialog
        if( evt.getSource() == propButton ) {
            propButton.requestFocusInWindow();
            // Note the argument order: the data set's configure takes the column before the row.
            dataSet.configure(selectedColumnIndex, selectedRowIndex);
            
        }
    }
     
    /**
     * Respond to variable data set changes.
     */
    @Override
    public void dataSetChanged(IVariableDataSet set) {
        // Reloads placements and preview image first, then recomputes enablement, since the data
        // set may now differ from the current selection.
        placementPanel.dataSetChanged();
        updateControls();
        
    }

}
