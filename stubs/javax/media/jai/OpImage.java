// Stand-in for Java Advanced Imaging (javax.media.jai.OpImage): an image whose tiles are computed on demand from its sources (computeRect) and kept in a tile cache.
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

public abstract class OpImage extends PlanarImage {

    /** Tile size used when neither the layout nor a source gives one. */
    private static final int DEFAULT_TILE_SIZE = 512;

    protected TileCache cache;

    protected boolean cobbleSources;

    public OpImage(Vector<?> sources, ImageLayout layout, Map<?, ?> configuration, boolean cobbleSources) {
        this.cobbleSources = cobbleSources;
        if (sources != null) {
            setSources(sources);
        }
        RenderedImage first = getNumSources() > 0 && getSourceObject(0) instanceof RenderedImage
                ? (RenderedImage) getSourceObject(0) : null;
        ImageLayout l = layout == null ? new ImageLayout() : layout;
        minX = l.getMinX(first);
        minY = l.getMinY(first);
        width = l.getWidth(first);
        height = l.getHeight(first);
        tileGridXOffset = l.getTileGridXOffset(first);
        tileGridYOffset = l.getTileGridYOffset(first);
        tileWidth = l.getTileWidth(first);
        tileHeight = l.getTileHeight(first);
        if (tileWidth <= 0) tileWidth = Math.max(1, Math.min(DEFAULT_TILE_SIZE, width));
        if (tileHeight <= 0) tileHeight = Math.max(1, Math.min(DEFAULT_TILE_SIZE, height));
        SampleModel sm = l.getSampleModel(first);
        if (sm != null && (sm.getWidth() != tileWidth || sm.getHeight() != tileHeight)) {
            sm = sm.createCompatibleSampleModel(tileWidth, tileHeight);
        }
        ColorModel cm = l.isValid(ImageLayout.COLOR_MODEL_MASK) ? l.getColorModel(null) : null;
        if (cm != null && !l.isValid(ImageLayout.SAMPLE_MODEL_MASK) && (sm == null || !cm.isCompatibleSampleModel(sm))) {
            // the layout gives only a colour model: the sample layout follows it
            sm = cm.createCompatibleSampleModel(tileWidth, tileHeight);
        }
        sampleModel = sm;
        if (cm == null && first != null && sm != null) {
            ColorModel scm = first.getColorModel();
            cm = scm != null && scm.isCompatibleSampleModel(sm) ? scm : createColorModel(sm);
        }
        colorModel = cm;
        Object c = configuration == null ? null : configuration.get(JAI.KEY_TILE_CACHE);
        cache = c instanceof TileCache ? (TileCache) c : JAI.getDefaultInstance().getTileCache();
    }

    protected static Vector<Object> vectorize(RenderedImage source) {
        Vector<Object> v = new Vector<Object>(1);
        v.add(source);
        return v;
    }

    protected static Vector<Object> vectorize(RenderedImage s0, RenderedImage s1) {
        Vector<Object> v = new Vector<Object>(2);
        v.add(s0);
        v.add(s1);
        return v;
    }

    public TileCache getTileCache() {
        return cache;
    }

    public Raster getTile(int tileX, int tileY) {
        Raster tile = cache == null ? null : cache.getTile(this, tileX, tileY);
        if (tile == null) {
            tile = computeTile(tileX, tileY);
            if (cache != null && tile != null) {
                cache.add(this, tileX, tileY, tile);
            }
        }
        return tile;
    }

    /** Computes one tile: the sources' rasters for it (when cobbling; null for a source not reaching it) are handed to computeRect. */
    public Raster computeTile(int tileX, int tileY) {
        Point org = new Point(tileXToX(tileX), tileYToY(tileY));
        WritableRaster dest = createWritableRaster(sampleModel, org);
        Rectangle destRect = getTileRect(tileX, tileY);
        if (destRect.isEmpty()) {
            return dest;
        }
        int n = getNumSources();
        if (cobbleSources) {
            Raster[] rasters = new Raster[n];
            for (int i = 0; i < n; i++) {
                PlanarImage src = getSourceImage(i);
                Rectangle need = mapDestRect(destRect, i);
                Rectangle r = need == null ? src.getBounds() : need.intersection(src.getBounds());
                // a source that does not reach this tile gives no raster
                rasters[i] = r.isEmpty() ? null : src.getData(r);
            }
            computeRect(rasters, dest, destRect);
        } else {
            PlanarImage[] srcs = new PlanarImage[n];
            for (int i = 0; i < n; i++) {
                srcs[i] = getSourceImage(i);
            }
            computeRect(srcs, dest, destRect);
        }
        return dest;
    }

    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        throw new RuntimeException(getClass().getName() + " does not implement computeRect(Raster[], ...)");
    }

    protected void computeRect(PlanarImage[] sources, WritableRaster dest, Rectangle destRect) {
        Raster[] rasters = new Raster[sources.length];
        for (int i = 0; i < sources.length; i++) {
            Rectangle need = mapDestRect(destRect, i);
            rasters[i] = sources[i].getData(need == null ? sources[i].getBounds() : need.intersection(sources[i].getBounds()));
        }
        computeRect(rasters, dest, destRect);
    }

    /** The destination region a source region affects. */
    public abstract Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex);

    /** The source region needed to compute a destination region. */
    public abstract Rectangle mapDestRect(Rectangle destRect, int sourceIndex);

    protected RasterFormatTag[] getFormatTags() {
        int n = getNumSources();
        RenderedImage[] srcs = new RenderedImage[n];
        for (int i = 0; i < n; i++) {
            srcs[i] = getSourceImage(i);
        }
        return RasterAccessor.findCompatibleTags(srcs, this);
    }

    public void dispose() {
        if (cache != null) {
            cache.removeTiles(this);
        }
        super.dispose();
    }
}
