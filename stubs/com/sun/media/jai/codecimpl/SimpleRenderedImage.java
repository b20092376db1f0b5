// Stand-in for the JAI codec helpers (com.sun.media.jai.codecimpl.SimpleRenderedImage): a RenderedImage base whose subclass sets the layout fields and supplies getTile.
package com.sun.media.jai.codecimpl;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

public abstract class SimpleRenderedImage implements RenderedImage {

    protected int minX;
    protected int minY;
    protected int width;
    protected int height;
    protected int tileWidth;
    protected int tileHeight;
    protected int tileGridXOffset = 0;
    protected int tileGridYOffset = 0;
    protected SampleModel sampleModel = null;
    protected ColorModel colorModel = null;
    protected Vector<RenderedImage> sources = new Vector<RenderedImage>();
    protected Hashtable<String, Object> properties = new Hashtable<String, Object>();

    public int getMinX() { return minX; }
    public int getMinY() { return minY; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getTileWidth() { return tileWidth; }
    public int getTileHeight() { return tileHeight; }
    public int getTileGridXOffset() { return tileGridXOffset; }
    public int getTileGridYOffset() { return tileGridYOffset; }
    public SampleModel getSampleModel() { return sampleModel; }
    public ColorModel getColorModel() { return colorModel; }
    public Vector<RenderedImage> getSources() { return null; }

    public int getMinTileX() { return Math.floorDiv(minX - tileGridXOffset, tileWidth); }
    public int getMinTileY() { return Math.floorDiv(minY - tileGridYOffset, tileHeight); }
    public int getNumXTiles() { return Math.floorDiv(minX + width - 1 - tileGridXOffset, tileWidth) - getMinTileX() + 1; }
    public int getNumYTiles() { return Math.floorDiv(minY + height - 1 - tileGridYOffset, tileHeight) - getMinTileY() + 1; }

    public Object getProperty(String name) {
        Object v = properties.get(name.toLowerCase());
        return v == null ? Image.UndefinedProperty : v;
    }

    public String[] getPropertyNames() {
        return properties.isEmpty() ? null : properties.keySet().toArray(new String[0]);
    }

    public abstract Raster getTile(int tileX, int tileY);

    public Raster getData() {
        return getData(new Rectangle(minX, minY, width, height));
    }

    public Raster getData(Rectangle rect) {
        WritableRaster dst = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(rect.width, rect.height),
                new Point(rect.x, rect.y));
        return copyData(dst);
    }

    public WritableRaster copyData(WritableRaster dst) {
        if (dst == null) {
            dst = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(width, height), new Point(minX, minY));
        }
        Rectangle r = dst.getBounds().intersection(new Rectangle(minX, minY, width, height));
        if (r.isEmpty()) {
            return dst;
        }
        int tx0 = Math.floorDiv(r.x - tileGridXOffset, tileWidth), tx1 = Math.floorDiv(r.x + r.width - 1 - tileGridXOffset, tileWidth);
        int ty0 = Math.floorDiv(r.y - tileGridYOffset, tileHeight), ty1 = Math.floorDiv(r.y + r.height - 1 - tileGridYOffset, tileHeight);
        for (int ty = ty0; ty <= ty1; ty++) {
            for (int tx = tx0; tx <= tx1; tx++) {
                Raster tile = getTile(tx, ty);
                Rectangle part = tile.getBounds().intersection(r);
                if (!part.isEmpty()) {
                    dst.setRect(tile.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null));
                }
            }
        }
        return dst;
    }
}
