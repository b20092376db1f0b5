/*
 * Turns each source pixel into 1 or 0, depending on whether the first source band has every bit of
 * mask set. computeRect walks the source and destination rectangles line by line and pixel by
 * pixel with JAI iterators. It reads all source bands into one buffer, tests only the first, and
 * writes a one-element pixel.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.iterator.WritableRectIter;

public class BitSelectorOpImage extends PointOpImage {

    /**
     * Bits that must all be set in band 0 for a 1. A mask of 0 gives 1 for every pixel, because
     * anything ANDed with 0 equals 0.
     */
    int mask;

    public BitSelectorOpImage(final RenderedImage source,
                              final ImageLayout layout,
                              final int mask_) {

        super(source, layout, null, true);
        mask = mask_;
    }
    
    @Override
    protected void computeRect(final Raster[] sources, final WritableRaster dest,
            final Rectangle destRect) {
        RectIter srcIter = RectIterFactory.create(sources[0], mapDestRect(destRect, 0));
        WritableRectIter dstIter = RectIterFactory.createWritable(dest, destRect);
        
        // pixel buffer sized to the source band count
        int [] data = new int[sources[0].getSampleModel().getNumBands() ];
        int masked = 0;
        int[] onPix = {1};
        int[] offPix = {0};

        srcIter.startLines();
        dstIter.startLines();
        if (dstIter.finishedLines()|| srcIter.finishedLines())
        {
            return;
        }
        do
        {
            srcIter.startPixels();
            dstIter.startPixels();
            if (dstIter.finishedPixels() || srcIter.finishedPixels())
            {
                continue;
            }
            do
            {
                srcIter.getPixel(data);
                // The result is kept as an int so the comparison covers every bit of the mask.
                masked = data[0] & mask;
                // Example with mask 0x06: a sample of 0x0E gives 0x0E & 0x06 = 0x06, so 1 is
                // written; a sample of 0x04 gives 0x04, so 0 is written.
                if(masked == mask ) {
                    dstIter.setPixel(onPix);
                } else {
                    dstIter.setPixel(offPix);
                }
            }while(!(srcIter.nextPixelDone() || dstIter.nextPixelDone()));
        }while(!(srcIter.nextLineDone() || dstIter.nextLineDone()));
        
    }
}
