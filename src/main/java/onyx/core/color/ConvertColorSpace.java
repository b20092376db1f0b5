/*
 * Carries a color space description as four integers (sample count, spot sample count, photometric
 * flag and hifi mode) in a form the native transform reads. The ColorSpace constructor derives the
 * four values from a Java color space, and the four-integer constructor sets them directly.
 * getColorSpace turns the integers back into a Java color space through OnxColorSpace.
 */
package onyx.core.color;

import java.awt.color.ColorSpace;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;

/**
 * This class is used to pass color space information to the
 * native color transform to convert it to a format it understands.
 */
public class ConvertColorSpace {
    /**
     * Component count reported by the color space.
     */
    public int samples;
    /**
     * Zero unless the color space is a SpotColorSpace, in which case it holds that space's spot
     * color count.
     */
    public int spotsamples;
    /**
     * 1 for an RGB OnxColorSpace and 0 for any other OnxColorSpace; any other ColorSpace is given
     * 1.
     */
    public int photometric;
    public int hifimode;

    /**
     * Creates a new ConvertColorSpace object from the specified ColorSpace.
     */
    public ConvertColorSpace(ColorSpace cs) {
        // Only OnxColorSpace instances get a spot count and a hifi mode derived from their type;
        // plain ColorSpace objects go to the else branch.
        if (cs instanceof OnxColorSpace) {
            OnxColorSpace ocs = (OnxColorSpace)cs;
            photometric = ocs.isRGB() ? 1 : 0;
            samples = ocs.getNumComponents();
            spotsamples = 0;
            if (ocs instanceof SpotColorSpace) {
                SpotColorSpace scs = (SpotColorSpace)ocs;
                spotsamples = scs.getNumSpotColors();
            }

            // map the color space type to the native hifi mode
            switch (ocs.getType()) {
                // Each listed type code maps to a fixed hifi mode, so type 2008 gives 11 and 2011
                // gives 10. A type not listed, such as 2019, leaves hifimode at its default of 0.
                case 2001:
                    hifimode = 0;
                    break;
                case 2002:
                    hifimode = 1;
                    break;
                case 2003:
                    hifimode = 2;
                    break;
                case 2004:
                    hifimode = 3;
                    break;
                case 2005:
                    hifimode = 0;
                    break;
                case 2006:
                    hifimode = 1;
                    break;
                case 2007:
                    hifimode = 0;
                    break;
                case 2008:
                    hifimode = 11;
                    break;
                case 2009:
                    hifimode = 2;
                    break;
                case 2010:
                    hifimode = 1;
                    break;
                case 2011:
                    hifimode = 10;
                    break;
                case 2012:
                    hifimode = 3;
                    break;
                case 2013:
                    hifimode = 0;
                    break;
                case 2014:
                    hifimode = 0;
                    break;
                case 2015:
                    hifimode = 0;
                    break;
                case 2016:
                    hifimode = 0;
                    break;
                case 2017:
                    hifimode = 1;
                    break;
                case 2018:
                    hifimode = 1;
                    break;
                case 2020:
                    hifimode = 4;
                    break;
                case 2021:
                    hifimode = 4;
                    break;
                case 2022:
                    hifimode = 3;
                    break;
                case 2023:
                    hifimode = 3;
                    break;
                case 2024:
                    hifimode = 2;
                    break;
                case 2025:
                    hifimode = 2;
                    break;
                case 2026:
                    hifimode = 2;
                    break;
                case 2027:
                    hifimode = 2;
                    break;
                case 2028:
                    hifimode = 5;
                    break;
                case 2029:
                    hifimode = 5;
                    break;
                case 2030:
                    hifimode = 3;
                    break;
                case 2031:
                    hifimode = 3;
                    break;
            }
        } else {
            // A plain ColorSpace is treated as photometric 1 with no spots and hifi mode 0,
            // whatever its actual type.
            samples = cs.getNumComponents();
            spotsamples = 0;
            photometric = 1;
            hifimode = 0;
        }
    }

    /**
     * Creates a new ConvertColorSpace with the specified values.
     * Used by the native color convert code to return the objects
     * color space.
     */
    public ConvertColorSpace(int s, int ss, int ph, int hf) {
        samples = s;
        spotsamples = ss;
        photometric = ph;
        hifimode = hf;
    }

    /**
     * Returns the ColorSpace of this object.
     */
    public ColorSpace getColorSpace() {
        // Rebuilds a Java color space from the four stored values alone, so no other detail of the
        // source ColorSpace is carried across.
        return OnxColorSpace.getCompatibleColorSpace(samples, spotsamples, photometric, hifimode);
    }
}
