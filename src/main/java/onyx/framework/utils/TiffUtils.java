package onyx.framework.utils;

import java.awt.Dimension;
import java.awt.color.ColorSpace;

import onyx.framework.color.colorspace.NWayColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;

public class TiffUtils {

    public static ImageDimension getImageDimension(TiffInfoProvider tiffinfo) {

        long x = tiffinfo.getImageWidth();
        long y = tiffinfo.getImageHeight();

        Resolution res = null;

        int[] xres = tiffinfo.getResolutionX();
        int[] yres = tiffinfo.getResolutionY();

        double dxres = 72.0, dyres = 72.0;

        if (xres != null) {
            // Each resolution is a numerator/denominator pair; a zero denominator yields infinity
            // or NaN, and fewer than two elements throws. With no value the 72 default stands.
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
                // Math.abs never returns -1, so this test always holds and the 72 by 72 fallback
                // is never reached.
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

        // Width and height are cast from long to int, so values above Integer.MAX_VALUE wrap
        // around.
        return new ImageDimension(res, new Dimension((int) x, (int) y));
    }

    /**
     * Picks a colour space from the ink set and ink names, falls back to samples per pixel and
     * photometric, and wraps the result for spot inks. Returns null only when tiffinfo is null.
     */
    public static ColorSpace getTIFFColorSpace(TiffInfoProvider tiffinfo) {
        if (tiffinfo == null)
            return null;

        // 2000 means the colorspace type is not known yet
        int csType = 2000;
        int inkset = tiffinfo.getTIFFInkSet();
        String[] inknames = tiffinfo.getTIFFInkNames();
        int n = 0;
        int flag = 0;
        int nspotcolors = 0;

        // CMYK ink set
        if (inkset == 1)
            csType = 9;

        // get the colorspace based on the named inks
        if (inkset == 2 && inknames != null) {
            // Named inks start out as type 5; the count switch below overwrites it for 3 to 15
            // non-spot inks, and any other count keeps 5.
            csType = 5;

            // Each recognised name sets one bit, so a repeated name adds nothing to the flag but
            // still counts toward the array length.
            for (String inkname : inknames) {
                if (inkname == null)
                    continue;

                // The lowercase conversion makes matching case-insensitive, so "Cyan" and "CYAN"
                // both set the cyan bit.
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

            // The count includes null entries and unrecognised names, so such entries change which
            // table below is used.
            n = inknames.length;
            // Only inks not named as spot are matched against the flag tables. For example, cyan,
            // magenta, yellow, black and one spot ink give 5 - 1 = 4 and flag 8+16+32+64 = 120.
            int rgbflag = n - nspotcolors;
            switch (rgbflag) {
            // rgb
            case 3:
                switch (flag) {
                // Red, green and blue give 1+2+4 = 7. Cyan, magenta and yellow give 8+16+32 = 56.
                case 7:
                    csType = 5;
                    break;
                case 56:
                    csType = 11;
                    break;
                default:
                    csType = 13;
                    break;
                }
                break;

            // cmyk
            case 4:
                switch (flag) {
                case 120:
                    csType = 9;
                    break;
                // 263 is 256+7, which is white plus red, green and blue.
                case 263:
                    csType = 2007;
                    break;
                default:
                    csType = 14;
                    break;
                }
                break;

            // hifi 5
            case 5:
                switch (flag) {
                case 121:
                    csType = 2015;
                    break;
                case 122:
                    csType = 2024;
                    break;
                case 124:
                    csType = 2022;
                    break;
                case 248:
                    csType = 2017;
                    break;
                case 271:
                    csType = 2016;
                    break;
                case 279:
                    csType = 2025;
                    break;
                case 295:
                    csType = 2023;
                    break;
                case 775:
                    csType = 2018;
                    break;
                default:
                    csType = 15;
                    break;
                }
                break;

            // hifi 6
            case 6:
                switch (flag) {
                case 123:
                    csType = 2020;
                    break;
                case 125:
                    csType = 2004;
                    break;
                case 126:
                    csType = 2002;
                    break;
                case 249:
                    csType = 2028;
                    break;
                case 250:
                    csType = 2001;
                    break;
                case 252:
                    csType = 2003;
                    break;
                case 287:
                    csType = 2021;
                    break;
                case 303:
                    csType = 2012;
                    break;
                case 311:
                    csType = 2008;
                    break;
                case 783:
                    csType = 2029;
                    break;
                case 791:
                    csType = 2011;
                    break;
                case 807:
                    csType = 2009;
                    break;
                default:
                    csType = 16;
                    break;
                }
                break;

            // hifi 7
            case 7:
                switch (flag) {
                case 127:
                    csType = 2005;
                    break;
                case 251:
                    csType = 2030;
                    break;
                case 253:
                    csType = 2026;
                    break;
                case 254:
                    csType = 2006;
                    break;
                case 319:
                    csType = 2013;
                    break;
                case 799:
                    csType = 2031;
                    break;
                case 815:
                    csType = 2027;
                    break;
                case 823:
                    csType = 2010;
                    break;
                default:
                    csType = 17;
                    break;
                }
                break;

            // From 8 inks up, only the count matters and the flag is ignored. Each count maps to
            // type count plus 10.
            case 8:
                csType = 18;
                break;
            case 9:
                csType = 19;
                break;
            case 10:
                csType = 20;
                break;
            case 11:
                csType = 21;
                break;
            case 12:
                csType = 22;
                break;
            case 13:
                csType = 23;
                break;
            case 14:
                csType = 24;
                break;
            case 15:
                csType = 25;
                break;
            }
        }

        // Reached when the ink set is neither 1 nor 2, or is 2 with no name array. Unlisted sample
        // or photometric values leave 2000, which goes to the default branch below.
        if (csType == 2000) {
            int samples = tiffinfo.getTIFFSamplesPerPixel();
            int photometric = tiffinfo.getTIFFPhotometric();

            switch (samples) {
            case 3:
                switch (photometric) {
                // Photometric 1 and 2 give the additive types, and 0 and 5 the subtractive ones,
                // for each sample count.
                case 1:
                case 2:
                    csType = 5;
                    break;
                case 0:
                case 5:
                    csType = 11;
                    break;
                }
                break;
            case 4:
                switch (photometric) {
                case 1:
                case 2:
                    csType = 2007;
                    break;
                case 0:
                case 5:
                    csType = 9;
                    break;
                }
                break;
            case 5:
                switch (photometric) {
                case 1:
                case 2:
                    csType = 2016;
                    break;
                case 0:
                case 5:
                    csType = 2015;
                    break;
                }
                break;
            case 6:
                switch (photometric) {
                case 1:
                case 2:
                    csType = 2011;
                    break;
                case 0:
                case 5:
                    csType = 2001;
                    break;
                }
                break;
            case 7:
                switch (photometric) {
                case 1:
                case 2:
                    csType = 2013;
                    break;
                case 0:
                case 5:
                    csType = 2005;
                    break;
                }
                break;
            }
        }

        // create the colorspace
        ColorSpace cs;
        // The input type numbers and the instance numbers do not follow one offset. For example,
        // 2015 maps to 3017 and 2022 maps to 3023, so each pair must be edited on its own.
        switch (csType) {
        case 5:
            cs = OnxColorSpace.getInstance(3014);
            break;
        case 9:
            cs = OnxColorSpace.getInstance(3000);
            break;
        case 11:
            cs = OnxColorSpace.getInstance(3015);
            break;
        case 2001:
            cs = OnxColorSpace.getInstance(3001);
            break;
        case 2002:
            cs = OnxColorSpace.getInstance(3002);
            break;
        case 2003:
            cs = OnxColorSpace.getInstance(3003);
            break;
        case 2004:
            cs = OnxColorSpace.getInstance(3004);
            break;
        case 2005:
            cs = OnxColorSpace.getInstance(3005);
            break;
        case 2006:
            cs = OnxColorSpace.getInstance(3006);
            break;
        case 2007:
            cs = OnxColorSpace.getInstance(3007);
            break;
        case 2008:
            cs = OnxColorSpace.getInstance(3008);
            break;
        case 2009:
            cs = OnxColorSpace.getInstance(3009);
            break;
        case 2010:
            cs = OnxColorSpace.getInstance(3010);
            break;
        case 2011:
            cs = OnxColorSpace.getInstance(3011);
            break;
        case 2012:
            cs = OnxColorSpace.getInstance(3012);
            break;
        case 2013:
            cs = OnxColorSpace.getInstance(3013);
            break;
        case 2015:
            cs = OnxColorSpace.getInstance(3017);
            break;
        case 2016:
            cs = OnxColorSpace.getInstance(3018);
            break;
        case 2017:
            cs = OnxColorSpace.getInstance(3019);
            break;
        case 2018:
            cs = OnxColorSpace.getInstance(3020);
            break;
        case 2020:
            cs = OnxColorSpace.getInstance(3025);
            break;
        case 2021:
            cs = OnxColorSpace.getInstance(3026);
            break;
        case 2022:
            cs = OnxColorSpace.getInstance(3023);
            break;
        case 2023:
            cs = OnxColorSpace.getInstance(3024);
            break;
        case 2024:
            cs = OnxColorSpace.getInstance(3021);
            break;
        case 2025:
            cs = OnxColorSpace.getInstance(3022);
            break;
        case 2026:
            cs = OnxColorSpace.getInstance(3027);
            break;
        case 2028:
            cs = OnxColorSpace.getInstance(3029);
            break;
        case 2029:
            cs = OnxColorSpace.getInstance(3030);
            break;
        case 2030:
            cs = OnxColorSpace.getInstance(3031);
            break;

        // Types with no case here, such as 13 to 25, 2000 and some in the 2000s, become an n-way
        // space built from the ink names. With no names, or n still 0, instance 1000 is used.
        default:
            if (inknames != null && n > 0)
                cs =
                new NWayColorSpace(csType, n, tiffinfo.getTIFFBitsPerSample(),
                                   inknames);
            else
                cs = OnxColorSpace.getInstance(1000);
            break;
        }

        // Spot inks are counted separately and wrapped around the base space, so the base space
        // covers only the process inks.
        if (nspotcolors > 0)
            return new SpotColorSpace(cs, nspotcolors);
        else
            return cs;
    }
}
