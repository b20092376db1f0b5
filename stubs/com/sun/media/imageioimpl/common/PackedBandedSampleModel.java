// Stand-in for JAI Image I/O (com.sun.media.imageioimpl.common.PackedBandedSampleModel): samples of a few bits each, the bands of a pixel packed one after another (MSB first) in a byte buffer.
package com.sun.media.imageioimpl.common;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.SampleModel;

public class PackedBandedSampleModel extends SampleModel {

    private final int numBits;
    private final int dataBitOffset;
    private final int[] bandOffsets;
    private final int bitsPerPixel;
    private final int scanlineStride;

    /**
     * @param numBits bits per sample (1, 2, 4 or 8)
     * @param dataBitOffset bits before the first pixel of a line
     * @param bandOffsets place of each band within a pixel, in samples
     */
    public PackedBandedSampleModel(int w, int h, int numBits, int dataBitOffset, int[] bandOffsets) {
        super(DataBuffer.TYPE_BYTE, w, h, bandOffsets.length);
        if (numBits != 1 && numBits != 2 && numBits != 4 && numBits != 8) {
            throw new IllegalArgumentException("bits per sample must be 1, 2, 4 or 8");
        }
        this.numBits = numBits;
        this.dataBitOffset = dataBitOffset;
        this.bandOffsets = bandOffsets.clone();
        int places = 0;
        for (int o : bandOffsets) {
            places = Math.max(places, o + 1);
        }
        this.bitsPerPixel = places * numBits;
        this.scanlineStride = (dataBitOffset + w * bitsPerPixel + 7) / 8;
    }

    public int getNumBits() { return numBits; }
    public int getDataBitOffset() { return dataBitOffset; }
    public int[] getBandOffsets() { return bandOffsets.clone(); }
    public int getScanlineStride() { return scanlineStride; }

    public int getNumDataElements() { return getNumBands(); }

    public int getSampleSize(int band) { return numBits; }

    public int[] getSampleSize() {
        int[] s = new int[getNumBands()];
        java.util.Arrays.fill(s, numBits);
        return s;
    }

    private int bitIndex(int x, int y, int b) {
        return y * scanlineStride * 8 + dataBitOffset + x * bitsPerPixel + bandOffsets[b] * numBits;
    }

    public int getSample(int x, int y, int b, DataBuffer data) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new ArrayIndexOutOfBoundsException("coordinate out of bounds");
        }
        int bit = bitIndex(x, y, b);
        int element = data.getElem(bit >> 3);
        int shift = 8 - (bit & 7) - numBits;
        return (element >> shift) & ((1 << numBits) - 1);
    }

    public void setSample(int x, int y, int b, int s, DataBuffer data) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new ArrayIndexOutOfBoundsException("coordinate out of bounds");
        }
        int bit = bitIndex(x, y, b);
        int index = bit >> 3;
        int shift = 8 - (bit & 7) - numBits;
        int mask = ((1 << numBits) - 1) << shift;
        int element = data.getElem(index);
        data.setElem(index, (element & ~mask) | ((s << shift) & mask));
    }

    public Object getDataElements(int x, int y, Object obj, DataBuffer data) {
        byte[] out = obj == null ? new byte[getNumBands()] : (byte[]) obj;
        for (int b = 0; b < getNumBands(); b++) {
            out[b] = (byte) getSample(x, y, b, data);
        }
        return out;
    }

    public void setDataElements(int x, int y, Object obj, DataBuffer data) {
        byte[] in = (byte[]) obj;
        for (int b = 0; b < getNumBands(); b++) {
            setSample(x, y, b, in[b] & 0xff, data);
        }
    }

    public SampleModel createCompatibleSampleModel(int w, int h) {
        return new PackedBandedSampleModel(w, h, numBits, dataBitOffset, bandOffsets);
    }

    public SampleModel createSubsetSampleModel(int[] bands) {
        int[] offs = new int[bands.length];
        for (int i = 0; i < bands.length; i++) {
            offs[i] = bandOffsets[bands[i]];
        }
        return new PackedBandedSampleModel(width, height, numBits, dataBitOffset, offs);
    }

    public DataBuffer createDataBuffer() {
        return new DataBufferByte(scanlineStride * height);
    }
}
