package onyx.framework.ui;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of image tiles keyed by tile index, which discards the eldest tiles once a size limit is reached.
 */
public class ImageTileCache extends LinkedHashMap<Point, BufferedImage> {
	
	private static final long serialVersionUID = 6414764704777149224L;
	/**
	 * The maximum size of cached tiles
	 * @see #removeEldestEntry(java.util.Map.Entry)
	 */
	private int cachedTilesLimit;
	/**
	 * Default constructor, with a limit of 64 tiles.
	 * Higher values mean faster displays,
	 * but heavier memory footprints.
	 */
	public ImageTileCache() {
		this(64);
	}
	/**
	 * Creates a new ImageTileCache, in which <code>cachedTilesLimit</code> is the size limit
	 * @param cachedTilesLimit
	 */
	public ImageTileCache(int cachedTilesLimit) { 
		// There is no access ordering, so eviction is by insertion order, not by recent use.
		this.cachedTilesLimit = cachedTilesLimit;
	}
	/**
	 * When the tile cache size reaches the predefined limit, the eldest tile is automatically discarded.
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry<Point, BufferedImage> eldest) {
		// Using >= keeps the size at most limit minus one after an insert, e.g. the default limit
		// 64 holds 63 tiles; a limit of 0 or 1 keeps nothing.
		if (size() >= cachedTilesLimit) return true;
		return false;
	}
}
