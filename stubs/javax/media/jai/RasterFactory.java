// Stand-in for Java Advanced Imaging (javax.media.jai.RasterFactory): makes rasters and component colour models.
package javax.media.jai;

import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class RasterFactory {

    private RasterFactory() {
    }

    public static WritableRaster createWritableRaster(SampleModel sampleModel, Point location) {
        return Raster.createWritableRaster(sampleModel, location);
    }

    public static WritableRaster createWritableRaster(SampleModel sampleModel, DataBuffer dataBuffer, Point location) {
        return Raster.createWritableRaster(sampleModel, dataBuffer, location);
    }

    public static Raster createRaster(SampleModel sampleModel, DataBuffer dataBuffer, Point location) {
        return Raster.createRaster(sampleModel, dataBuffer, location);
    }

    public static WritableRaster createInterleavedRaster(int dataType, int width, int height, int numBands, Point location) {
        return Raster.createInterleavedRaster(dataType, width, height, numBands, location);
    }

    public static WritableRaster createInterleavedRaster(int dataType, int width, int height, int scanlineStride,
            int pixelStride, int[] bandOffsets, Point location) {
        return Raster.createInterleavedRaster(dataType, width, height, scanlineStride, pixelStride, bandOffsets, location);
    }

    public static ComponentColorModel createComponentColorModel(int dataType, ColorSpace colorSpace, boolean useAlpha,
            boolean premultiplied, int transparency) {
        int n = colorSpace.getNumComponents() + (useAlpha ? 1 : 0);
        int[] bits = new int[n];
        for (int i = 0; i < n; i++) {
            bits[i] = DataBuffer.getDataTypeSize(dataType);
        }
        return new ComponentColorModel(colorSpace, bits, useAlpha, premultiplied, transparency, dataType);
    }
}
