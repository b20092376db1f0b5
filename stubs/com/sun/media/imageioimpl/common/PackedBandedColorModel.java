// Stand-in for JAI Image I/O (com.sun.media.imageioimpl.common.PackedBandedColorModel): a colour model for PackedBandedSampleModel, its components of a few bits each in any colour space.
package com.sun.media.imageioimpl.common;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class PackedBandedColorModel extends ColorModel {

    private final int bits;

    private static int[] bitArray(ColorSpace cs, int bits) {
        int[] a = new int[cs.getNumComponents()];
        java.util.Arrays.fill(a, bits);
        return a;
    }

    public PackedBandedColorModel(ColorSpace colorSpace, int bits) {
        super(bits * colorSpace.getNumComponents(), bitArray(colorSpace, bits), colorSpace, false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        this.bits = bits;
    }

    private float[] rgb(Object inData) {
        byte[] px = (byte[]) inData;
        int n = getNumComponents();
        float max = (1 << bits) - 1;
        float[] c = new float[n];
        for (int i = 0; i < n; i++) {
            c[i] = (px[i] & 0xff) / max;
        }
        return getColorSpace().toRGB(c);
    }

    private byte[] unpack(int pixel) {
        int n = getNumComponents();
        byte[] px = new byte[n];
        for (int i = 0; i < n; i++) {
            px[i] = (byte) ((pixel >> ((n - 1 - i) * bits)) & ((1 << bits) - 1));
        }
        return px;
    }

    public int getRed(int pixel) { return getRed(unpack(pixel)); }
    public int getGreen(int pixel) { return getGreen(unpack(pixel)); }
    public int getBlue(int pixel) { return getBlue(unpack(pixel)); }
    public int getAlpha(int pixel) { return 255; }

    public int getRed(Object inData) { return Math.round(rgb(inData)[0] * 255f); }
    public int getGreen(Object inData) { return Math.round(rgb(inData)[1] * 255f); }
    public int getBlue(Object inData) { return Math.round(rgb(inData)[2] * 255f); }
    public int getAlpha(Object inData) { return 255; }

    public int getRGB(Object inData) {
        float[] c = rgb(inData);
        return 0xff000000 | (Math.round(c[0] * 255f) << 16) | (Math.round(c[1] * 255f) << 8) | Math.round(c[2] * 255f);
    }

    public boolean isCompatibleSampleModel(SampleModel sm) {
        return sm instanceof PackedBandedSampleModel && sm.getNumBands() == getNumComponents()
                && ((PackedBandedSampleModel) sm).getNumBits() == bits;
    }

    public boolean isCompatibleRaster(Raster raster) {
        return isCompatibleSampleModel(raster.getSampleModel());
    }

    public SampleModel createCompatibleSampleModel(int w, int h) {
        int[] offs = new int[getNumComponents()];
        for (int i = 0; i < offs.length; i++) {
            offs[i] = i;
        }
        return new PackedBandedSampleModel(w, h, bits, 0, offs);
    }

    public WritableRaster createCompatibleWritableRaster(int w, int h) {
        return Raster.createWritableRaster(createCompatibleSampleModel(w, h), null);
    }
}
