// Stand-in for Java Advanced Imaging (javax.media.jai.TileCache): a store of computed tiles keyed by image and tile index.
package javax.media.jai;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;

public interface TileCache {

    void add(RenderedImage owner, int tileX, int tileY, Raster data);

    Raster getTile(RenderedImage owner, int tileX, int tileY);

    void removeTiles(RenderedImage owner);

    void flush();

    void setMemoryCapacity(long memoryCapacity);

    long getMemoryCapacity();
}
