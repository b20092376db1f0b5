// Stand-in for Java Advanced Imaging (javax.media.jai.PointOpImage): an OpImage whose destination pixel depends only on the same pixel of its sources.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.util.Map;

public abstract class PointOpImage extends OpImage {

    public PointOpImage(RenderedImage source, ImageLayout layout, Map<?, ?> configuration, boolean cobbleSources) {
        super(vectorize(source), layout, configuration, cobbleSources);
    }

    public PointOpImage(RenderedImage source0, RenderedImage source1, ImageLayout layout, Map<?, ?> configuration,
            boolean cobbleSources) {
        super(vectorize(source0, source1), layout, configuration, cobbleSources);
    }

    public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex) {
        return sourceRect.intersection(getBounds());
    }

    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        return destRect.intersection(getSourceImage(sourceIndex).getBounds());
    }
}
