/*
 * Applies a color correction and then an optional color replacement to every pixel of one source,
 * writing the result at the same position. The constructor records whether each helper has work,
 * and initializes the correction with the source band count only when corrections exist.
 * computeRect iterates the source and destination rectangles in step, passing each pixel's band
 * values and the output color space through the correction and then the replacer. Both rectangle
 * mappings are identities, so a destination tile reads the same area of the source.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.OpImage;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.iterator.WritableRectIter;

import onyx.framework.color.IColorCorrection;
import onyx.framework.color.IColorReplacer;

public class ColorManipulationOpImage extends OpImage {

	private final IColorReplacer colorReplacer;
    private final IColorCorrection colorCorrection;
    private final int bands;
    boolean hasReplacements; 
    boolean hasCorrections; 
    
	public ColorManipulationOpImage(Vector<?> sources, ImageLayout layout,
			Map<?,?> config, IColorReplacer colorRep, IColorCorrection colorAdj) {
		super(sources, layout, config, true);
		colorCorrection = colorAdj;
		colorReplacer = colorRep;
		// Both helpers are dereferenced here, so neither may be null.
		hasReplacements = colorRep.hasReplacement();
		hasCorrections = colorAdj.hasCorrection();
		
		assert(sources.size() > 0);
		RenderedImage source = (RenderedImage) sources.firstElement();
		// The band count comes from the first source; firstElement throws on an empty vector
		// whether or not assertions are enabled.
		bands = source.getSampleModel().getNumBands();
		
        // initColorAdjust runs once, before any tile is computed, and is skipped when there are no
        // corrections.
        if (hasCorrections)
            colorCorrection.initColorAdjust(bands);
	}

	@Override
    protected void computeRect(final Raster[] sources, final WritableRaster dest,
            final Rectangle destRect) {
        RectIter srcIter = RectIterFactory.create(sources[0], mapDestRect(destRect, 0));
        WritableRectIter dstIter = RectIterFactory.createWritable(dest, destRect);

        ColorSpace cs = getColorModel().getColorSpace();
        // The replacer is asked again on each tile instead of reusing the stored flag, so its
        // answer at tile time decides whether replacement runs.
        boolean hasColorReplacements = colorReplacer.hasReplacement();
        
        // pixel buffer sized to the source band count
        int [] color = new int[sources[0].getSampleModel().getNumBands() ];
        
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
                srcIter.getPixel(color);
                // The correction runs on every pixel before replacement and changes the buffer in
                // place, so the replacer sees corrected values.
                colorCorrection.colorAdjustPixel(color, cs);
                if (hasColorReplacements)
                	colorReplacer.colorReplacePixel(color, cs);
                dstIter.setPixel(color);
            }while(!(srcIter.nextPixelDone() || dstIter.nextPixelDone()));
        }while(!(srcIter.nextLineDone() || dstIter.nextLineDone()));
        
    }

	@Override
	public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex) {
		if(sourceRect==null){
			throw new IllegalArgumentException("sourceRect is null");
		}
		if(!(sourceIndex >= 0 && sourceIndex < getNumSources())){
			throw new IllegalArgumentException("Invalid source index");
		}
		// Returns a new Rectangle, so callers can change the result without affecting the
		// argument.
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
