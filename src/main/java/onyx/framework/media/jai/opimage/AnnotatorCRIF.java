package onyx.framework.media.jai.opimage;

import com.sun.media.jai.opimage.RIFUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.jai.CRIFImpl;
import javax.media.jai.ImageLayout;

import onyx.framework.color.colorspace.CMYColorSpace;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;

/**
 * Builds an "Annotator" image from the sources and parameters; parameter 0 is the fill color, 1
 * the page size, 2 the event border size, 3 the annotations and 4 the source placements.
 */
public class AnnotatorCRIF extends CRIFImpl {

    /**
     * Constructor for AnnotatorCRIF
     */
    public AnnotatorCRIF() {
        super("Annotator");
    }


    @SuppressWarnings("unchecked")
	@Override
    public RenderedImage create(final ParameterBlock pb,
                                final RenderingHints hints) {
        // validate sources
        final Vector<?> sources = pb.getSources();
        // Every source must be a RenderedImage because layoutHelper casts sources to that type.
        for (int i = 0; i < sources.size(); i++) {
            if (!(sources.get(i) instanceof RenderedImage))  {
                throw new IllegalArgumentException(
                    "source" + i + " has invalid type.  Expected RenderedImage.");
            }
        }

        // validate parameters: page size
        final Dimension pageSize = (Dimension) pb.getObjectParameter(1);

        // validate parameters: event border size
        Integer eventBorderSize = (Integer) pb.getObjectParameter(2);
        // A null border size falls back to 64.
        if (eventBorderSize == null)
        	eventBorderSize = 64;

        // validate parameters: annotations
        Collection annotations = (Collection) pb.getObjectParameter(3);
        // A null annotation collection becomes an empty list, so the op image always receives a
        // non-null collection.
        if (annotations == null)
        	annotations = new LinkedList<>();
        
        // validate parameters: source placements
        final Point[] sourcePlacements = (Point[]) pb.getObjectParameter(4);
        // Placements may be null, one per source, or a single point at 0,0; for example, two
        // sources with one point at 5,5 is rejected.
        if ((sourcePlacements != null) &&
            (sourcePlacements.length != sources.size()) &&
            (sourcePlacements.length != 1 ||
            !sourcePlacements[0].equals(new Point(0,0))))
            throw new IllegalArgumentException("invalid paramenter 'sourcePlacements'.  Expected same number as sources or a single point at 0,0.");

        // validate sources and hints
        final ImageLayout hintLayout = RIFUtil.getImageLayoutHint(hints);
        // Without a source or a layout hint there is nothing from which to derive the page layout.
        if (sources.size() == 0 && hintLayout == null)
            throw new IllegalArgumentException(
                "invalid parameterBlock: no source(s) or layout from RendereingHints available");

        // evaluate layout for imagelayout hint
        final ImageLayout layout = layoutHelper(sources, hintLayout);

        // vaidate parameters: fill colors
        Number[] fillColor = (Number[]) pb.getObjectParameter(0);
        // The band count is read from the resolved layout, so it reflects any sample model
        // replaced by layoutHelper.
        final int numBands = layout.getSampleModel(null).getNumBands();
        if (fillColor != null && fillColor.length > numBands)
            throw new IllegalArgumentException(
                "invalid paramenter 'fillColor'.  Number of bands exceeds page layout SampleModel.");
        // Shorter fill colors are padded to the band count by repeating their last value.
        fillColor = fillColorHelper(fillColor, numBands);

        // return opImage
        return new AnnotatorOpImage(
            sources, layout, fillColor, pageSize,
            eventBorderSize, sourcePlacements, annotations, hints);
    }


    /**
     * Common code used for validating parameter(s).
     *
     * @param pb the <code>ParameterBlock</code> to be validated
     *
     * @return <code>true</code> if every parameter of the
     * <code>ParameterBlock</code> is a non-null <code>Integer</code>
     */
    protected static boolean validateParameters(final ParameterBlock pb) {

        // check for true parameters
        for (int i = 0; i < pb.getNumParameters(); i++) {
            // Any null or non-Integer parameter makes the whole block invalid; an empty block is
            // valid.
            final Object tmp = pb.getObjectParameter(i);
            if (tmp == null) return false;
            if (!(tmp instanceof Integer)) return false;
        }

        // return true
        return true;
    }


