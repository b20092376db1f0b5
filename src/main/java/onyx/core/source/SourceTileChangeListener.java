package onyx.core.source;

/**
 * Receives notice when a source tile changes.
 */
public interface SourceTileChangeListener {
	/**
	 * Called after the source tile has changed.
	 * 
	 * @param sourceTile the tile that changed
	 * @param imageChanged true when the image of the tile changed
	 */
	public void sourceTileChanged(ISourceTile sourceTile, boolean imageChanged);
}
