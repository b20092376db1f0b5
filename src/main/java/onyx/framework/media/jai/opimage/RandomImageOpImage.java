/*
 * Produces a noise image by filling one 64 by 64 raster with random samples and giving it to
 * PatternOpImage, which repeats that tile over the requested w by h area. The band count comes
 * from the layout's sample model and the data type from type. The pattern and the color model are
 * each built from their own, equal sample model.
 */
package onyx.framework.media.jai.opimage;

import com.sun.media.imageioimpl.common.PackedBandedSampleModel;
import com.sun.media.jai.opimage.PatternOpImage;

import java.awt.Point;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;

/** An OpImage class for random noise image.
 */
public class RandomImageOpImage extends PatternOpImage  {

    /**
     * Constructor.
     */
    public RandomImageOpImage(Vector<?> noparams, ImageLayout il, int w, int h, int type) {
        // Both helpers run before the superclass constructor, so they are static; 0, 0 puts the
        // first tile at the image corner.
        super(patternHelper(il, type),colorModelHelper(il, type), 0, 0, w, h);
    }

    private static Raster makePattern(SampleModel sm) {
       WritableRaster ras = RasterFactory.createWritableRaster(sm,
                                                                    new Point(0,0));
        int width = sm.getWidth();
        int height = sm.getHeight();
        int numBands = sm.getNumBands();
        int d[] = new int[numBands];

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Each band gets its own value: Math.random()*256 lies below 256, so the cast
                // gives 0 to 255 and the mask leaves it unchanged.
                for (int b = 0; b < numBands; b++)
                    d[b] = ((int)(Math.random()*256)) & 255;
                ras.setPixel(x, y, d);
            }
        }
        return ras;
    }

    private static SampleModel makeSampleModel(ImageLayout il, int width, int height, int type) {
        // The layout must carry a sample model; only its band count is used, and a null result
        // would throw on getNumBands.
        SampleModel sm = il.getSampleModel(null);
        int numBands = sm.getNumBands();
        PackedBandedSampleModel retVal;
        int[] bandOffs = new int[numBands];
        // Offsets are 0, 1, 2 for three bands, so the bands keep their order.
        for (int i=0; i<numBands; i++) bandOffs[i] = i;
        retVal = new PackedBandedSampleModel(width, height, type, 0, bandOffs);
        return retVal;
    }

    private static Raster patternHelper(ImageLayout il, int type) {
        SampleModel sm = makeSampleModel(il, 64, 64, type);
        return makePattern(sm);
    }

    private static ColorModel colorModelHelper(ImageLayout il, int type) {
        SampleModel sm = makeSampleModel(il, 64, 64, type);
        return PlanarImage.createColorModel(sm);
    }
}
