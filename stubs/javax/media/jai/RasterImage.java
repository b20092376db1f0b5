// Stand-in for Java Advanced Imaging: the result of a built-in operation, a PlanarImage held in one raster (a single tile).
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

final class RasterImage extends PlanarImage {

    private final WritableRaster raster;

    RasterImage(WritableRaster raster, ColorModel colorModel) {
        this.raster = raster;
        minX = raster.getMinX();
        minY = raster.getMinY();
        width = raster.getWidth();
        height = raster.getHeight();
        tileGridXOffset = minX;
        tileGridYOffset = minY;
        tileWidth = width;
        tileHeight = height;
        sampleModel = raster.getSampleModel();
        this.colorModel = colorModel;
    }

    public Raster getTile(int tileX, int tileY) {
        return raster;
    }

    WritableRaster getRaster() {
        return raster;
    }
}
