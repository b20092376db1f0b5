package onyx.core.sourceimage;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.media.jai.PlanarImage;

/**
 * Makes a source image black and white: a pixel whose samples all lie between the low and high
 * values becomes black, every other pixel white. Marks scanned or drawn with soft edges become
 * crisp.
 */
public class ThresholdSourceImage extends SourceImageDecorator
{
    private final int low;
    private final int high;
    private PlanarImage cachedImage;

    public ThresholdSourceImage(ISourceImage sourceImage, int low, int high)
    {
        super(sourceImage);
        this.low = low;
        this.high = high;
    }

    @Override
    public synchronized PlanarImage getPlanarImage()
    {
        if (cachedImage == null)
        {
            Raster source = super.getPlanarImage().getData();
            int width = source.getWidth();
            int height = source.getHeight();
            BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            WritableRaster dest = result.getRaster();
            int[] pixel = new int[source.getNumBands()];
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    source.getPixel(source.getMinX() + x, source.getMinY() + y, pixel);
                    boolean inRange = true;
                    for (int sample : pixel)
                    {
                        if (sample < low || sample > high)
                        {
                            inRange = false;
                            break;
                        }
                    }
                    dest.setSample(x, y, 0, inRange ? 0 : 255);
                }
            }
            cachedImage = PlanarImage.wrapRenderedImage(result);
        }
        return cachedImage;
    }

    @Override
    public BufferedImage getBufferedImage()
    {
        return getPlanarImage().getAsBufferedImage();
    }

    @Override
    public int getNumSamples()
    {
        return 1;
    }
}
