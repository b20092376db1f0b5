// Stand-in for Java Advanced Imaging (com.sun.media.jai.util.SunTileCache): a tile cache bounded by memory, dropping the least recently used tiles.
package com.sun.media.jai.util;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.media.jai.TileCache;

public class SunTileCache implements TileCache {

    /** Key of one tile: the owner image (held weakly) and the tile index. */
    private static final class Key {
        final WeakReference<RenderedImage> owner;
        final int identity;
        final int tileX;
        final int tileY;

        Key(RenderedImage owner, int tileX, int tileY) {
            this.owner = new WeakReference<RenderedImage>(owner);
            this.identity = System.identityHashCode(owner);
            this.tileX = tileX;
            this.tileY = tileY;
        }

        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            Key k = (Key) o;
            return k.identity == identity && k.tileX == tileX && k.tileY == tileY && k.owner.get() == owner.get();
        }

        public int hashCode() {
            return identity * 31 * 31 + tileX * 31 + tileY;
        }
    }

    private final LinkedHashMap<Key, Raster> tiles = new LinkedHashMap<Key, Raster>(64, 0.75f, true);

    private long memoryCapacity;

    private long memoryUsed;

    public SunTileCache() {
        this(64L * 1024L * 1024L);
    }

    public SunTileCache(long memoryCapacity) {
        this.memoryCapacity = memoryCapacity;
    }

    private static long sizeOf(Raster r) {
        DataBuffer db = r.getDataBuffer();
        return (long) db.getSize() * db.getNumBanks() * Math.max(1, DataBuffer.getDataTypeSize(db.getDataType()) / 8);
    }

    public synchronized void add(RenderedImage owner, int tileX, int tileY, Raster data) {
        if (owner == null || data == null || memoryCapacity <= 0) {
            return;
        }
        long size = sizeOf(data);
        if (size > memoryCapacity) {
            return;
        }
        Raster old = tiles.put(new Key(owner, tileX, tileY), data);
        if (old != null) {
            memoryUsed -= sizeOf(old);
        }
        memoryUsed += size;
        trim();
    }

    public synchronized Raster getTile(RenderedImage owner, int tileX, int tileY) {
        return tiles.get(new Key(owner, tileX, tileY));
    }

    public synchronized void removeTiles(RenderedImage owner) {
        for (Iterator<Map.Entry<Key, Raster>> it = tiles.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Key, Raster> e = it.next();
            RenderedImage o = e.getKey().owner.get();
            if (o == null || o == owner) {
                memoryUsed -= sizeOf(e.getValue());
                it.remove();
            }
        }
    }

    public synchronized void flush() {
        tiles.clear();
        memoryUsed = 0;
    }

    public synchronized void setMemoryCapacity(long memoryCapacity) {
        this.memoryCapacity = Math.max(0, memoryCapacity);
        trim();
    }

    public synchronized long getMemoryCapacity() {
        return memoryCapacity;
    }

    private void trim() {
        for (Iterator<Map.Entry<Key, Raster>> it = tiles.entrySet().iterator(); it.hasNext() && memoryUsed > memoryCapacity;) {
            memoryUsed -= sizeOf(it.next().getValue());
            it.remove();
        }
    }
}
