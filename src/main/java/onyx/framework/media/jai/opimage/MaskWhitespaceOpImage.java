/*
 * Replaces each pixel with a given new color when all its bands except the last equal a given
 * original color, and copies every other pixel unchanged. The constructor unboxes both colors into
 * int arrays once. computeRect walks the source and destination rectangles in step, and
 * modifyColor rewrites each pixel buffer in place before it is written. Source and destination
 * rectangles map one to one.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.OpImage;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.iterator.WritableRectIter;

public class MaskWhitespaceOpImage extends OpImage {

    int [] origColor;
    int [] newColor;
    
	public MaskWhitespaceOpImage(Vector<?> sources, ImageLayout layout,
			Map<?,?> config, Number[] origColor_, Number[] newColor_) {
		super(sources, layout, config, true);
	    // copy the values before returning.
		assert(origColor_.length == newColor_.length);
		assert(sources.size() > 0);
		
		origColor = new int[origColor_.length];
	    newColor = new int[newColor_.length];
		
	    for(int i = 0; i < origColor_.length; i++) {
	    	// The cast needs Integer elements; any other Number subclass raises ClassCastException
	    	// here.
	    	origColor[i] = (Integer) origColor_[i];
	    }
	    for(int i = 0; i < newColor_.length; i++) {
	    	newColor[i] = (Integer) newColor_[i];
	    }
	}

	@Override
    protected void computeRect(final Raster[] sources, final WritableRaster dest,
            final Rectangle destRect) {
        // mapDestRect returns a copy of destRect, so the source is read over the same area.
        RectIter srcIter = RectIterFactory.create(sources[0], mapDestRect(destRect, 0));
        WritableRectIter dstIter = RectIterFactory.createWritable(dest, destRect);
        
        // pixel buffer with one element per source band
        int [] color = new int[sources[0].getNumBands()];
        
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
                // The buffer holds one element per source band; the comparison loop
                // below always uses its full length.
                srcIter.getPixel(color);
                modifyColor(color);
                dstIter.setPixel(color);
            }while(!(srcIter.nextPixelDone() || dstIter.nextPixelDone()));
        }while(!(srcIter.nextLineDone() || dstIter.nextLineDone()));
    }
	
	// replaces the color when all bands but the last match
	private void modifyColor(int[] colors) {
		// Example with origColor {255,255,255,0}: the pixel {255,255,255,128} matches because its
		// last band is ignored, and all of its bands are overwritten with newColor.
		boolean match = true;
		
		// compare every band except the last
		for(int i = 0; i < colors.length-1; i++) {
			if (colors[i] != origColor[i]) {
				match = false;
			}
		}
		
        if (match) {
            // newColor must hold at least as many entries as the pixel has bands.
            for(int i = 0; i < colors.length; i++) {
                colors[i] = newColor[i];
            }
        }

	}

	@Override
	public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex) {
		if(sourceRect==null){
			throw new IllegalArgumentException("sourceRect is null");
		}
		if(!(sourceIndex >= 0 && sourceIndex < getNumSources())){
			throw new IllegalArgumentException("Invalid source index");
		}
		// Returns a new copy of the rectangle; the index is only checked against the number of
		// sources.
		return new Rectangle(sourceRect);
	}
	
	@Override
	public Rectangle mapDestRect(Rectangle sourceRect, int sourceIndex) {
		if(sourceRect==null){
			throw new IllegalArgumentException("SourceRect is null");
		}
		if(!(sourceIndex >= 0 && sourceIndex < getNumSources())){
			throw new IllegalArgumentException("Invalid source index");
		}
		return new Rectangle(sourceRect);
	}
}
