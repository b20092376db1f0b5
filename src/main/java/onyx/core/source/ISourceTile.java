package onyx.core.source;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collection;

import onyx.core.marks.OverlapMarkInfo;
import onyx.core.padding.Padding;
import onyx.core.page.IPageTile;
import onyx.cutfile.ICutShape;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.utils.RotateFlip;

/**
 * This interface represents a tile in the Source package.  In order for your tile to work in the system, 
 * it must have an ISource, ISourcePage, and ISourceTile associated with it. 
 */
public interface ISourceTile extends IPageTile, IVisualProxyProvider {

	/**
	 * Get the ISource associated with this object.
	 * @return the ISource associated with this object.
	 */
	ISource getSource();
	
	/**
	 * Get the ISourcePage associated with this object.
	 * @return the ISourcePage associated with this object.
	 */
	ISourcePage getSourcePage();
	
	/**
	 * Get the color values of this tiles bitmap at x,y
	 * @param x horizontal position of pixel to retrieve.
	 * @param y vertical position of pixel to retrieve.
	 * @return array of samples representing the color value of the pixel.
	 */
	int[] getPixel(int x, int y);
	
	/**
	 * Request that the bitmap data for this tile be re-loaded.
	 */
	void refreshRequested();
	
	/**
	 * Get the implementer's private offset used for positioning the tile within an ISourcePage.
	 * @return Point representing the tile offset
	 */
	Point getOffset();
	
	/**
	 * Get the implementer's private index used to identify the tile position.
	 * @return Point representing the tile index (col, row)
	 */
	Point getIndex();
	
	/**
	 * Get the number of color samples in the tiles data.
	 * @return number of samples in the color data.
	 */
	int getNumSamples();
	
	/**
	 * Set the implemeters private copy number for this tile.  
	 * @param copy number of the tiles copy.
	 */
	void setCopy(int copy);
	
	/**
	 * Get the implementers private copy number.
	 * @return The implementers private copy number for this tile.
	 */
	int getCopy();
	
	/**
	 * Get the tiles image size in mm.
	 * @return tiles image size in mm
	 */
	Dimension getImgSize();
	
	/**
	 * Get the tiles overlap mark information used to create overlap marks.
	 * @return tiles overlap mark information.
	 */
	OverlapMarkInfo getOverlapMarkInfo();

    /**
     * Add a listener to be notified when this source tile changes.
     * @param l the listener to add.
     */
    void addSourceTileChangeListener(SourceTileChangeListener l);

    /**
     * Remove a listener.
     * @param l the listener to remove.
     */
    void removeSourceTileChangeListener(SourceTileChangeListener l);
    
    /**
     * When a source tile is flipped the RotateFlip property should
     * be modified.
     */
    void flipTileHorizontal();
    
    /**
     * When a source tile is flipped the RotateFlip property should
     * be modified.
     */
    void flipTileVertical();

    /**
     * The flip methods are expected to keep this value up to date.
     */
    void setRotateFlip(RotateFlip rotateFlip);
    RotateFlip getRotateFlip();

	/**
	 * Notification from GUI that the zoom has changed, allows tiles to update GUI affected bitmap.
	 */
	void zoomChanged();
    
    /**
     * Get the padding for this tile.
     * @return the ISourceTiles padding
     */
    Padding getPadding();
    
    /**
     * There is some overlap with other tiles if this tile is adjacent to tiles,
     * use this call to specify that they should have overlapSize.
     * @param hasOverlap true if this side of the tile overlaps with a neighboring tile.
     */
    void setLeftOverlap(boolean hasOverlap);

    /**
     * There is some overlap with other tiles if this tile is adjacent to tiles,
     * use this call to specify that they should have overlapSize.
     * @param hasOverlap true if this side of the tile overlaps with a neighboring tile.
     */
    void setRightOverlap(boolean hasOverlap);
    
    /**
     * There is some overlap with other tiles if this tile is adjacent to tiles,
     * use this call to specify that they should have overlapSize.
     * @param hasOverlap true if this side of the tile overlaps with a neighboring tile.
     */
    void setTopOverlap(boolean hasOverlap);
    
    /**
     * There is some overlap with other tiles if this tile is adjacent to tiles,
     * use this call to specify that they should have overlapSize.
     * @param hasOverlap true if this side of the tile overlaps with a neighboring tile.
     */
    void setBottomOverlap(boolean hasOverlap);

    /**
     * Returns the cutpaths for this tile.
     * @return the cut shapes of this tile.
     */
    Collection<ICutShape> getCutPaths();

	/**
	 * A weed border is defined as a cut path that comes all the way to the distance to 
	 * paper edge or beyond.
	 * 
	 * @return true if a weed border is present, false otherwise.
	 */
	boolean hasWeedBorder();

    /**
     * Whether the tile may be scaled; the meaning is left to implementers.
     */
    boolean isScalable();

    void setScalable(boolean scalable);
}
