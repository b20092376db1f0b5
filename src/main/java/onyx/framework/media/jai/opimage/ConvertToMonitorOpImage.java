/*
 * Converts byte image data into an opaque 8-bit sRGB image by handing whole rectangles of samples
 * to an IColorToMonitorConvert. For each destination rectangle, byteLoopRasters reads the matching
 * source samples as ints and narrows them to bytes. The converter fills a byte buffer, which is
 * widened back to ints and written into the destination. The buffers for the result are kept per
 * thread and reused while the rectangle size stays the same.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;

import onyx.framework.color.IColorToMonitorConvert;

public class ConvertToMonitorOpImage extends PointOpImage {

    IColorToMonitorConvert monitorConvert;

    /**
     * Per-thread buffers, so rectangles computed on different threads never share an array. Each
     * buffer is replaced when a rectangle needs a different length.
     */
    ThreadLocal<int[]> destPixels;
    ThreadLocal<byte[]> destBytes;

    public ConvertToMonitorOpImage(RenderedImage src, IColorToMonitorConvert monitorConvert) {
        super(src, createLayout(), null, true);
        this.monitorConvert = monitorConvert;
        destPixels = new ThreadLocal<int[]>();
        destBytes = new ThreadLocal<byte[]>();
    }

    /*
     * @see PointOpImage#computeRect(Raster[], WritableRaster, Rectangle)
     */
    @Override
    protected void computeRect(final Raster[] sources, final WritableRaster dest,
            final Rectangle destRect) {

        // switch based on data type
        final int type = dest.getDataBuffer().getDataType();
        // Only byte destinations are handled; any other data type fails with a RuntimeException.
        switch (type) {
        case DataBuffer.TYPE_BYTE:
            byteLoopRasters(sources[0], dest, destRect);
            break;
        default:
            String classname = this.getClass().getName();
            throw new RuntimeException(classname + " does not implement computeRect for short/float/double data");
        }
    }

    private void byteLoopRasters(final Raster sRaster, final WritableRaster dRaster,
            final Rectangle rect) {
        // Create child raster of source with rect's bounds.
        Raster source;
        // When the source raster already covers exactly rect, it is used as is. Otherwise a child
        // raster limited to rect, keeping the same coordinates, is read from.
        if(sRaster.getMinX() == rect.x && sRaster.getMinY() == rect.y &&
                sRaster.getWidth() == rect.width && sRaster.getHeight() == rect.height) {
            source = sRaster;
        } else {
            source = sRaster.createChild(rect.x, rect.y,
                    rect.width, rect.height,
                    rect.x, rect.y,
                    null);
        }

        int numPixels = rect.width * rect.height;
        // Example: a 4 x 2 rectangle with 3 data elements per pixel gives numPixels 8 and arrSize
        // 24.
        int arrSize = numPixels * source.getNumDataElements();
        
        int[] pix = source.getPixels(rect.x, rect.y, rect.width, rect.height, new int[arrSize]);
        
        byte[] bpix = new byte[pix.length];
        for (int i = 0; i < bpix.length; i++) {
            // The cast keeps the low 8 bits of each sample, so values above 127 become negative
            // Java bytes.
            bpix[i] = (byte) pix[i];
        }

        int[] result = destPixels.get();
        if (result == null || result.length != arrSize) {
            result = new int[arrSize];
            destPixels.set(result);
        }

        byte[] bdest = destBytes.get();
        if (bdest == null || bdest.length != arrSize) {
            bdest = new byte[arrSize];
            destBytes.set(bdest);
        }
        
        
        // The converter is given the pixel count, while both byte buffers hold arrSize entries.
        monitorConvert.convert(bpix, bdest, numPixels);
        
        for (int i = 0; i < bdest.length; i++) {
            result[i] = (int) (bdest[i]);
        }
        
        dRaster.setPixels(rect.x, rect.y, rect.width, rect.height, result);
    }

    private static ImageLayout createLayout() {
        ImageLayout layout = new ImageLayout();
        // The layout sets only the color model: sRGB, no alpha, opaque, byte transfer type.
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        ComponentColorModel cm = new ComponentColorModel(cs, false, false, Transparency.OPAQUE,
                DataBuffer.TYPE_BYTE);
        layout.setColorModel(cm);
        return layout;
    }

}