	/**
     * Helper method for evaluating hint and source layouts, or both.
     *
	 * @param sources the source images, the first one is used
	 * @param hintLayout the layout from the rendering hints, may be null
	 * @return the evaluated ImageLayout
	 */
    private static ImageLayout layoutHelper(final Vector<?> sources,
                                            final ImageLayout hintLayout) {

        // verify source(s) avaiability
        if (sources.size() == 0 && hintLayout == null)
            throw new IllegalArgumentException("no source(s) or layout available");

        // get the first source if available
        RenderedImage src = null;
        // The first source is used only as a fallback for attributes missing from the hint.
        if (sources.size() != 0) {
        	src = (RenderedImage) sources.get(0);
        	if (src == null)
        		throw new IllegalArgumentException("no source available");
        }

        // if no hint was defined then compose a new one
        ImageLayout layout;
        SampleModel sampleModel;
        ColorModel colorModel;
        // With no hint there is always a source, since the check above rejects the case where both
        // are absent.
        if (hintLayout == null) {
            layout = new ImageLayout();
            sampleModel = src.getSampleModel();
            colorModel = src.getColorModel();
        }

        // otherwise, initialize from a copy of the hint
        else {
            // The hint is cloned so that setting the color and sample model below leaves the
            // caller's hint unchanged.
            layout = (ImageLayout) hintLayout.clone();
            sampleModel = layout.getSampleModel(null);
            colorModel = layout.getColorModel(null);

            // pull any missing attributes from source
            if (sources.size() != 0) {
                // If the hint lacks a model and there are no sources, the model stays null and the
                // calls below throw NullPointerException.
                if (sampleModel == null) sampleModel = src.getSampleModel();
                if (colorModel == null) colorModel = src.getColorModel();
            }
        }

        // check colormodel, colorspace and transfertype
        if (!(colorModel.getColorSpace() instanceof OnxColorSpace)) {
            // Plain RGB, CMY and CMYK spaces are mapped to their Onx equivalents as byte models;
            // every other space type is rejected.
            final int type = colorModel.getColorSpace().getType();
            switch (type) {
                case ColorSpace.TYPE_RGB:
                    colorModel = new ComponentColorModel(new RGBColorSpace(), false,
                        colorModel.isAlphaPremultiplied(), colorModel.getTransparency(),
                        DataBuffer.TYPE_BYTE);
                    break;
                case ColorSpace.TYPE_CMY:
                    colorModel = new ComponentColorModel(new CMYColorSpace(), false,
                        colorModel.isAlphaPremultiplied(), colorModel.getTransparency(),
                        DataBuffer.TYPE_BYTE);
                    break;
                case ColorSpace.TYPE_CMYK:
                    colorModel = new ComponentColorModel(new CMYKColorSpace(), false,
                        colorModel.isAlphaPremultiplied(), colorModel.getTransparency(),
                        DataBuffer.TYPE_BYTE);
                    break;
                default:
                    throw new IllegalArgumentException(
                        "layout has an unsupported ColorSpace.  Must convert to OnxColorSpace.");
            }
        }

        // check for Alpha channel
        if (colorModel.hasAlpha()) {
        	// Alpha is dropped and the model made opaque, keeping the color space and transfer
        	// type.
        	final ColorSpace colorSpace = colorModel.getColorSpace();
        	colorModel = new ComponentColorModel(colorSpace, false, false, Transparency.OPAQUE,
                colorModel.getTransferType());
        }

        // throw exception when TransferType is not TYPE_BYTE
        if (colorModel.getTransferType() != DataBuffer.TYPE_BYTE)
            throw new IllegalArgumentException(
                "layout has an unsupported TransferType.  Expected DataBuffer.TYPE_BYTE");

        // assign colormodel
        layout.setColorModel(colorModel);

        // replace sample model if not compatible with colormodel
		if (!colorModel.isCompatibleSampleModel(sampleModel))
			sampleModel = colorModel.createCompatibleSampleModel(
                sampleModel.getWidth(), sampleModel.getHeight());

        // assign sample model
		layout.setSampleModel(sampleModel);

		// return layout
        return layout;
    }


    /**
     *
     * @param fillColor the requested fill color, may be null
     * @param numBands the number of bands to fill colorspace
     *
     * @return the filled color values applied as the final value for every
     *  additional requested bands.
     */
    private static Number[] fillColorHelper(final Number[] fillColor, final int numBands) {

        // build new color array
        Number[] newColor = new Number[numBands];

        // no fill color given
        if (fillColor == null || fillColor.length <= 0)
            newColor = null;

        // write new color array
        else for (int i = 0; i < numBands; i++)
            if (i >= fillColor.length) newColor[i] = newColor[i-1];
            else newColor[i] = fillColor[i];

        // return new color array
        return newColor;
    }

}
