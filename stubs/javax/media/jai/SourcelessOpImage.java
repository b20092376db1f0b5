// Stand-in for Java Advanced Imaging (javax.media.jai.SourcelessOpImage): an OpImage with no sources and given bounds.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.SampleModel;
import java.util.Map;

public abstract class SourcelessOpImage extends OpImage {

    private static ImageLayout layoutHelper(ImageLayout layout, SampleModel sampleModel, int minX, int minY, int width,
            int height) {
        ImageLayout il = layout == null ? new ImageLayout() : (ImageLayout) layout.clone();
        il.setMinX(minX);
        il.setMinY(minY);
        il.setWidth(width);
        il.setHeight(height);
        il.setSampleModel(sampleModel);
        if (!il.isValid(ImageLayout.TILE_WIDTH_MASK)) il.setTileWidth(sampleModel.getWidth());
        if (!il.isValid(ImageLayout.TILE_HEIGHT_MASK)) il.setTileHeight(sampleModel.getHeight());
        return il;
    }

    public SourcelessOpImage(ImageLayout layout, Map<?, ?> configuration, SampleModel sampleModel, int minX, int minY,
            int width, int height) {
        super(null, layoutHelper(layout, sampleModel, minX, minY, width, height), configuration, false);
    }

    public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex) {
        throw new IllegalArgumentException("no sources");
    }

    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        throw new IllegalArgumentException("no sources");
    }
}
