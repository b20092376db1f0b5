// Stand-in for Java Advanced Imaging: helpers shared by the stand-in's images and operations (colour models, raster copies).
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

final class ImageUtilities {

    private ImageUtilities() {
    }

    static ColorModel createColorModel(SampleModel sm) {
        if (sm == null) {
            return null;
        }
        int bands = sm.getNumBands();
        int type = sm.getDataType();
        if (sm instanceof MultiPixelPackedSampleModel && bands == 1) {
            int bits = sm.getSampleSize(0);
            if (bits == 1) {
                return new java.awt.image.IndexColorModel(1, 2, new byte[] { 0, (byte) 255 },
                        new byte[] { 0, (byte) 255 }, new byte[] { 0, (byte) 255 });
            }
            return null;
        }
        if (!(sm instanceof ComponentSampleModel) || bands < 1 || bands > 4) {
            return null;
        }
        ColorSpace cs = bands < 3 ? ColorSpace.getInstance(ColorSpace.CS_GRAY) : ColorSpace.getInstance(ColorSpace.CS_sRGB);
        boolean alpha = bands == 2 || bands == 4;
        int[] bits = new int[bands];
        for (int i = 0; i < bands; i++) {
            bits[i] = DataBuffer.getDataTypeSize(type);
        }
        return new ComponentColorModel(cs, bits, alpha, false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, type);
    }

    /** The whole image as one raster at its own origin. */
    static Raster wholeData(RenderedImage im) {
        return im.getData(new Rectangle(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight()));
    }

    static WritableRaster createRaster(SampleModel like, int dataType, int bands, Rectangle r) {
        SampleModel sm;
        if (like != null && like.getDataType() == dataType && like.getNumBands() == bands) {
            sm = like.createCompatibleSampleModel(Math.max(1, r.width), Math.max(1, r.height));
        } else {
            int[] offs = new int[bands];
            for (int i = 0; i < bands; i++) offs[i] = i;
            sm = new java.awt.image.PixelInterleavedSampleModel(dataType, Math.max(1, r.width), Math.max(1, r.height),
                    bands, Math.max(1, r.width) * bands, offs);
        }
        return Raster.createWritableRaster(sm, new Point(r.x, r.y));
    }

    static BufferedImage toBufferedImage(RenderedImage im) {
        if (im instanceof BufferedImage) {
            return (BufferedImage) im;
        }
        return PlanarImage.wrapRenderedImage(im).getAsBufferedImage();
    }

    static double clamp(double v, int dataType) {
        switch (dataType) {
        case DataBuffer.TYPE_BYTE: return v < 0 ? 0 : v > 255 ? 255 : v;
        case DataBuffer.TYPE_USHORT: return v < 0 ? 0 : v > 65535 ? 65535 : v;
        case DataBuffer.TYPE_SHORT: return v < Short.MIN_VALUE ? Short.MIN_VALUE : v > Short.MAX_VALUE ? Short.MAX_VALUE : v;
        case DataBuffer.TYPE_INT: return v < Integer.MIN_VALUE ? Integer.MIN_VALUE : v > Integer.MAX_VALUE ? Integer.MAX_VALUE : v;
        default: return v;
        }
    }

    static double maxValue(int dataType) {
        switch (dataType) {
        case DataBuffer.TYPE_BYTE: return 255;
        case DataBuffer.TYPE_USHORT: return 65535;
        case DataBuffer.TYPE_SHORT: return Short.MAX_VALUE;
        case DataBuffer.TYPE_INT: return Integer.MAX_VALUE;
        default: return 1.0;
        }
    }
}
