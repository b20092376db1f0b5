package onyx.framework.ui;

import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * A cache of rendered tiles: the most recently used tiles, up to the limit, are held firmly; older
 * tiles are held only weakly, so they stay available until memory runs short. All methods are
 * synchronized.
 */
public class WeakReferenceTileCache extends AbstractMap<TileKey, Future<BufferedImage>> {

	private final int limit;
	private final LinkedHashMap<TileKey, Future<BufferedImage>> strong;
	private final HashMap<TileKey, WeakReference<Future<BufferedImage>>> weak = new HashMap<TileKey, WeakReference<Future<BufferedImage>>>();

	/**
	 * @param limit the count of tiles held firmly
	 */
	public WeakReferenceTileCache(int limit) {
		this.limit = limit;
		this.strong = new LinkedHashMap<TileKey, Future<BufferedImage>>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<TileKey, Future<BufferedImage>> eldest) {
				if (size() > WeakReferenceTileCache.this.limit) {
					// The eldest tile is kept weakly instead of being dropped.
					weak.put(eldest.getKey(), new WeakReference<Future<BufferedImage>>(eldest.getValue()));
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public synchronized Future<BufferedImage> get(Object key) {
		Future<BufferedImage> value = strong.get(key);
		if (value != null) return value;
		WeakReference<Future<BufferedImage>> ref = weak.get(key);
		if (ref == null) return null;
		value = ref.get();
		weak.remove(key);
		// A tile used again is held firmly again.
		if (value != null && key instanceof TileKey) strong.put((TileKey) key, value);
		return value;
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		if (strong.containsKey(key)) return true;
		WeakReference<Future<BufferedImage>> ref = weak.get(key);
		if (ref == null) return false;
		if (ref.get() == null) {
			weak.remove(key);
			return false;
		}
		return true;
	}

	@Override
	public synchronized Future<BufferedImage> put(TileKey key, Future<BufferedImage> value) {
		WeakReference<Future<BufferedImage>> ref = weak.remove(key);
		Future<BufferedImage> old = strong.put(key, value);
		if (old == null && ref != null) old = ref.get();
		return old;
	}

	@Override
	public synchronized Future<BufferedImage> remove(Object key) {
		WeakReference<Future<BufferedImage>> ref = weak.remove(key);
		Future<BufferedImage> old = strong.remove(key);
		if (old == null && ref != null) old = ref.get();
		return old;
	}

	@Override
	public synchronized void clear() {
		strong.clear();
		weak.clear();
	}

	@Override
	public synchronized int size() {
		purge();
		return strong.size() + weak.size();
	}

	/**
	 * @return a copy of the tiles still held, firmly or weakly
	 */
	@Override
	public synchronized Set<Map.Entry<TileKey, Future<BufferedImage>>> entrySet() {
		purge();
		Map<TileKey, Future<BufferedImage>> copy = new LinkedHashMap<TileKey, Future<BufferedImage>>();
		for (Map.Entry<TileKey, WeakReference<Future<BufferedImage>>> e : weak.entrySet()) {
			Future<BufferedImage> value = e.getValue().get();
			if (value != null) copy.put(e.getKey(), value);
		}
		copy.putAll(strong);
		return copy.entrySet();
	}

	/**
	 * Drops the weak entries whose tiles are gone.
	 */
	private void purge() {
		Iterator<WeakReference<Future<BufferedImage>>> it = weak.values().iterator();
		while (it.hasNext()) {
			if (it.next().get() == null) it.remove();
		}
	}
}
