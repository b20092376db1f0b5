/*
 * Turns the tag values reported by a TiffInfoProvider into an image's pixel size, its resolution
 * and a ColorSpace. getImageDimension turns the resolution rationals and the unit code into dots
 * per inch, with 72 as the default. getTIFFColorSpace works in three steps: it picks a type code
 * from the ink set and ink names, falls back to samples per pixel and photometric when no type was
 * found, and then maps the code to an OnxColorSpace instance or builds an NWayColorSpace. Spot
 * inks are counted apart and, if there are any, the result is wrapped in a SpotColorSpace. The two
 * methods share no state and can be called in any order.
 */
package onyx.framework.utils;

import java.awt.Dimension;
import java.awt.color.ColorSpace;

import onyx.framework.color.colorspace.NWayColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;

public class TiffUtils {

    /**
     * Reads the pixel width and height as longs and casts them to int for the Dimension. The
     * resolution is taken from the file only for unit 2, unit 3 or an unrecognised unit; unit 1
     * gives 72 by 72.
     */
    public static ImageDimension getImageDimension(TiffInfoProvider tiffinfo) {

        long x = tiffinfo.getImageWidth();
        long y = tiffinfo.getImageHeight();

        Resolution res = null;

        // Each resolution is a rational held as a two-element array with the numerator first, and
        // a null array keeps the 72 default. For example {300, 1} gives 300.0, and Math.abs turns
        // a negative ratio positive.
        int[] xres = tiffinfo.getResolutionX();
        int[] yres = tiffinfo.getResolutionY();

        double dxres = 72.0, dyres = 72.0;

        if (xres != null) {
            dxres = Math.abs((double) xres[0] / (double) xres[1]);
        }

        if (yres != null)
            dyres = Math.abs((double) yres[0] / (double) yres[1]);

        // Unit 1 means no absolute unit, so the stored values are dropped and 72 by 72 is used.
        // The y value read above is used only for units 2 and 3.
        switch (tiffinfo.getTIFFUnits()) {
        case 1:
            res = new Resolution(72.0, 72.0); // no aspect information
            break;
        case 2:
            {
                if (dxres != -1)
                    res = new Resolution(dxres, dyres);
                else
                    res = new Resolution(72.0, 72.0);
            }
            break;
        case 3:
            {
                if (dxres != -1) {
                    // Unit 3 is per centimetre, so multiplying by 2.54 gives per inch, e.g. 118.11
                    // per cm becomes 300 per inch. The vertical value is converted the same way.
                    double cm2in = 2.54;
                    dxres = dxres * cm2in;
                    dyres = dyres * cm2in;
                    res = new Resolution(dxres, dyres);
                } else
                    res = new Resolution(72.0, 72.0);
            }
            break;
        default:
            if (dxres != -1)
                res = new Resolution(dxres, 72.0);
            else
                res = new Resolution(72.0, 72.0);
            break;
        }

        return new ImageDimension(res, new Dimension((int) x, (int) y));
    }

