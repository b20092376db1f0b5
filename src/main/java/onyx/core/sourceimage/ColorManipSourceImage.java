package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.util.Collection;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.media.jai.PlanarImage;

import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.framework.color.IColorReplacer;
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
                    new ColorReplacer(replacements), correction, getRenderingHints());
        }
        return cachedImage;
    }

    /**
     * Performs pixel replacement on spot colors.
     */
    static class ColorReplacer implements IColorReplacer {

        /**
         * Spot color replacements.
         */
        private final ConcurrentHashMap<float[], ColorReplacement> replacements = new ConcurrentHashMap<float[], ColorReplacement>();
        /**
         * True if replacements contains at least 1 replacement record.
         */
        private final boolean hasReplacements;

        /**
         * Create an instance of <code>ColorReplacer</code>
         * 
         * @param replacements
         *            Replacement records
         */
        public ColorReplacer(final Collection<ColorReplacement> replacements) {
            // This flag reflects the input collection, so it is true even if every record has a null
            // pixel and none is stored.
            this.hasReplacements = !replacements.isEmpty();

            for (final ColorReplacement replacement : replacements) {
                final float[] pixels = replacement.getPixel();
                if (pixels != null) {
                    // Arrays hash by identity, so a lookup only works with the exact key instance
                    // taken from this map.
                    this.replacements.put(pixels, replacement);
                }
            }
        }

        @Override
        public boolean hasReplacement() {
            return hasReplacements;
        }

        @Override
        public boolean colorReplacePixel(int[] pixel, ColorSpace cs) {
            if (pixel == null || !hasReplacements) {
                return false;
            }

            // Normalize the pixel for lookup by the keys
            final float[] normalizedPixel = new float[pixel.length];

            for (int i = 0; i < normalizedPixel.length; i++) {
                // Channels are scaled to the 0 to 1 range, so 255 becomes 1.0. Matching uses exact
                // float equality.
                normalizedPixel[i] = pixel[i] / 255.0f;
            }

            float[] key = null;
            boolean match = false;
            final Enumeration<float[]> keyEnumeration = replacements.keys();

            // Find if we have a key that matches this pixel
            while (keyEnumeration.hasMoreElements()) {
                key = keyEnumeration.nextElement();

                // Compares only key.length channels, so the pixel must have at least that many.
                for (int i = 0; i < key.length; i++) {
                    if (key[i] == normalizedPixel[i]) {
                        match = true;
                    } else {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    break;
                }
            }

            // If we don't have a key that matches this pixel then leave it alone
            if (!match) {
                return false;
            }

            // Uses the key instance found during the scan, because a new array with equal values would
            // not be found.
            final ColorReplacement record = replacements.get(key);
            if (record == null) {
                return false;
            }

            // Get our replacement pixel
            final float[] replacement = record.replace();
            for (int i = 0; i < replacement.length; i++) {
                // Replace the original pixel value with our new value
                pixel[i] = (int) replacement[i];
            }

            return true;
        }
    }
}
