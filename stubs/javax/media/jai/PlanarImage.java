// Stand-in for Java Advanced Imaging (javax.media.jai.PlanarImage): a tiled RenderedImage with sources, sinks and properties, over java.awt.image.
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage {

    protected int minX;
    protected int minY;
    protected int width;
    protected int height;
    protected int tileGridXOffset;
    protected int tileGridYOffset;
    protected int tileWidth;
    protected int tileHeight;
    protected SampleModel sampleModel;
    protected ColorModel colorModel;

    private final Vector<Object> sources = new Vector<Object>();
    private final List<WeakReference<Object>> sinks = new ArrayList<WeakReference<Object>>();
    private final Hashtable<String, Object> properties = new Hashtable<String, Object>();

    public PlanarImage() {
    }

    public PlanarImage(ImageLayout layout, Vector<?> sources, java.util.Map<?, ?> properties) {
        if (layout != null) {
            setImageLayout(layout);
        }
        if (sources != null) {
            setSources(sources);
        }
        if (properties != null) {
            for (java.util.Map.Entry<?, ?> e : properties.entrySet()) {
                if (e.getKey() instanceof String && e.getValue() != null) {
                    setProperty((String) e.getKey(), e.getValue());
                }
            }
        }
    }

    /** Takes the bounds, tile grid and models set in the layout (unset values stay as they are). */
    protected void setImageLayout(ImageLayout layout) {
        if (layout.isValid(ImageLayout.MIN_X_MASK)) minX = layout.getMinX(null);
        if (layout.isValid(ImageLayout.MIN_Y_MASK)) minY = layout.getMinY(null);
        if (layout.isValid(ImageLayout.WIDTH_MASK)) width = layout.getWidth(null);
        if (layout.isValid(ImageLayout.HEIGHT_MASK)) height = layout.getHeight(null);
        if (layout.isValid(ImageLayout.TILE_GRID_X_OFFSET_MASK)) tileGridXOffset = layout.getTileGridXOffset(null);
        if (layout.isValid(ImageLayout.TILE_GRID_Y_OFFSET_MASK)) tileGridYOffset = layout.getTileGridYOffset(null);
        if (layout.isValid(ImageLayout.TILE_WIDTH_MASK)) tileWidth = layout.getTileWidth(null);
        else if (tileWidth <= 0) tileWidth = width;
        if (layout.isValid(ImageLayout.TILE_HEIGHT_MASK)) tileHeight = layout.getTileHeight(null);
        else if (tileHeight <= 0) tileHeight = height;
        if (layout.isValid(ImageLayout.SAMPLE_MODEL_MASK)) sampleModel = layout.getSampleModel(null);
        if (layout.isValid(ImageLayout.COLOR_MODEL_MASK)) colorModel = layout.getColorModel(null);
        if (sampleModel != null && tileWidth > 0 && tileHeight > 0
                && (sampleModel.getWidth() != tileWidth || sampleModel.getHeight() != tileHeight)) {
            sampleModel = sampleModel.createCompatibleSampleModel(tileWidth, tileHeight);
        }
    }

    public static PlanarImage wrapRenderedImage(RenderedImage image) {
        if (image == null) {
            throw new IllegalArgumentException("image is null");
        }
        if (image instanceof PlanarImage) {
            return (PlanarImage) image;
        }
        return new RenderedImageAdapter(image);
    }

    /** A colour model for a sample model: grey, RGB or RGBA components for 1 to 4 bands. */
    public static ColorModel createColorModel(SampleModel sm) {
        return ImageUtilities.createColorModel(sm);
    }

    // ---- geometry

    public int getMinX() { return minX; }
    public int getMinY() { return minY; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getMaxX() { return getMinX() + getWidth(); }
    public int getMaxY() { return getMinY() + getHeight(); }
    public Rectangle getBounds() { return new Rectangle(getMinX(), getMinY(), getWidth(), getHeight()); }
    public int getTileGridXOffset() { return tileGridXOffset; }
    public int getTileGridYOffset() { return tileGridYOffset; }
    public int getTileWidth() { return tileWidth; }
    public int getTileHeight() { return tileHeight; }
    public SampleModel getSampleModel() { return sampleModel; }
    public ColorModel getColorModel() { return colorModel; }
    public int getNumBands() { return getSampleModel().getNumBands(); }

    public int getMinTileX() { return XToTileX(getMinX()); }
    public int getMinTileY() { return YToTileY(getMinY()); }
    public int getMaxTileX() { return XToTileX(getMinX() + getWidth() - 1); }
    public int getMaxTileY() { return YToTileY(getMinY() + getHeight() - 1); }
    public int getNumXTiles() { return getMaxTileX() - getMinTileX() + 1; }
    public int getNumYTiles() { return getMaxTileY() - getMinTileY() + 1; }

    public int XToTileX(int x) { return XToTileX(x, getTileGridXOffset(), getTileWidth()); }
    public int YToTileY(int y) { return YToTileY(y, getTileGridYOffset(), getTileHeight()); }
    public int tileXToX(int tx) { return tx * getTileWidth() + getTileGridXOffset(); }
    public int tileYToY(int ty) { return ty * getTileHeight() + getTileGridYOffset(); }

    public static int XToTileX(int x, int tileGridXOffset, int tileWidth) {
        return Math.floorDiv(x - tileGridXOffset, tileWidth);
    }

    public static int YToTileY(int y, int tileGridYOffset, int tileHeight) {
        return Math.floorDiv(y - tileGridYOffset, tileHeight);
    }

    public static int tileXToX(int tx, int tileGridXOffset, int tileWidth) {
        return tx * tileWidth + tileGridXOffset;
    }

    public static int tileYToY(int ty, int tileGridYOffset, int tileHeight) {
        return ty * tileHeight + tileGridYOffset;
    }

    public Rectangle getTileRect(int tx, int ty) {
        return new Rectangle(tileXToX(tx), tileYToY(ty), getTileWidth(), getTileHeight()).intersection(getBounds());
    }

    /** Indices of the tiles that meet the region, or null when none does. */
    public Point[] getTileIndices(Rectangle region) {
        Rectangle r = region.intersection(getBounds());
        if (r.isEmpty()) {
            return null;
        }
        int tx0 = XToTileX(r.x), tx1 = XToTileX(r.x + r.width - 1);
        int ty0 = YToTileY(r.y), ty1 = YToTileY(r.y + r.height - 1);
        Point[] p = new Point[(tx1 - tx0 + 1) * (ty1 - ty0 + 1)];
        int i = 0;
        for (int ty = ty0; ty <= ty1; ty++) {
            for (int tx = tx0; tx <= tx1; tx++) {
                p[i++] = new Point(tx, ty);
            }
        }
        return p;
    }

    // ---- pixels

    public abstract Raster getTile(int tileX, int tileY);

    public Raster[] getTiles(Point[] tileIndices) {
        if (tileIndices == null) {
            return null;
        }
        Raster[] r = new Raster[tileIndices.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = getTile(tileIndices[i].x, tileIndices[i].y);
        }
        return r;
    }

    public Raster[] getTiles() {
        return getTiles(getTileIndices(getBounds()));
    }

    public void prefetchTiles(Point[] tileIndices) {
        getTiles(tileIndices);
    }

    public Raster getData() {
        return getData(getBounds());
    }

    public Raster getData(Rectangle region) {
        Rectangle r = region == null ? getBounds() : region;
        SampleModel sm = getSampleModel().createCompatibleSampleModel(r.width, r.height);
        WritableRaster dst = Raster.createWritableRaster(sm, new Point(r.x, r.y));
        copyInto(dst);
        return dst;
    }

    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            Rectangle r = getBounds();
            SampleModel sm = getSampleModel().createCompatibleSampleModel(r.width, r.height);
            raster = Raster.createWritableRaster(sm, new Point(r.x, r.y));
        }
        copyInto(raster);
        return raster;
    }

    private void copyInto(WritableRaster dst) {
        Rectangle r = dst.getBounds().intersection(getBounds());
        if (r.isEmpty()) {
            return;
        }
        Point[] tiles = getTileIndices(r);
        for (Point t : tiles) {
            Raster tile = getTile(t.x, t.y);
            Rectangle part = tile.getBounds().intersection(r);
            if (part.isEmpty()) {
                continue;
            }
            Raster child = tile.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null);
            dst.setRect(child);
        }
    }

    public BufferedImage getAsBufferedImage() {
        return getAsBufferedImage(null, null);
    }

    public BufferedImage getAsBufferedImage(Rectangle rect, ColorModel cm) {
        Rectangle r = rect == null ? getBounds() : rect.intersection(getBounds());
        if (cm == null) {
            cm = getColorModel();
            if (cm == null) {
                cm = createColorModel(getSampleModel());
            }
        }
        SampleModel sm = getSampleModel().createCompatibleSampleModel(r.width, r.height);
        if (cm != null && !cm.isCompatibleSampleModel(sm)) {
            sm = cm.createCompatibleSampleModel(r.width, r.height);
        }
        WritableRaster ras = Raster.createWritableRaster(sm, new Point(r.x, r.y));
        copyInto(ras);
        ras = ras.createWritableTranslatedChild(0, 0);
        return new BufferedImage(cm, ras, cm != null && cm.isAlphaPremultiplied(), getPropertyTable());
    }

    public WritableRaster createWritableRaster(SampleModel sm, Point location) {
        return Raster.createWritableRaster(sm, location);
    }

    // ---- sources and sinks

    /** The sources that are images. */
    public Vector<RenderedImage> getSources() {
        Vector<RenderedImage> v = new Vector<RenderedImage>();
        for (Object o : sources) {
            if (o instanceof RenderedImage) {
                v.add((RenderedImage) o);
            }
        }
        return v.isEmpty() ? null : v;
    }

    public int getNumSources() {
        return sources.size();
    }

    public PlanarImage getSourceImage(int index) {
        return (PlanarImage) sources.get(index);
    }

    public Object getSourceObject(int index) {
        return sources.get(index);
    }

    protected void setSources(List<?> newSources) {
        sources.clear();
        for (Object o : newSources) {
            addSource(o);
        }
    }

    protected void addSource(Object source) {
        Object s = source instanceof RenderedImage ? wrapRenderedImage((RenderedImage) source) : source;
        sources.add(s);
        if (s instanceof PlanarImage) {
            ((PlanarImage) s).addSink(this);
        }
    }

    protected void removeSources() {
        sources.clear();
    }

    public synchronized void addSink(Object sink) {
        sinks.add(new WeakReference<Object>(sink));
    }

    public synchronized Vector<Object> getSinks() {
        Vector<Object> v = new Vector<Object>();
        for (WeakReference<Object> w : sinks) {
            Object o = w.get();
            if (o != null) {
                v.add(o);
            }
        }
        return v.isEmpty() ? null : v;
    }

    public synchronized void removeSinks() {
        sinks.clear();
    }

    // ---- properties

    public Object getProperty(String name) {
        Object v = properties.get(name.toLowerCase());
        return v == null ? Image.UndefinedProperty : v;
    }

    public void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name.toLowerCase());
        } else {
            properties.put(name.toLowerCase(), value);
        }
    }

    public String[] getPropertyNames() {
        return properties.isEmpty() ? null : properties.keySet().toArray(new String[0]);
    }

    protected Hashtable<String, Object> getPropertyTable() {
        return properties.isEmpty() ? null : new Hashtable<String, Object>(properties);
    }

    /** Lets go of what the image holds: its sinks; subclasses release their tiles. */
    public void dispose() {
        removeSinks();
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + getBounds() + "]";
    }
}
