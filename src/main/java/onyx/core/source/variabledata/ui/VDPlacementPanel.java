/*
 * Displays a scaled preview of a source image with one placement rectangle per variable-data
 * column, and writes user edits back to the data set. The constructor scales the image to fit 300
 * by 300 pixels, loads each column's placement rectangle and renders the preview with the
 * annotations of the selected row. Callbacks from the base placement panel (select, set, addNew,
 * remove) change the data set or the selected column and then notify selection listeners with the
 * current row and column. The preview is rebuilt only when the row or the data set changes.
 */
package onyx.core.source.variabledata.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.core.source.variabledata.IVariableDataFactory;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.SourceImageUtil;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.PlacementPanel;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

/**
 * Create and modify a variable data layout.
 *
 */
public class VDPlacementPanel extends PlacementPanel implements PlacementPanel.IPlacementPanelListener {

    private static final long serialVersionUID = -8652953063543661529L;
    
    // maximum size in pixels of preview
    private static final int MAX_PREVIEW_WIDTH = 300;
    private static final int MAX_PREVIEW_HEIGHT = 300;
    
    // smallest size on the screen
    private static final int smallestSizeMM = Double.valueOf(OnyxApp.getProperty("smallest_image_size", "1270")).intValue();
    
    // variable data information
    private final IVariableDataSet dataSet;
    
    // preview information
    private PlanarImage previewImage;
    /**
     * Resolution of the scaled preview, used both to convert mm to pixels and to produce
     * annotations at preview scale.
     */
    private Resolution previewResolution;
    /**
     * The row picks which record's values are drawn; the column is the selected placement.
     */
    private int selectedRow;
    private int selectedColumn;
    
    // selection listeners
    private Collection<ISelectionChangedListener> selectionListeners;
    
    /**
     * Construct the placement panel passing it the preview image for display.
     * @param dataSet data to view
     * @param image image used to create preview
     */
    public VDPlacementPanel(IVariableDataSet dataSet, ISourceImage image) {
        super(null);
        
        assert( dataSet != null );
        assert( image != null );
        
        // create the preview image
        initializePreviewImage(image);
        
        this.dataSet = dataSet;
        
        // Both int fields already start at 0, so this finds no change and returns at once; it also
        // runs before selectionListeners exists.
        this.setSelectedData(0,0);
        
        // create iterable list for updating listeners
        this.selectionListeners = Collections.synchronizedCollection(new LinkedList<ISelectionChangedListener>());
        
        loadDataSet();
        // previewResolution is only known after initializePreviewImage has run.
        setResolution(previewResolution);
        setListener(this);
        
        updatePreview();
    }
    
    /**
     * Set the currently selected data and update components with this data.
     * @param row
     * @param column
     */
    public void setSelectedData( int row, int column ) {
        if( this.selectedRow == row && 
            this.selectedColumn == column ) {
            // no change
            return;
        }
        
        // Only the row changes the rendered annotations, so a column-only change just moves the
        // placement selection and skips the costly re-render.
        final boolean updatePreview = this.selectedRow != row;
        
        // set values
        this.selectedRow = row;
        this.selectedColumn = column;
        selectPlacement(selectedColumn);
        
        // update preview
        if( updatePreview ) {
            updatePreview();
        }
    }
    
    /**
     * Reload the placements from the variable data set and refresh the preview.
     */
    public void dataSetChanged() {         
        loadDataSet();
        updatePreview();
    }
    
