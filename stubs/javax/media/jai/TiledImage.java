// Stand-in for Java Advanced Imaging (javax.media.jai.TiledImage): a writable image held in tiles, made when first touched.
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.TileObserver;
import java.awt.image.WritableRaster;
import java.awt.image.WritableRenderedImage;
import java.util.HashMap;
import java.util.Map;

public class TiledImage extends PlanarImage implements WritableRenderedImage {

    private final Map<Point, WritableRaster> tiles = new HashMap<Point, WritableRaster>();

    public TiledImage(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
            SampleModel tileSampleModel, ColorModel colorModel) {
        this.minX = minX;
        this.minY = minY;
        this.width = width;
        this.height = height;
        this.tileGridXOffset = tileGridXOffset;
        this.tileGridYOffset = tileGridYOffset;
        this.tileWidth = tileSampleModel.getWidth();
        this.tileHeight = tileSampleModel.getHeight();
        this.sampleModel = tileSampleModel;
        this.colorModel = colorModel;
    }

    public synchronized Raster getTile(int tileX, int tileY) {
        return getWritableTile(tileX, tileY);
    }

    public synchronized WritableRaster getWritableTile(int tileX, int tileY) {
        Point key = new Point(tileX, tileY);
        WritableRaster r = tiles.get(key);
        if (r == null) {
            r = Raster.createWritableRaster(sampleModel, new Point(tileXToX(tileX), tileYToY(tileY)));
            tiles.put(key, r);
        }
        return r;
    }

    public void releaseWritableTile(int tileX, int tileY) {
    }

    public boolean isTileWritable(int tileX, int tileY) {
        return true;
    }

    public Point[] getWritableTileIndices() {
        return tiles.keySet().toArray(new Point[0]);
    }

    public boolean hasTileWriters() {
        return false;
    }

    public void addTileObserver(TileObserver to) {
    }

    public void removeTileObserver(TileObserver to) {
    }

    /** Copies the image's pixels where it overlaps this one. */
    public void set(RenderedImage im) {
        Rectangle r = getBounds().intersection(new Rectangle(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight()));
        if (r.isEmpty()) {
            return;
        }
        Point[] idx = getTileIndices(r);
        for (Point p : idx) {
            WritableRaster tile = getWritableTile(p.x, p.y);
            Rectangle part = tile.getBounds().intersection(r);
            if (!part.isEmpty()) {
                tile.setRect(im.getData(part));
            }
        }
    }

    public void setData(Raster r) {
        Rectangle area = r.getBounds().intersection(getBounds());
        if (area.isEmpty()) {
            return;
        }
        for (Point p : getTileIndices(area)) {
            WritableRaster tile = getWritableTile(p.x, p.y);
            tile.setRect(r);
        }
    }
}
