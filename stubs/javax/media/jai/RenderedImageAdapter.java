// Stand-in for Java Advanced Imaging (javax.media.jai.RenderedImageAdapter): a PlanarImage over any RenderedImage.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class RenderedImageAdapter extends PlanarImage {

    protected RenderedImage theImage;

    public RenderedImageAdapter(RenderedImage image) {
        this.theImage = image;
        minX = image.getMinX();
        minY = image.getMinY();
        width = image.getWidth();
        height = image.getHeight();
        tileGridXOffset = image.getTileGridXOffset();
        tileGridYOffset = image.getTileGridYOffset();
        tileWidth = image.getTileWidth();
        tileHeight = image.getTileHeight();
        sampleModel = image.getSampleModel();
        colorModel = image.getColorModel();
        String[] names = image.getPropertyNames();
        if (names != null) {
            for (String n : names) {
                Object v = image.getProperty(n);
                if (v != null && v != java.awt.Image.UndefinedProperty) {
                    setProperty(n, v);
                }
            }
        }
    }

    public Raster getTile(int tileX, int tileY) {
        return theImage.getTile(tileX, tileY);
    }

    public Raster getData() {
        return theImage.getData();
    }

    public Raster getData(Rectangle rect) {
        return theImage.getData(rect);
    }

    public WritableRaster copyData(WritableRaster raster) {
        return theImage.copyData(raster);
    }

    public Object getProperty(String name) {
        Object v = super.getProperty(name);
        if (v == java.awt.Image.UndefinedProperty) {
            v = theImage.getProperty(name);
            if (v == null) {
                v = java.awt.Image.UndefinedProperty;
            }
        }
        return v;
    }
}