    /**
     * Returns null for a null provider. Ink set 1 gives CMYK at once. Ink set 2 with names decides
     * the type from which inks are named and how many there are. Any other case falls back to
     * samples per pixel and photometric.
     */
    public static ColorSpace getTIFFColorSpace(TiffInfoProvider tiffinfo) {
        if (tiffinfo == null)
            return null;

        // 2000 means the colorspace type is not known yet
        int csType = OnxColorSpace.TYPE_UNKNOWN;
        int inkset = tiffinfo.getTIFFInkSet();
        String[] inknames = tiffinfo.getTIFFInkNames();
        // n ends as the length of the ink name array, null entries included, and is later passed
        // to NWayColorSpace. It stays 0 when no names were examined.
        int n = 0;
        // Collects one bit per recognised colourant name, so the value identifies the set of named
        // inks whatever their order, and a repeated name changes nothing.
        int flag = 0;
        // Counts names that begin with spot. They are left out of the process ink count and are
        // handled by the SpotColorSpace wrapper at the end.
        int nspotcolors = 0;

        // CMYK ink set
        if (inkset == 1)
            csType = ColorSpace.TYPE_CMYK;

        // get the colorspace based on the named inks
        if (inkset == 2 && inknames != null) {
            // RGB is the starting value, so it is kept whenever the process count below matches no
            // case, for example with one, two or more than fifteen process inks.
            csType = ColorSpace.TYPE_RGB;

            for (String inkname : inknames) {
                if (inkname == null)
                    continue;

                // Matching is done on the lower-cased name and is exact, so Cyan and CYAN both set
                // the cyan bit. A name such as Cyan 2 sets no bit but still counts as a process
                // ink.
                inkname = inkname.toLowerCase();
                // CMYK colorants
                if (inkname.equals("cyan"))
                    flag |= 0x08;
                else if (inkname.equals("magenta"))
                    flag |= 0x10;
                else if (inkname.equals("yellow"))
                    flag |= 0x20;
                else if (inkname.equals("black"))
                    flag |= 0x40;

                // RGB colorants
                else if (inkname.equals("red"))
                    flag |= 0x01;
                else if (inkname.equals("green"))
                    flag |= 0x02;
                else if (inkname.equals("blue"))
                    flag |= 0x04;

                // CG colorants
                else if (inkname.equals("orange"))
                    flag |= 0x80;
                else if (inkname.equals("white"))
                    flag |= 0x100;
                else if (inkname.equals("aqua"))
                    flag |= 0x200;

                // spot colorants
                else if (inkname.startsWith("spot"))
                    nspotcolors++;
            }

            n = inknames.length;
            // Process inks are all names that are not spot inks, including null and unrecognised
            // ones. For example Cyan, Magenta, Yellow, Black, Spot1 gives 4 process inks with flag
            // 0x08+0x10+0x20+0x40 = 120, so the type becomes CMYK and one spot ink is wrapped on
            // at the end.
            int rgbflag = n - nspotcolors;
            switch (rgbflag) {
            // rgb
            case 3:
                // Within each count, an exact flag value selects a named type and anything else
                // selects the generic N-colour type. Here 7 is red, green and blue
                // (0x01+0x02+0x04), and 56 is cyan, magenta and yellow (0x08+0x10+0x20).
                switch (flag) {
                case 7:
                    csType = ColorSpace.TYPE_RGB;
                    break;
                case 56:
                    csType = ColorSpace.TYPE_CMY;
                    break;
                default:
                    csType = ColorSpace.TYPE_3CLR;
                    break;
                }
                break;

            // cmyk
            case 4:
                // 263 is 0x100 for white plus 7 for red, green and blue. An unrecognised fourth
                // name, as in red, green, blue, gold, leaves the flag at 7 and so gives TYPE_4CLR.
                switch (flag) {
                case 120:
                    csType = ColorSpace.TYPE_CMYK;
                    break;
                case 263:
                    csType = OnxColorSpace.TYPE_RGBW;
                    break;
                default:
                    csType = ColorSpace.TYPE_4CLR;
                    break;
                }
                break;

            // hifi 5
            case 5:
                // Each five-ink value adds one bit to a four-ink set. 121 is 120 plus red, 248 is
                // 120 plus orange 0x80, and 775 is 263 plus aqua 0x200.
                switch (flag) {
                case 121:
                    csType = OnxColorSpace.TYPE_CMYKR;
                    break;
                case 122:
                    csType = OnxColorSpace.TYPE_CMYKG;
                    break;
                case 124:
                    csType = OnxColorSpace.TYPE_CMYKB;
                    break;
                case 248:
                    csType = OnxColorSpace.TYPE_CMYKO;
                    break;
                case 271:
                    csType = OnxColorSpace.TYPE_RGBWC;
                    break;
                case 279:
                    csType = OnxColorSpace.TYPE_RGBWM;
                    break;
                case 295:
                    csType = OnxColorSpace.TYPE_RGBWY;
                    break;
                case 775:
                    csType = OnxColorSpace.TYPE_RGBWA;
                    break;
                default:
                    csType = ColorSpace.TYPE_5CLR;
                    break;
                }
                break;

            // hifi 6
            case 6:
                switch (flag) {
                case 123:
                    csType = OnxColorSpace.TYPE_CMYKRG;
                    break;
                case 125:
                    csType = OnxColorSpace.TYPE_CMYKRB;
                    break;
                case 126:
                    csType = OnxColorSpace.TYPE_CMYKGB;
                    break;
                case 249:
                    csType = OnxColorSpace.TYPE_CMYKOR;
                    break;
                case 250:
                    csType = OnxColorSpace.TYPE_CMYKOG;
                    break;
                case 252:
                    csType = OnxColorSpace.TYPE_CMYKOB;
                    break;
                case 287:
                    csType = OnxColorSpace.TYPE_RGBWCM;
                    break;
                case 303:
                    csType = OnxColorSpace.TYPE_RGBWCY;
                    break;
                case 311:
                    csType = OnxColorSpace.TYPE_RGBWMY;
                    break;
                case 783:
                    csType = OnxColorSpace.TYPE_RGBWAC;
                    break;
                case 791:
                    csType = OnxColorSpace.TYPE_RGBWAM;
                    break;
                case 807:
                    csType = OnxColorSpace.TYPE_RGBWAY;
                    break;
                default:
                    csType = ColorSpace.TYPE_6CLR;
                    break;
                }
                break;

            // hifi 7
            case 7:
                switch (flag) {
                case 127:
                    csType = OnxColorSpace.TYPE_CMYKRGB;
                    break;
                case 251:
                    csType = OnxColorSpace.TYPE_CMYKORG;
                    break;
                case 253:
                    csType = OnxColorSpace.TYPE_CMYKORB;
                    break;
                case 254:
                    csType = OnxColorSpace.TYPE_CMYKOGB;
                    break;
                case 319:
                    csType = OnxColorSpace.TYPE_RGBWCMY;
                    break;
                case 799:
                    csType = OnxColorSpace.TYPE_RGBWACM;
                    break;
                case 815:
                    csType = OnxColorSpace.TYPE_RGBWACY;
                    break;
                case 823:
                    csType = OnxColorSpace.TYPE_RGBWAMY;
                    break;
                default:
                    csType = ColorSpace.TYPE_7CLR;
                    break;
                }
                break;

            // From eight process inks upward, the names are not examined and only the count
            // selects the generic type.
            case 8:
                csType = ColorSpace.TYPE_8CLR;
                break;
            case 9:
                csType = ColorSpace.TYPE_9CLR;
                break;
            case 10:
                csType = ColorSpace.TYPE_ACLR;
                break;
            case 11:
                csType = ColorSpace.TYPE_BCLR;
                break;
            case 12:
                csType = ColorSpace.TYPE_CCLR;
                break;
            case 13:
                csType = ColorSpace.TYPE_DCLR;
                break;
            case 14:
                csType = ColorSpace.TYPE_ECLR;
                break;
            case 15:
                csType = ColorSpace.TYPE_FCLR;
                break;
            }
        }

        // This is reached only while the type is still unknown, which happens when the ink set is
        // neither 1 nor 2, or when ink set 2 came without names. In that case n is 0 and no spot
        // inks were counted. Photometric 1 or 2 selects the RGB-based type for the sample count,
        // and 0 or 5 selects the CMY-based one. Any other pair leaves the type unknown.
        if (csType == OnxColorSpace.TYPE_UNKNOWN) {
            int samples = tiffinfo.getTIFFSamplesPerPixel();
            int photometric = tiffinfo.getTIFFPhotometric();

            switch (samples) {
            case 3:
                switch (photometric) {
                case 1:
                case 2:
                    csType = ColorSpace.TYPE_RGB;
                    break;
                case 0:
                case 5:
                    csType = ColorSpace.TYPE_CMY;
                    break;
                }
                break;
            case 4:
                switch (photometric) {
                case 1:
                case 2:
                    csType = OnxColorSpace.TYPE_RGBW;
                    break;
                case 0:
                case 5:
                    csType = ColorSpace.TYPE_CMYK;
                    break;
                }
                break;
            case 5:
                switch (photometric) {
                case 1:
                case 2:
                    csType = OnxColorSpace.TYPE_RGBWC;
                    break;
                case 0:
                case 5:
                    csType = OnxColorSpace.TYPE_CMYKR;
                    break;
                }
                break;
            case 6:
                switch (photometric) {
                case 1:
                case 2:
                    csType = OnxColorSpace.TYPE_RGBWAM;
                    break;
                case 0:
                case 5:
                    csType = OnxColorSpace.TYPE_CMYKOG;
                    break;
                }
                break;
            case 7:
                switch (photometric) {
                case 1:
                case 2:
                    csType = OnxColorSpace.TYPE_RGBWCMY;
                    break;
                case 0:
                case 5:
                    csType = OnxColorSpace.TYPE_CMYKRGB;
                    break;
                }
                break;
            }
        }

        // create the colorspace
        ColorSpace cs;
        // Each type with a case here gets the instance that OnxColorSpace.getInstance returns for
        // the matching CS_ constant.
        switch (csType) {
        case ColorSpace.TYPE_RGB:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGB);
            break;
        case ColorSpace.TYPE_CMYK:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK);
            break;
        case ColorSpace.TYPE_CMY:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMY);
            break;
        case OnxColorSpace.TYPE_CMYKOG:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKOG);
            break;
        case OnxColorSpace.TYPE_CMYKGB:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKGB);
            break;
        case OnxColorSpace.TYPE_CMYKOB:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKOB);
            break;
        case OnxColorSpace.TYPE_CMYKRB:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKRB);
            break;
        case OnxColorSpace.TYPE_CMYKRGB:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKRGB);
            break;
        case OnxColorSpace.TYPE_CMYKOGB:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKOGB);
            break;
        case OnxColorSpace.TYPE_RGBW:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBW);
            break;
        case OnxColorSpace.TYPE_RGBWMY:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWMY);
            break;
        case OnxColorSpace.TYPE_RGBWAY:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWAY);
            break;
        case OnxColorSpace.TYPE_RGBWAMY:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWAMY);
            break;
        case OnxColorSpace.TYPE_RGBWAM:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWAM);
            break;
        case OnxColorSpace.TYPE_RGBWCY:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWCY);
            break;
        case OnxColorSpace.TYPE_RGBWCMY:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWCMY);
            break;
        case OnxColorSpace.TYPE_CMYKR:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKR);
            break;
        case OnxColorSpace.TYPE_RGBWC:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWC);
            break;
        case OnxColorSpace.TYPE_CMYKO:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKO);
            break;
        case OnxColorSpace.TYPE_RGBWA:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWA);
            break;
        case OnxColorSpace.TYPE_CMYKRG:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKRG);
            break;
        case OnxColorSpace.TYPE_RGBWCM:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWCM);
            break;
        case OnxColorSpace.TYPE_CMYKB:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKB);
            break;
        case OnxColorSpace.TYPE_RGBWY:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWY);
            break;
        case OnxColorSpace.TYPE_CMYKG:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKG);
            break;
        case OnxColorSpace.TYPE_RGBWM:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWM);
            break;
        case OnxColorSpace.TYPE_CMYKORB:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKORB);
            break;
        case OnxColorSpace.TYPE_CMYKOR:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKOR);
            break;
        case OnxColorSpace.TYPE_RGBWAC:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_RGBWAC);
            break;
        case OnxColorSpace.TYPE_CMYKORG:
            cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKORG);
            break;

        default:
            // Types without a case above, such as the generic 3CLR to FCLR counts or RGBWACM and
            // RGBWACY, get an NWayColorSpace sized by n (which includes spot inks), along with the
            // bits per sample and the ink names. Without names, as after the fallback, sRGB is
            // used.
            if (inknames != null && n > 0)
                cs =
                new NWayColorSpace(csType, n, tiffinfo.getTIFFBitsPerSample(),
                                   inknames);
            else
                cs = OnxColorSpace.getInstance(ColorSpace.CS_sRGB);
            break;
        }

        // Spot inks wrap the process colour space so that the result carries both. With no spot
        // names, the process space is returned unchanged.
        if (nspotcolors > 0)
            return new SpotColorSpace(cs, nspotcolors);
        else
            return cs;
    }
}
