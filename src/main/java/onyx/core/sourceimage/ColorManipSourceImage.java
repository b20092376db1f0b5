package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.util.Collection;

import javax.media.jai.PlanarImage;

import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.framework.utils.JAICreator;

/**
 * Applies the colour corrections and the spot colour replacements of a source page to a source
 * image, pixel by pixel. The size of the image does not change.
 */
public class ColorManipSourceImage extends SourceImageDecorator {
    /**
     * Cached image result.
     */
    private PlanarImage cachedImage;
    /**
     * Spot colour replacements.
     */
    private final Collection<ColorReplacement> replacements;
    /**
     * Colour corrections; an empty correction when none was given.
     */
    private final ICData correction;

    /**
     * Creates a new instance of <code>ColorManipSourceImage</code>.
     * 
     * @param sourceImage
     *            Base source image
     * @param replacements
     *            Spot colour replacements
     * @param correction
     *            Colour corrections, or null
     * @param renderingHints
     *            Rendering hints
     */
    public ColorManipSourceImage(ISourceImage sourceImage, Collection<ColorReplacement> replacements, ICData correction,
            RenderingHints renderingHints) {
        super(sourceImage, renderingHints);
        this.replacements = replacements;
        // The colour manipulation operation calls the correction for every pixel, so it must
        // never be null.
        this.correction = (correction != null) ? correction : new ICData();
    }

    @Override
    public synchronized PlanarImage getPlanarImage() {
        if (cachedImage == null) {
            cachedImage = JAICreator.createColorManipOp(super.getPlanarImage(),
                    new ColorManipSourceImage$ColorReplacer(replacements), correction, getRenderingHints());
        }
        return cachedImage;
    }
}
