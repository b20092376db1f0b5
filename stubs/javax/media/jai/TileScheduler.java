// Stand-in for Java Advanced Imaging (javax.media.jai.TileScheduler): computes tiles ahead of use.
package javax.media.jai;

import java.awt.Point;

public interface TileScheduler {

    void prefetchTiles(PlanarImage target, Point[] tileIndices);
}
