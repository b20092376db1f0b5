/*
 * Builds a one-band mask from a byte source. A pixel becomes 0xFF when every source band equals
 * the matching entry of the target color, and 0 otherwise. The constructor unboxes the target
 * color list. createLayout picks a gray color space for sRGB sources and KColorSpace for all
 * others, keeping the source data type and size. computeRect wraps the source and destination in
 * RasterAccessors, runs byteLoop on byte data, and copies the result back when the accessor works
 * on a copy.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import onyx.framework.color.colorspace.KColorSpace;
import onyx.framework.utils.ErrorLog;

public class NotThisColorOpImage extends PointOpImage {

    /**
     * Target sample for each source band, compared against unsigned values 0 to 255; it needs one
     * entry per source band.
     */
    int [] color ;
    public NotThisColorOpImage(RenderedImage src, ArrayList<?> colors){
        super(src, createLayout(src), null, true);
        color = new int[colors.size()];
        for(int i = 0; i < colors.size(); i++) {
            // A non-Integer entry is only logged, and its slot keeps the default 0.
            if(colors.get(i) instanceof Integer)
                color[i] = ((Integer) colors.get(i)).intValue();
            else
                ErrorLog.getInstance().logDebug("Unsupported object type used, must be ArrayList<Integer>");
        }
    }

    /*
     * @see PointOpImage#computeRect(Raster[], WritableRaster, Rectangle)
     */
    @Override
    protected void computeRect(final Raster[] sources, final WritableRaster dest,
        final Rectangle destRect) {

        // Retrieve format tags.
        RasterFormatTag[] formatTags = getFormatTags();

        RasterAccessor srcAcc =
            new RasterAccessor(sources[0], mapDestRect(destRect, 0),
                    formatTags[0],
                    getSourceImage(0).getColorModel());
        RasterAccessor dstAcc =
            new RasterAccessor(dest, destRect,
                    formatTags[1],
                    getColorModel());

        // Compute the mask.
        switch(srcAcc.getDataType()) {
        // Only byte source data is handled; any other type throws a RuntimeException.
        case DataBuffer.TYPE_BYTE:
            byteLoop(srcAcc, dstAcc);
            // When the accessor works on a copy of the destination samples, the computed bytes
            // must be written back, or the raster would stay unchanged.
            if (dstAcc.isDataCopy()) {
                dstAcc.clampDataArrays();
                dstAcc.copyDataToRaster();
            }
            break;
        default:
            String classname = this.getClass().getName();
            throw new RuntimeException(classname + " does not implement computeRect for short/float/double data");
        }
    }

    private void byteLoop(final RasterAccessor srcAcc, final RasterAccessor dstAcc) {

        // get dimensions
        final int width = srcAcc.getWidth();
        final int height = srcAcc.getHeight();
        final int bands = srcAcc.getNumBands();

        // get destination band data and offsets
        byte[][] dstData = dstAcc.getByteDataArrays();
        final int[] dstBandOffsets = dstAcc.getBandOffsets();
        final int dstPixelStride = dstAcc.getPixelStride();
        final int dstScanlineStride = dstAcc.getScanlineStride();

        // get source band data and offsets
        final byte[][] srcData = srcAcc.getByteDataArrays();
        final int [] srcBandOffsets = srcAcc.getBandOffsets();
        final int srcPixelStride = srcAcc.getPixelStride();
        final int srcScanlineStride = srcAcc.getScanlineStride();

        // walk the pixels through the interleaved data of the first band array
        byte[] dstBand = dstData[0];
        // Each band is read from its own data array at its own band offset.
        byte[] srcBand = srcData[0];        
        // Source positions start at 0 because each band's offset is added when comparing.
        // Destination positions already include the offset of the first band.
        int srcLine = 0;
        int dstLine = dstBandOffsets[0];
        for (int h = 0; h < height; h++) {
            int srcPos = srcLine;
            int dstPos = dstLine;
            for (int w = 0; w < width; w++) {

                boolean valid = false;
                // Band counts 7, 6, 4 and 3 have explicit comparisons. Every other count,
                // including 1, 2 and 5, takes the generic loop, which gives the same result.
                switch(bands) {
                // The & 0xFF turns a signed byte into 0 to 255; a stored byte of -1 compares as
                // 255.
                case 7:
                    // unrolled compare for common band counts
                    if ( (srcData[0][srcPos + srcBandOffsets[0]] & 0xFF) == color[0] &&
                            (srcData[1][srcPos + srcBandOffsets[1]] & 0xFF) == color[1] &&
                            (srcData[2][srcPos + srcBandOffsets[2]] & 0xFF) == color[2] &&
                            (srcData[3][srcPos + srcBandOffsets[3]] & 0xFF) == color[3] &&
                            (srcData[4][srcPos + srcBandOffsets[4]] & 0xFF) == color[4] &&
                            (srcData[5][srcPos + srcBandOffsets[5]] & 0xFF) == color[5] &&
                            (srcData[6][srcPos + srcBandOffsets[6]] & 0xFF) == color[6] ) {
                    	valid = true;
                    }
                    break;
                case 6:
                    if ( (srcData[0][srcPos + srcBandOffsets[0]] & 0xFF) == color[0] &&
                            (srcData[1][srcPos + srcBandOffsets[1]] & 0xFF) == color[1] &&
                            (srcData[2][srcPos + srcBandOffsets[2]] & 0xFF) == color[2] &&
                            (srcData[3][srcPos + srcBandOffsets[3]] & 0xFF) == color[3] &&
                            (srcData[4][srcPos + srcBandOffsets[4]] & 0xFF) == color[4] &&
                            (srcData[5][srcPos + srcBandOffsets[5]] & 0xFF) == color[5] ) {
                    	valid = true;
                    }
                    break;
                case 4:
                    if ( (srcData[0][srcPos + srcBandOffsets[0]] & 0xFF) == color[0] &&
                            (srcData[1][srcPos + srcBandOffsets[1]] & 0xFF) == color[1] &&
                            (srcData[2][srcPos + srcBandOffsets[2]] & 0xFF) == color[2] &&
                            (srcData[3][srcPos + srcBandOffsets[3]] & 0xFF) == color[3]) {
                    	valid = true;
                    }
                    break;
                case 3:
                    if ( (srcData[0][srcPos + srcBandOffsets[0]] & 0xFF) == color[0] &&
                            (srcData[1][srcPos + srcBandOffsets[1]] & 0xFF) == color[1] &&
                            (srcData[2][srcPos + srcBandOffsets[2]] & 0xFF) == color[2] ) {
                    	valid = true;
                    }
                    break;
                default:
                    // generic compare over all bands
                    valid = true;
                    // The loop keeps running after a mismatch, but valid then stays false. With
                    // zero bands valid stays true, and every pixel becomes 0xFF.
                    for (int b = 0; b < bands; ++b) {
                        valid = valid && (srcData[b][srcPos + srcBandOffsets[b]] & 0xFF) == color[b];
                    }
                    break;
                }

                // Only the first destination band array is written, one byte per pixel.
                if (valid) {
                    dstBand[dstPos] = (byte) 0xff;
                } else {
                    dstBand[dstPos] = (byte) 0;
                }

                // increment source and destination pixel pointers
                srcPos += srcPixelStride;
                dstPos += dstPixelStride;
            }

            // increment source and destination scanline pointers
            srcLine += srcScanlineStride;
            // Line starts advance by the scanline stride, so any padding at the end of a row is
            // skipped.
            dstLine += dstScanlineStride;
        }
    }
    
    private static ImageLayout createLayout(RenderedImage src) {
        // Setup target for OpImage
        ColorSpace cs;
        ColorModel srcColorModel = src.getColorModel();
        // sRGB sources get a standard gray output; every other color space, including other RGB
        // spaces, gets KColorSpace.
        if (srcColorModel.getColorSpace().isCS_sRGB()) {
            cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        } else {
            cs = new KColorSpace();
        }
        SampleModel sampleModel = src.getSampleModel();
        ImageLayout layout = new ImageLayout();
        // The output model has no alpha, is opaque and keeps the source data type, so destination
        // and source share one data type.
        ColorModel colorModel = new ComponentColorModel(cs, false, false, Transparency.OPAQUE,
                        sampleModel.getDataType());
        layout.setColorModel(colorModel);
        // The sample model is rebuilt from the new color model at the source size, so the
        // destination band count follows the new color space and not the source.
        layout.setSampleModel(
                colorModel.createCompatibleSampleModel(sampleModel.getWidth(), sampleModel.getHeight()));
        return layout;
    }
}
