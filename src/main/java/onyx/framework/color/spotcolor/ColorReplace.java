/*
 * Holds one color replacement rule: a source pixel in a given color space and the spot color that
 * stands in for it. The constructor and setPixel copy the caller's array, so later changes to that
 * array do not alter the rule, while getPixel returns the internal array itself. replace asks the
 * spot color for its pixel in the source color space and falls back to the source pixel when that
 * gives null.
 */
package onyx.framework.color.spotcolor;

import java.awt.color.ColorSpace;
import java.util.Arrays;

/**
 * Maps a source pixel in a color space to a replacement spot color.
 */
public class ColorReplace implements Cloneable {

    // the source color space
    private ColorSpace colorSpace;

    // the source pixel
    private float[] srcPixel;

    // the replacement color
    private SpotColor dest;

    public ColorReplace(ColorSpace colorSpace, float[] pixel, SpotColor dest) {
        this.colorSpace = colorSpace;
        this.dest = dest;
        // A null or empty pixel leaves srcPixel null, which makes isValid return false.
        if (pixel != null && pixel.length > 0) {
            srcPixel = new float[pixel.length];
            System.arraycopy(pixel, 0, srcPixel, 0, pixel.length);
        }
    }

    public float[] getPixel() {
        return srcPixel;
    }

    public ColorSpace getColorSpace() {
        return colorSpace;
    }

    public SpotColor getReplacementColor() {
        return dest;
    }

    public void setPixel(float[] pixel) {
        if (pixel == null) {
            srcPixel = null;
            return;
        }
        // Reuses the existing array when the lengths match and otherwise allocates one of the new
        // length; for example, replacing a 3-component pixel with a 4-component one gets a fresh
        // float[4].
        if (srcPixel == null || srcPixel.length != pixel.length) {
            srcPixel = new float[pixel.length];
        }
        System.arraycopy(pixel, 0, srcPixel, 0, pixel.length);
    }

    public void setReplacementColor(SpotColor color) {
        // Stores a clone, so later changes to the caller's SpotColor do not affect this rule.
        dest = (color == null) ? null : color.clone();
    }

    /**
     * Is the color replacement valid?
     */
    public boolean isValid() {
        return getPixel() != null && getReplacementColor() != null;
    }

    /**
     * Replace the color
     */
    public float[] replace() {
        // dest must be non-null here or the call throws NullPointerException; isValid checks this.
        float[] pixel = dest.getPixel(colorSpace);
        if (pixel == null) {
            return srcPixel;
        }
        return pixel;
    }

    /**
     * This method will clone of the color replace value
     */
    @Override
    public ColorReplace clone() {
        try {
            // super.clone copies every field shallowly, so the pixel array and spot color are
            // copied next to keep the clone from sharing them, while colorSpace stays shared.
            ColorReplace colorReplace = (ColorReplace)super.clone();

            if (srcPixel != null) {
                colorReplace.srcPixel = Arrays.copyOf(srcPixel, srcPixel.length);
            }
            if (dest != null) {
                colorReplace.dest = dest.clone();
            }

            return colorReplace;
        }
        catch (CloneNotSupportedException e) {
            // Not expected, since this class implements Cloneable.
            throw new InternalError();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColorReplace)) {
            return false;
        }
        ColorReplace that = (ColorReplace)o;

        if (colorSpace != null ? !colorSpace.equals(that.colorSpace) : that.colorSpace != null) {
            return false;
        }
        if (dest != null ? !dest.equals(that.dest) : that.dest != null) {
            return false;
        }
        // Compares pixel contents element by element; two null pixels count as equal.
        if (!Arrays.equals(srcPixel, that.srcPixel)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        // Combines the same three fields that equals compares, so equal objects get equal hash
        // codes.
        result = (colorSpace != null ? colorSpace.hashCode() : 0);
        result = 31 * result + (srcPixel != null ? Arrays.hashCode(srcPixel) : 0);
        result = 31 * result + (dest != null ? dest.hashCode() : 0);
        return result;
    }
}