    /**
     * Add a listener who wants to know when variable data selections change.
     * @param listener
     */
    public void addSelectionChangedListener( ISelectionChangedListener listener ) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // change.
        if( listener != null && !selectionListeners.contains(listener) ) {
            selectionListeners.add(listener);
        }
    }

    // ----------------------------------------------------------------------
    // HELPERS
    // ----------------------------------------------------------------------
    // create preview image from source image
    private void initializePreviewImage( ISourceImage image ) {
        final PlanarImage imgPlanar = image.getPlanarImage();
        final ImageDimension imgSize = image.getSize();
        
        // Width and height are scaled by the display scale, so the aspect ratio follows the
        // displayed shape rather than raw pixels.
        final double imgWidth = imgPlanar.getWidth() * imgSize.getDisplayScaleX();
        final double imgHeight = imgPlanar.getHeight() * imgSize.getDisplayScaleY();
        
        int previewWidth;
        int previewHeight;
        // The longer side is fixed at 300. Example: 4000 by 2000 gives 300 by 150 (2000*300/4000).
        // A square image goes to the else branch and gives 300 by 300.
        if( imgWidth > imgHeight ) {
            previewWidth = MAX_PREVIEW_WIDTH;
            previewHeight = (int) (imgHeight * MAX_PREVIEW_WIDTH / imgWidth);
        }
        else {
            previewWidth = (int) (imgWidth * MAX_PREVIEW_HEIGHT / imgHeight);
            previewHeight = MAX_PREVIEW_HEIGHT;
        }
        
        // create preview image
        ISourceImage scaledImage = SourceImageUtil.scale(image, 
                                                         previewWidth, 
                                                         previewHeight, 
                                                         null, 
                                                         null);
        
        this.previewImage = scaledImage.getPlanarImage();
        this.previewResolution = scaledImage.getResolution();
        
        // The minimum placement size is the smallest_image_size property (default 1270) converted
        // to preview pixels per axis.
        setMinPlacementSize(new Dimension(previewResolution.mm2PixelsX(smallestSizeMM), 
                                          previewResolution.mm2PixelsY(smallestSizeMM)));
    }
    
    // load placements from data set
    private void loadDataSet() {
        // Keys are column indices 0 to columnCount-1, each mapped to that column's placement
        // rectangle.
        final HashMap<Integer,Rectangle> rects = new HashMap<Integer, Rectangle>();
        for( int i = 0; i < dataSet.getColumnCount(); i++ ) {
            rects.put(i, dataSet.getPlacement(i));
        }
        
        setPlacements(rects);
    }
    
    // update preview with new values to match current selection
    private void updatePreview() {
        // Collects annotations for the selected row from every column's factory, then draws them
        // over the preview image with JAI's Annotator operation.
        ParameterBlockJAI pbAnnotator = new ParameterBlockJAI( "Annotator" );
        final List<Object> annotations = new ArrayList<Object>();
        for( int col = 0; col < dataSet.getColumnCount(); col++ ) {
            // for preview get all annotations for the column
            annotations.addAll( dataSet.getFactory(col).getAnnotations(selectedRow, previewResolution, true) );
        }
        pbAnnotator.setParameter("annotations", annotations);
        // One placement at the origin puts the source at the top-left of the output.
        pbAnnotator.setParameter("sourcePlacements", new Point[] { new Point(0, 0) });
        // Only RGB previews get an explicit fill colour, with every colour component set to 255;
        // other colour spaces leave the parameter unset.
        if (previewImage.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB) {
            Number[] fillColorInfo = new Number[previewImage.getColorModel().getNumColorComponents()];
            for (int i = 0; i < fillColorInfo.length; i++) {
                fillColorInfo[i] = 255;
            }
            pbAnnotator.setParameter("fillColor", fillColorInfo);
        }
        // The output size matches the preview, so annotation coordinates computed at
        // previewResolution line up.
        pbAnnotator.setParameter("size", new Dimension(previewImage.getWidth(), previewImage.getHeight()));
        pbAnnotator.setSource(previewImage, 0);
        
        setPreviewImage(ImageUtil.planarToBufferedImage(JAI.create("Annotator", pbAnnotator, CacheManager.getCacheHint( "DEFAULT_CACHE" ))));
    }
    
    // ----------------------------------------------------------------------
    // CALLBACKS
    // ----------------------------------------------------------------------
    /**
     * Tell all listeners a new variable data selection was chosen.
     */
    private void notifySelectionListeners() {
        // Iterates over an array copy, so a listener may add listeners during the callback without
        // breaking the loop.
        for( ISelectionChangedListener listener : selectionListeners.toArray(new ISelectionChangedListener[0]) ) {
            listener.selectionChanged( selectedRow, selectedColumn );
        }
    }
    
    @Override
    public void select(Integer index) {
        // Only the column changes; the row stays as it was, and a null index is passed on as -1.
        this.selectedColumn = (index == null) ? -1 : index;
        notifySelectionListeners();
    }
    
    @Override
    public void set(Integer index, Rectangle temp) {
        final int columnIndex = (index == null) ? -1 : index;
        // The edited rectangle is written to the data set first, so listeners notified next
        // already see the new placement.
        dataSet.setPlacement(columnIndex, temp, true);
        notifySelectionListeners();
    }
    
    @Override
    public void addNew() {
        final IVariableDataFactory.Type type = IVariableDataFactory.Type.text;
        
        // New columns are always of type text; the selection jumps to row 0 and the new last
        // column.
        dataSet.addColumn(type, true);
        this.selectedRow = 0;
        this.selectedColumn = dataSet.getColumnCount()-1;
        notifySelectionListeners();
    }
    
    @Override
    public void remove(Integer index) {
        // Passed on after converting a null index to -1.
        final int colRemoved = (index == null) ? -1 : index;
        
        dataSet.removeColumn(colRemoved);
        
        // The selection moves back only if the removed column was the selected one. Example:
        // selected 2, remove 2 gives 1; selected 0, remove 0 gives -1. Removing another column
        // leaves the index as it was.
        if( colRemoved == this.selectedColumn ) {
            this.selectedColumn--;
            notifySelectionListeners();
        }
    }
}
