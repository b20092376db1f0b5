// Stand-in for Java Advanced Imaging (javax.media.jai.RasterAccessor): byte sample arrays, offsets and strides for a rectangle of a raster (direct for component byte rasters, else a copy).
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class RasterAccessor {

    /** Format tag bits: the low byte holds the data type. */
    public static final int DATATYPE_MASK = 0x7f;

    private final Raster raster;
    private final Rectangle rect;
    private final int dataType;
    private final int numBands;
    private final boolean copied;
    private byte[][] byteData;
    private int[] bandOffsets;
    private int scanlineStride;
    private int pixelStride;

    public RasterAccessor(Raster raster, Rectangle rect, RasterFormatTag tag, ColorModel cm) {
        this.raster = raster;
        this.rect = rect.intersection(raster.getBounds());
        SampleModel sm = raster.getSampleModel();
        this.dataType = sm.getDataType();
        this.numBands = sm.getNumBands();
        DataBuffer db = raster.getDataBuffer();
        if (dataType == DataBuffer.TYPE_BYTE && sm instanceof ComponentSampleModel && db instanceof DataBufferByte) {
            ComponentSampleModel csm = (ComponentSampleModel) sm;
            DataBufferByte dbb = (DataBufferByte) db;
            int[] banks = csm.getBankIndices();
            int x = this.rect.x - raster.getSampleModelTranslateX();
            int y = this.rect.y - raster.getSampleModelTranslateY();
            byteData = new byte[numBands][];
            bandOffsets = new int[numBands];
            for (int b = 0; b < numBands; b++) {
                byteData[b] = dbb.getData(banks[b]);
                bandOffsets[b] = dbb.getOffsets()[banks[b]] + csm.getOffset(x, y, b);
            }
            scanlineStride = csm.getScanlineStride();
            pixelStride = csm.getPixelStride();
            copied = false;
        } else {
            copied = true;
            scanlineStride = this.rect.width * numBands;
            pixelStride = numBands;
            bandOffsets = new int[numBands];
            for (int b = 0; b < numBands; b++) {
                bandOffsets[b] = b;
            }
            if (dataType == DataBuffer.TYPE_BYTE) {
                int[] px = raster.getPixels(this.rect.x, this.rect.y, this.rect.width, this.rect.height, (int[]) null);
                byte[] data = new byte[px.length];
                for (int i = 0; i < px.length; i++) {
                    data[i] = (byte) px[i];
                }
                byteData = new byte[numBands][];
                for (int b = 0; b < numBands; b++) {
                    byteData[b] = data;
                }
            }
        }
    }

    /** One tag for the sources and the destination together: the widest data type among them. */
    public static int findCompatibleTag(SampleModel[] srcSampleModels, SampleModel dstSampleModel) {
        int type = dstSampleModel.getDataType();
        if (srcSampleModels != null) {
            for (SampleModel sm : srcSampleModels) {
                type = Math.max(type, sm.getDataType());
            }
        }
        return type & DATATYPE_MASK;
    }

    public static RasterFormatTag[] findCompatibleTags(RenderedImage[] srcs, RenderedImage dst) {
        int n = srcs == null ? 0 : srcs.length;
        SampleModel[] sms = new SampleModel[n];
        for (int i = 0; i < n; i++) {
            sms[i] = srcs[i].getSampleModel();
        }
        int tag = findCompatibleTag(sms, dst.getSampleModel());
        RasterFormatTag[] tags = new RasterFormatTag[n + 1];
        for (int i = 0; i < n; i++) {
            tags[i] = new RasterFormatTag(sms[i], tag);
        }
        tags[n] = new RasterFormatTag(dst.getSampleModel(), tag);
        return tags;
    }

    public int getX() { return rect.x; }
    public int getY() { return rect.y; }
    public int getWidth() { return rect.width; }
    public int getHeight() { return rect.height; }
    public int getNumBands() { return numBands; }
    public int getDataType() { return dataType; }
    public boolean isDataCopy() { return copied; }
    public byte[][] getByteDataArrays() { return byteData; }
    public int[] getBandOffsets() { return bandOffsets; }
    public int getScanlineStride() { return scanlineStride; }
    public int getPixelStride() { return pixelStride; }

    /** Byte samples are already within range. */
    public void clampDataArrays() {
    }

    /** Writes a copied rectangle back into the raster (nothing to do when the arrays are the raster's own). */
    public void copyDataToRaster() {
        if (!copied || !(raster instanceof WritableRaster) || byteData == null) {
            return;
        }
        byte[] data = byteData[0];
        int[] px = new int[data.length];
        for (int i = 0; i < px.length; i++) {
            px[i] = data[i] & 0xff;
        }
        ((WritableRaster) raster).setPixels(rect.x, rect.y, rect.width, rect.height, px);
    }
}
