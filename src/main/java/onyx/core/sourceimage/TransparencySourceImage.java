package onyx.core.sourceimage;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;

import javax.media.jai.PlanarImage;

/**
 * Makes the white pixels of a source image transparent, so that only its marks cover what lies
 * beneath. All other pixels keep their colour and become fully opaque.
 */
public class TransparencySourceImage extends SourceImageDecorator
{
    private PlanarImage cachedImage;

    public TransparencySourceImage(ISourceImage sourceImage)
    {
        super(sourceImage);
    }

    @Override
    public synchronized PlanarImage getPlanarImage()
    {
        if (cachedImage == null)
        {
            Raster source = super.getPlanarImage().getData();
            int width = source.getWidth();
            int height = source.getHeight();
            int bands = source.getNumBands();
            BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            int[] pixel = new int[bands];
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    source.getPixel(source.getMinX() + x, source.getMinY() + y, pixel);
                    int r = pixel[0];
                    int g = (bands >= 3) ? pixel[1] : pixel[0];
                    int b = (bands >= 3) ? pixel[2] : pixel[0];
                    boolean white = r == 255 && g == 255 && b == 255;
                    int alpha = white ? 0 : 255;
                    result.setRGB(x, y, (alpha << 24) | (r << 16) | (g << 8) | b);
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
        return 4;
    }
}
