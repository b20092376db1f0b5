package onyx.core.source;

import java.util.Collection;

/**
 * A tool that works on the active source tiles.
 */
public interface ISourceTileAccepter {
	/**
	 * Set the active source tiles.
	 * 
	 * @param sourceTiles the active source tiles
	 */
	public void setSourceTiles(Collection<ISourceTile> sourceTiles);
}
