// Stand-in for Java Advanced Imaging: the built-in operations the project calls by name, computed over java.awt.image (rendered and renderable mode).
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.event.IIOReadUpdateListener;
import javax.imageio.event.IIOReadWarningListener;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.operator.ShearDir;
import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.operator.TransposeType;

final class Operations {

    private Operations() {
    }

    // ------------------------------------------------------------------ parameter lists

    private static final Map<String, ParameterListDescriptor> BUILT_IN = new LinkedHashMap<String, ParameterListDescriptor>();

    private static void define(String name, Object... namesAndDefaults) {
        String[] names = new String[namesAndDefaults.length / 2];
        Object[] defaults = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) namesAndDefaults[2 * i];
            defaults[i] = namesAndDefaults[2 * i + 1];
        }
        BUILT_IN.put(name.toLowerCase(), new ParameterListDescriptorImpl(null, names, null, defaults, null));
    }

    static {
        Interpolation nearest = new InterpolationNearest();
        define("Null");
        define("Format", "dataType", Integer.valueOf(DataBuffer.TYPE_BYTE));
        define("BandSelect", "bandIndices", null);
        define("BandMerge");
        define("BandCombine", "matrix", null);
        define("Scale", "xScale", 1f, "yScale", 1f, "xTrans", 0f, "yTrans", 0f, "interpolation", nearest);
        define("Translate", "xTrans", 0f, "yTrans", 0f, "interpolation", nearest);
        define("Rotate", "xOrigin", 0f, "yOrigin", 0f, "angle", 0f, "interpolation", nearest, "backgroundValues", null);
        define("Shear", "shear", 0f, "shearDir", ShearDir.HORIZONTAL, "xTrans", 0f, "yTrans", 0f, "interpolation", nearest,
                "backgroundValues", null);
        define("Transpose", "type", null);
        define("Crop", "x", null, "y", null, "width", null, "height", null);
        define("Border", "leftPad", 0, "rightPad", 0, "topPad", 0, "bottomPad", 0,
                "type", BorderExtender.createInstance(BorderExtender.BORDER_ZERO), "constant", null);
        define("Invert");
        define("Not");
        define("Add");
        define("Constant", "width", null, "height", null, "bandValues", null);
        define("Threshold", "low", null, "high", null, "constants", null);
        define("Binarize", "threshold", null);
        define("Lookup", "table", null);
        define("Piecewise", "breakPoints", null);
        define("Convolve", "kernel", null);
        define("GradientMagnitude", "mask1", KernelJAI.GRADIENT_MASK_SOBEL_HORIZONTAL, "mask2",
                KernelJAI.GRADIENT_MASK_SOBEL_VERTICAL);
        define("Erode", "kernel", null);
        define("Dilate", "kernel", null);
        define("Histogram", "roi", null, "xPeriod", 1, "yPeriod", 1, "numBins", new int[] { 256 }, "lowValue",
                new double[] { 0.0 }, "highValue", new double[] { 256.0 });
        define("OrderedDither", "colorMap", null, "ditherMask", null);
        define("ErrorDiffusion", "colorMap", null, "errorKernel", null);
        define("ImageRead", "Input", null, "ImageChoice", 0, "ReadMetadata", Boolean.TRUE, "ReadThumbnails", Boolean.TRUE,
                "VerifyInput", Boolean.TRUE, "Listeners", null, "Locale", null, "ReadParam", null, "Reader", null);
        define("FileLoad", "filename", null, "param", null, "checkFileLocally", Boolean.TRUE);
        define("Stream", "stream", null, "param", null);
        define("AWTImage", "awtImage", null);
        define("Renderable", "downSampler", null, "maxLowResDim", 64, "minX", 0f, "minY", 0f, "height", 1f);
    }

    /** The parameter list of an operation: the registered descriptor's, else the built-in one. */
    static ParameterListDescriptor parameters(String opName) {
        OperationDescriptor d = JAI.getDefaultInstance().getOperationRegistry().getDescriptor("rendered", opName);
        if (d != null) {
            return d.getParameterListDescriptor("rendered");
        }
        return BUILT_IN.get(opName.toLowerCase());
    }

    /** Parameter i of the block, or the operation's default when the block does not hold it. */
    private static Object param(String op, ParameterBlock pb, int i) {
        Object v = i < pb.getNumParameters() ? pb.getObjectParameter(i) : null;
        if (v == null) {
            ParameterListDescriptor pld = BUILT_IN.get(op.toLowerCase());
            Object[] d = pld == null ? null : pld.getParamDefaults();
            v = d != null && i < d.length ? d[i] : null;
        }
        return v;
    }

    private static double num(String op, ParameterBlock pb, int i) {
        Object v = param(op, pb, i);
        if (!(v instanceof Number)) {
            throw new IllegalArgumentException(op + ": parameter " + i + " must be a number");
        }
        return ((Number) v).doubleValue();
    }

    private static RenderedImage src(ParameterBlock pb, int i) {
        Object o = pb.getSource(i);
        if (!(o instanceof RenderedImage)) {
            throw new IllegalArgumentException("source " + i + " is not a RenderedImage");
        }
        return (RenderedImage) o;
    }

    // ------------------------------------------------------------------ rendered mode

    static RenderedImage createRendered(String opName, ParameterBlock pb, RenderingHints hints) {
        String op = opName.toLowerCase();
        switch (op) {
        case "null": return src(pb, 0);
        case "format": return format(src(pb, 0), (int) num(op, pb, 0), hints);
        case "bandselect": return bandSelect(src(pb, 0), (int[]) param(op, pb, 0), hints);
        case "bandmerge": return bandMerge(pb, hints);
        case "bandcombine": return bandCombine(src(pb, 0), (double[][]) param(op, pb, 0), hints);
        case "scale": {
            AffineTransform at = new AffineTransform(num(op, pb, 0), 0, 0, num(op, pb, 1), num(op, pb, 2), num(op, pb, 3));
            return affine(src(pb, 0), at, (Interpolation) param(op, pb, 4), null, hints);
        }
        case "translate": return translate(src(pb, 0), num(op, pb, 0), num(op, pb, 1), hints);
        case "rotate": {
            AffineTransform at = AffineTransform.getRotateInstance(num(op, pb, 2), num(op, pb, 0), num(op, pb, 1));
            return affine(src(pb, 0), at, (Interpolation) param(op, pb, 3), (double[]) param(op, pb, 4), hints);
        }
        case "shear": {
            double s = num(op, pb, 0);
            boolean horizontal = param(op, pb, 1) != ShearDir.VERTICAL;
            AffineTransform at = horizontal ? new AffineTransform(1, 0, s, 1, num(op, pb, 2), 0)
                    : new AffineTransform(1, s, 0, 1, 0, num(op, pb, 3));
            return affine(src(pb, 0), at, (Interpolation) param(op, pb, 4), (double[]) param(op, pb, 5), hints);
        }
        case "transpose": return transpose(src(pb, 0), (TransposeType) param(op, pb, 0), hints);
        case "crop": return crop(src(pb, 0), num(op, pb, 0), num(op, pb, 1), num(op, pb, 2), num(op, pb, 3));
        case "border": return border(src(pb, 0), (int) num(op, pb, 0), (int) num(op, pb, 1), (int) num(op, pb, 2),
                (int) num(op, pb, 3), (BorderExtender) param(op, pb, 4), hints);
        case "invert": return invert(src(pb, 0), hints);
        case "not": return not(src(pb, 0), hints);
        case "add": return add(src(pb, 0), src(pb, 1), hints);
        case "constant": return constant((float) num(op, pb, 0), (float) num(op, pb, 1), (Number[]) param(op, pb, 2), hints);
        case "threshold": return threshold(src(pb, 0), (double[]) param(op, pb, 0), (double[]) param(op, pb, 1),
                (double[]) param(op, pb, 2), hints);
        case "binarize": return binarize(src(pb, 0), num(op, pb, 0));
        case "lookup": return lookup(src(pb, 0), (LookupTableJAI) param(op, pb, 0), hints);
        case "piecewise": return piecewise(src(pb, 0), (float[][][]) param(op, pb, 0), hints);
        case "convolve": return convolve(src(pb, 0), (KernelJAI) param(op, pb, 0), hints);
        case "gradientmagnitude": return gradientMagnitude(src(pb, 0), (KernelJAI) param(op, pb, 0),
                (KernelJAI) param(op, pb, 1), hints);
        case "erode": return morphology(src(pb, 0), (KernelJAI) param(op, pb, 0), false, hints);
        case "dilate": return morphology(src(pb, 0), (KernelJAI) param(op, pb, 0), true, hints);
        case "histogram": return histogram(src(pb, 0), (int) num(op, pb, 1), (int) num(op, pb, 2), (int[]) param(op, pb, 3),
                (double[]) param(op, pb, 4), (double[]) param(op, pb, 5));
        case "ordereddither": return orderedDither(src(pb, 0), (ColorCube) param(op, pb, 0), (KernelJAI[]) param(op, pb, 1),
                hints);
        case "errordiffusion": return errorDiffusion(src(pb, 0), (LookupTableJAI) param(op, pb, 0),
                (KernelJAI) param(op, pb, 1), hints);
        case "imageread": return imageRead(pb);
        case "fileload": return fileLoad((String) param(op, pb, 0));
        case "stream": return stream((InputStream) param(op, pb, 0));
        case "awtimage": return awtImage((Image) param(op, pb, 0));
        default:
            throw new IllegalArgumentException("no operation named " + opName);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static ImageLayout layout(RenderingHints hints) {
        Object l = hints == null ? null : hints.get(JAI.KEY_IMAGE_LAYOUT);
        return l instanceof ImageLayout ? (ImageLayout) l : null;
    }

    private static Rectangle bounds(RenderedImage im) {
        return new Rectangle(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight());
    }

    private static WritableRaster newRaster(int dataType, int bands, Rectangle r) {
        return ImageUtilities.createRaster(null, dataType, bands, r);
    }

    private static WritableRaster newRasterLike(RenderedImage like, int bands, Rectangle r) {
        return ImageUtilities.createRaster(like.getSampleModel(), like.getSampleModel().getDataType(), bands, r);
    }

    /**
     * The finished image: the layout hint's sample model (when it has as many bands) and colour
     * model (when it has as many components) are applied; else the given colour model if it fits.
     */
    private static PlanarImage result(WritableRaster r, ColorModel cm, RenderingHints hints) {
        ImageLayout l = layout(hints);
        SampleModel sm = l == null ? null : l.getSampleModel(null);
        if (sm != null && sm.getNumBands() == r.getNumBands()
                && (sm.getDataType() != r.getSampleModel().getDataType() || sm.getClass() != r.getSampleModel().getClass())) {
            WritableRaster n = Raster.createWritableRaster(sm.createCompatibleSampleModel(r.getWidth(), r.getHeight()),
                    new Point(r.getMinX(), r.getMinY()));
            n.setRect(r);
            r = n;
        }
        ColorModel lcm = l == null ? null : l.getColorModel(null);
        if (lcm != null && lcm.getNumComponents() == r.getNumBands()) {
            cm = lcm;
        } else if (lcm instanceof IndexColorModel && r.getNumBands() == 1) {
            cm = lcm;
        } else if (cm == null || !cm.isCompatibleRaster(r)) {
            cm = ImageUtilities.createColorModel(r.getSampleModel());
        }
        return new RasterImage(r, cm);
    }

    private static Raster data(RenderedImage im) {
        return ImageUtilities.wholeData(im);
    }

    // ------------------------------------------------------------------ point and band operations

    private static PlanarImage format(RenderedImage s, int dataType, RenderingHints hints) {
        Raster in = data(s);
        SampleModel like = s.getSampleModel() instanceof java.awt.image.ComponentSampleModel ? s.getSampleModel() : null;
        WritableRaster out = ImageUtilities.createRaster(like, dataType, in.getNumBands(), in.getBounds());
        double[] px = null;
        for (int y = in.getMinY(); y < in.getMinY() + in.getHeight(); y++) {
            px = in.getPixels(in.getMinX(), y, in.getWidth(), 1, px);
            for (int i = 0; i < px.length; i++) {
                px[i] = ImageUtilities.clamp(dataType == DataBuffer.TYPE_FLOAT || dataType == DataBuffer.TYPE_DOUBLE
                        ? px[i] : Math.rint(px[i]), dataType);
            }
            out.setPixels(in.getMinX(), y, in.getWidth(), 1, px);
        }
        ColorModel cm = s.getColorModel();
        return result(out, cm != null && cm.isCompatibleRaster(out) ? cm : null, hints);
    }

    private static PlanarImage bandSelect(RenderedImage s, int[] bands, RenderingHints hints) {
        Raster in = data(s);
        Raster sel = in.createChild(in.getMinX(), in.getMinY(), in.getWidth(), in.getHeight(), in.getMinX(), in.getMinY(),
                bands);
        WritableRaster out = newRasterLike(s, bands.length, in.getBounds());
        out.setRect(sel);
        return result(out, null, hints);
    }

    private static PlanarImage bandMerge(ParameterBlock pb, RenderingHints hints) {
        int n = pb.getNumSources();
        Rectangle r = null;
        int bands = 0;
        int type = DataBuffer.TYPE_BYTE;
        for (int i = 0; i < n; i++) {
            RenderedImage s = src(pb, i);
            r = r == null ? bounds(s) : r.intersection(bounds(s));
            bands += s.getSampleModel().getNumBands();
            type = Math.max(type, s.getSampleModel().getDataType());
        }
        WritableRaster out = newRaster(type, bands, r);
        int b0 = 0;
        for (int i = 0; i < n; i++) {
            Raster in = src(pb, i).getData(r);
            int nb = in.getNumBands();
            for (int b = 0; b < nb; b++) {
                double[] samples = in.getSamples(r.x, r.y, r.width, r.height, b, (double[]) null);
                out.setSamples(r.x, r.y, r.width, r.height, b0 + b, samples);
            }
            b0 += nb;
        }
        return result(out, null, hints);
    }

    private static PlanarImage bandCombine(RenderedImage s, double[][] matrix, RenderingHints hints) {
        Raster in = data(s);
        int nb = in.getNumBands();
        int type = s.getSampleModel().getDataType();
        WritableRaster out = newRaster(type, matrix.length, in.getBounds());
        double[] px = new double[nb];
        double[] q = new double[matrix.length];
        for (int y = in.getMinY(); y < in.getMinY() + in.getHeight(); y++) {
            for (int x = in.getMinX(); x < in.getMinX() + in.getWidth(); x++) {
                in.getPixel(x, y, px);
                for (int r = 0; r < matrix.length; r++) {
                    double v = matrix[r].length > nb ? matrix[r][nb] : 0;
                    for (int b = 0; b < nb && b < matrix[r].length; b++) {
                        v += matrix[r][b] * px[b];
                    }
                    q[r] = ImageUtilities.clamp(type == DataBuffer.TYPE_FLOAT || type == DataBuffer.TYPE_DOUBLE ? v : Math.rint(v), type);
                }
                out.setPixel(x, y, q);
            }
        }
        return result(out, null, hints);
    }

    /** Applies a function to every sample (band, value) of the image, keeping its layout. */
    private interface SampleFunction {
        double apply(int band, double v);
    }

    private static PlanarImage pointOp(RenderedImage s, SampleFunction f, RenderingHints hints) {
        Raster in = data(s);
        int type = s.getSampleModel().getDataType();
        int nb = in.getNumBands();
        WritableRaster out = newRasterLike(s, nb, in.getBounds());
        double[] px = null;
        for (int y = in.getMinY(); y < in.getMinY() + in.getHeight(); y++) {
            px = in.getPixels(in.getMinX(), y, in.getWidth(), 1, px);
            for (int i = 0; i < px.length; i++) {
                double v = f.apply(i % nb, px[i]);
                px[i] = ImageUtilities.clamp(type == DataBuffer.TYPE_FLOAT || type == DataBuffer.TYPE_DOUBLE ? v : Math.rint(v), type);
            }
            out.setPixels(in.getMinX(), y, in.getWidth(), 1, px);
        }
        return result(out, s.getColorModel(), hints);
    }

    private static PlanarImage invert(RenderedImage s, RenderingHints hints) {
        final int type = s.getSampleModel().getDataType();
        final boolean packed = s.getSampleModel() instanceof MultiPixelPackedSampleModel;
        final double max = packed ? (1 << s.getSampleModel().getSampleSize(0)) - 1 : ImageUtilities.maxValue(type);
        final boolean signed = type == DataBuffer.TYPE_SHORT || type == DataBuffer.TYPE_INT
                || type == DataBuffer.TYPE_FLOAT || type == DataBuffer.TYPE_DOUBLE;
        return pointOp(s, new SampleFunction() {
            public double apply(int band, double v) {
                return signed ? -v : max - v;
            }
        }, hints);
    }

    private static PlanarImage not(RenderedImage s, RenderingHints hints) {
        final int type = s.getSampleModel().getDataType();
        final boolean packed = s.getSampleModel() instanceof MultiPixelPackedSampleModel;
        final long mask = packed ? (1L << s.getSampleModel().getSampleSize(0)) - 1
                : type == DataBuffer.TYPE_BYTE ? 0xff : type == DataBuffer.TYPE_USHORT ? 0xffff : -1L;
        if (type == DataBuffer.TYPE_FLOAT || type == DataBuffer.TYPE_DOUBLE) {
            throw new IllegalArgumentException("Not: integral data only");
        }
        return pointOp(s, new SampleFunction() {
            public double apply(int band, double v) {
                long r = ~((long) v) & mask;
                return type == DataBuffer.TYPE_SHORT ? (short) r : type == DataBuffer.TYPE_INT ? (int) r : r;
            }
        }, hints);
    }

    private static PlanarImage add(RenderedImage s0, RenderedImage s1, RenderingHints hints) {
        Rectangle r = bounds(s0).intersection(bounds(s1));
        int nb = Math.min(s0.getSampleModel().getNumBands(), s1.getSampleModel().getNumBands());
        int type = Math.max(s0.getSampleModel().getDataType(), s1.getSampleModel().getDataType());
        Raster a = s0.getData(r), b = s1.getData(r);
        WritableRaster out = newRaster(type, nb, r);
        for (int band = 0; band < nb; band++) {
            double[] va = a.getSamples(r.x, r.y, r.width, r.height, band, (double[]) null);
            double[] vb = b.getSamples(r.x, r.y, r.width, r.height, band, (double[]) null);
            for (int i = 0; i < va.length; i++) {
                va[i] = ImageUtilities.clamp(va[i] + vb[i], type);
            }
            out.setSamples(r.x, r.y, r.width, r.height, band, va);
        }
        return result(out, null, hints);
    }

    private static PlanarImage constant(float width, float height, Number[] values, RenderingHints hints) {
        int type = values instanceof Byte[] ? DataBuffer.TYPE_BYTE : values instanceof Short[] ? DataBuffer.TYPE_SHORT
                : values instanceof Integer[] ? DataBuffer.TYPE_INT : values instanceof Float[] ? DataBuffer.TYPE_FLOAT
                : DataBuffer.TYPE_DOUBLE;
        Rectangle r = new Rectangle(0, 0, Math.max(1, Math.round(width)), Math.max(1, Math.round(height)));
        ImageLayout l = layout(hints);
        if (l != null) {
            r.x = l.getMinX(null);
            r.y = l.getMinY(null);
        }
        WritableRaster out = newRaster(type, values.length, r);
        for (int b = 0; b < values.length; b++) {
            double v = type == DataBuffer.TYPE_BYTE ? values[b].intValue() & 0xff : values[b].doubleValue();
            double[] row = new double[r.width];
            java.util.Arrays.fill(row, v);
            for (int y = r.y; y < r.y + r.height; y++) {
                out.setSamples(r.x, y, r.width, 1, b, row);
            }
        }
        return result(out, null, hints);
    }

    private static double bandValue(double[] a, int b) {
        return a[Math.min(b, a.length - 1)];
    }

    private static PlanarImage threshold(RenderedImage s, final double[] low, final double[] high, final double[] constants,
            RenderingHints hints) {
        return pointOp(s, new SampleFunction() {
            public double apply(int band, double v) {
                return v >= bandValue(low, band) && v <= bandValue(high, band) ? bandValue(constants, band) : v;
            }
        }, hints);
    }

    private static PlanarImage binarize(RenderedImage s, double threshold) {
        Raster in = data(s);
        Rectangle r = in.getBounds();
        MultiPixelPackedSampleModel sm = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, r.width, r.height, 1);
        WritableRaster out = Raster.createWritableRaster(sm, new Point(r.x, r.y));
        double[] row = null;
        int[] bits = new int[r.width];
        for (int y = r.y; y < r.y + r.height; y++) {
            row = in.getSamples(r.x, y, r.width, 1, 0, row);
            for (int i = 0; i < r.width; i++) {
                bits[i] = row[i] >= threshold ? 1 : 0;
            }
            out.setSamples(r.x, y, r.width, 1, 0, bits);
        }
        return new RasterImage(out, ImageUtilities.createColorModel(sm));
    }

    private static PlanarImage lookup(RenderedImage s, LookupTableJAI table, RenderingHints hints) {
        Raster in = data(s);
        int nbIn = in.getNumBands();
        int nbOut = nbIn == 1 ? table.getNumBands() : nbIn;
        WritableRaster out = newRaster(DataBuffer.TYPE_BYTE, nbOut, in.getBounds());
        int[] px = new int[nbIn];
        int[] q = new int[nbOut];
        for (int y = in.getMinY(); y < in.getMinY() + in.getHeight(); y++) {
            for (int x = in.getMinX(); x < in.getMinX() + in.getWidth(); x++) {
                in.getPixel(x, y, px);
                for (int b = 0; b < nbOut; b++) {
                    q[b] = table.lookup(b, px[nbIn == 1 ? 0 : b]);
                }
                out.setPixel(x, y, q);
            }
        }
        return result(out, nbOut == nbIn ? s.getColorModel() : null, hints);
    }

    private static PlanarImage piecewise(RenderedImage s, final float[][][] breakPoints, RenderingHints hints) {
        return pointOp(s, new SampleFunction() {
            public double apply(int band, double v) {
                float[][] bp = breakPoints[Math.min(band, breakPoints.length - 1)];
                float[] xs = bp[0], ys = bp[1];
                if (v <= xs[0]) return ys[0];
                for (int i = 1; i < xs.length; i++) {
                    if (v <= xs[i]) {
                        double t = xs[i] == xs[i - 1] ? 1 : (v - xs[i - 1]) / (xs[i] - xs[i - 1]);
                        return ys[i - 1] + t * (ys[i] - ys[i - 1]);
                    }
                }
                return ys[ys.length - 1];
            }
        }, hints);
    }

    // ------------------------------------------------------------------ area operations

    /** Correlates one band with the kernel (kernel origin on the pixel); outside pixels repeat the edge. */
    private static double[] correlate(Raster in, int band, KernelJAI k) {
        int w = in.getWidth(), h = in.getHeight();
        double[] src = in.getSamples(in.getMinX(), in.getMinY(), w, h, band, (double[]) null);
        double[] dst = new double[src.length];
        int kw = k.getWidth(), kh = k.getHeight(), xo = k.getXOrigin(), yo = k.getYOrigin();
        float[] kd = k.getKernelData();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double sum = 0;
                for (int j = 0; j < kh; j++) {
                    int yy = Math.min(h - 1, Math.max(0, y + j - yo));
                    for (int i = 0; i < kw; i++) {
                        float kv = kd[j * kw + i];
                        if (kv != 0) {
                            int xx = Math.min(w - 1, Math.max(0, x + i - xo));
                            sum += kv * src[yy * w + xx];
                        }
                    }
                }
                dst[y * w + x] = sum;
            }
        }
        return dst;
    }

    private static PlanarImage convolve(RenderedImage s, KernelJAI k, RenderingHints hints) {
        Raster in = data(s);
        int type = s.getSampleModel().getDataType();
        WritableRaster out = newRasterLike(s, in.getNumBands(), in.getBounds());
        for (int b = 0; b < in.getNumBands(); b++) {
            double[] v = correlate(in, b, k);
            for (int i = 0; i < v.length; i++) v[i] = ImageUtilities.clamp(Math.rint(v[i]), type);
            out.setSamples(in.getMinX(), in.getMinY(), in.getWidth(), in.getHeight(), b, v);
        }
        return result(out, s.getColorModel(), hints);
    }

    private static PlanarImage gradientMagnitude(RenderedImage s, KernelJAI k1, KernelJAI k2, RenderingHints hints) {
        Raster in = data(s);
        int type = s.getSampleModel().getDataType();
        WritableRaster out = newRasterLike(s, in.getNumBands(), in.getBounds());
        for (int b = 0; b < in.getNumBands(); b++) {
            double[] g1 = correlate(in, b, k1);
            double[] g2 = correlate(in, b, k2);
            for (int i = 0; i < g1.length; i++) g1[i] = ImageUtilities.clamp(Math.rint(Math.sqrt(g1[i] * g1[i] + g2[i] * g2[i])), type);
            out.setSamples(in.getMinX(), in.getMinY(), in.getWidth(), in.getHeight(), b, g1);
        }
        return result(out, s.getColorModel(), hints);
    }

    /** Grey-level erosion (minimum of source minus kernel) or dilation (maximum of source plus kernel) over the kernel's non-zero cells. */
    private static PlanarImage morphology(RenderedImage s, KernelJAI k, boolean dilate, RenderingHints hints) {
        Raster in = data(s);
        int type = s.getSampleModel().getDataType();
        int w = in.getWidth(), h = in.getHeight();
        int kw = k.getWidth(), kh = k.getHeight(), xo = k.getXOrigin(), yo = k.getYOrigin();
        float[] kd = k.getKernelData();
        boolean flat = true;
        for (float f : kd) {
            if (f != 0 && f != 1) flat = false;
        }
        WritableRaster out = newRasterLike(s, in.getNumBands(), in.getBounds());
        for (int b = 0; b < in.getNumBands(); b++) {
            double[] src = in.getSamples(in.getMinX(), in.getMinY(), w, h, b, (double[]) null);
            double[] dst = new double[src.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    double best = dilate ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
                    for (int j = 0; j < kh; j++) {
                        int yy = y + j - yo;
                        if (yy < 0 || yy >= h) continue;
                        for (int i = 0; i < kw; i++) {
                            float kv = kd[j * kw + i];
                            int xx = x + i - xo;
                            if (kv == 0 || xx < 0 || xx >= w) continue;
                            double off = flat ? 0 : kv;
                            double v = dilate ? src[yy * w + xx] + off : src[yy * w + xx] - off;
                            best = dilate ? Math.max(best, v) : Math.min(best, v);
                        }
                    }
                    dst[y * w + x] = ImageUtilities.clamp(Double.isInfinite(best) ? src[y * w + x] : best, type);
                }
            }
            out.setSamples(in.getMinX(), in.getMinY(), w, h, b, dst);
        }
        return result(out, s.getColorModel(), hints);
    }

    private static PlanarImage histogram(RenderedImage s, int xPeriod, int yPeriod, int[] numBins, double[] low,
            double[] high) {
        int nb = s.getSampleModel().getNumBands();
        int[] bins = new int[nb];
        double[] lo = new double[nb], hi = new double[nb];
        for (int b = 0; b < nb; b++) {
            bins[b] = numBins[Math.min(b, numBins.length - 1)];
            lo[b] = bandValue(low, b);
            hi[b] = bandValue(high, b);
        }
        Histogram hist = new Histogram(bins, lo, hi);
        hist.countPixels(data(s), 0, 0, Math.max(1, xPeriod), Math.max(1, yPeriod));
        PlanarImage out = new RenderedImageAdapter(s);
        out.setProperty("histogram", hist);
        return out;
    }

    // ------------------------------------------------------------------ geometric operations

    private static PlanarImage translate(RenderedImage s, double dx, double dy, RenderingHints hints) {
        Raster in = data(s);
        int x = (int) Math.round(dx), y = (int) Math.round(dy);
        WritableRaster out = newRasterLike(s, in.getNumBands(),
                new Rectangle(in.getMinX() + x, in.getMinY() + y, in.getWidth(), in.getHeight()));
        out.setRect(x, y, in);
        return result(out, s.getColorModel(), hints);
    }

    static PlanarImage affine(RenderedImage s, AffineTransform at, Interpolation interp, double[] background) {
        return affine(s, at, interp, background, null);
    }

    /** Maps the image through the transform; the result covers the transformed bounds, with the background where no source pixel falls. */
    static PlanarImage affine(RenderedImage s, AffineTransform at, Interpolation interp, double[] background,
            RenderingHints hints) {
        Rectangle sb = bounds(s);
        Rectangle2D db2 = at.createTransformedShape(sb).getBounds2D();
        Rectangle db = new Rectangle((int) Math.floor(db2.getMinX() + 0.5), (int) Math.floor(db2.getMinY() + 0.5),
                Math.max(1, (int) Math.round(db2.getWidth())), Math.max(1, (int) Math.round(db2.getHeight())));
        Raster in = data(s);
        int nb = in.getNumBands();
        WritableRaster out = newRasterLike(s, nb, db);
        if (background != null && background.length > 0) {
            double[] row = new double[db.width];
            for (int b = 0; b < nb; b++) {
                java.util.Arrays.fill(row, bandValue(background, b));
                for (int y = db.y; y < db.y + db.height; y++) {
                    out.setSamples(db.x, y, db.width, 1, b, row);
                }
            }
        }
        int type = interp == null ? AffineTransformOp.TYPE_NEAREST_NEIGHBOR : interp.getAffineTransformOpType();
        AffineTransform t = AffineTransform.getTranslateInstance(-db.x, -db.y);
        t.concatenate(at);
        t.translate(sb.x, sb.y);
        Raster src0 = in.createTranslatedChild(0, 0);
        WritableRaster dst0 = out.createWritableTranslatedChild(0, 0);
        boolean done = false;
        if (!(s.getSampleModel() instanceof MultiPixelPackedSampleModel)) {
            try {
                new AffineTransformOp(t, type).filter(src0, dst0);
                done = true;
            } catch (RuntimeException e) {
                done = false;
            }
        }
        if (!done) {
            nearestAffine(src0, dst0, t);
        }
        return result(out, s.getColorModel(), hints);
    }

    /** Nearest-neighbour mapping, for rasters AffineTransformOp does not take. */
    private static void nearestAffine(Raster src, WritableRaster dst, AffineTransform t) {
        AffineTransform inv;
        try {
            inv = t.createInverse();
        } catch (java.awt.geom.NoninvertibleTransformException e) {
            throw new IllegalArgumentException("transform cannot be inverted", e);
        }
        int[] px = new int[src.getNumBands()];
        Point2D.Double p = new Point2D.Double();
        for (int y = 0; y < dst.getHeight(); y++) {
            for (int x = 0; x < dst.getWidth(); x++) {
                p.setLocation(x + 0.5, y + 0.5);
                inv.transform(p, p);
                int sx = (int) Math.floor(p.x), sy = (int) Math.floor(p.y);
                if (sx >= 0 && sy >= 0 && sx < src.getWidth() && sy < src.getHeight()) {
                    dst.setPixel(x, y, src.getPixel(sx, sy, px));
                }
            }
        }
    }

    /** Transposes the image; the result keeps the source's origin. */
    private static PlanarImage transpose(RenderedImage s, TransposeType type, RenderingHints hints) {
        Raster in = data(s).createTranslatedChild(0, 0);
        int w = in.getWidth(), h = in.getHeight();
        int v = type == null ? TransposeDescriptor.FLIP_VERTICAL.getValue() : type.getValue();
        boolean swap = v == TransposeDescriptor.FLIP_DIAGONAL.getValue() || v == TransposeDescriptor.FLIP_ANTIDIAGONAL.getValue()
                || v == TransposeDescriptor.ROTATE_90.getValue() || v == TransposeDescriptor.ROTATE_270.getValue();
        int dw = swap ? h : w, dh = swap ? w : h;
        WritableRaster out = newRasterLike(s, in.getNumBands(), new Rectangle(0, 0, dw, dh));
        // the map of pixel squares; nearest-neighbour sampling of it moves whole pixels exactly
        AffineTransform t;
        if (v == TransposeDescriptor.FLIP_VERTICAL.getValue()) t = new AffineTransform(1, 0, 0, -1, 0, h);
        else if (v == TransposeDescriptor.FLIP_HORIZONTAL.getValue()) t = new AffineTransform(-1, 0, 0, 1, w, 0);
        else if (v == TransposeDescriptor.FLIP_DIAGONAL.getValue()) t = new AffineTransform(0, 1, 1, 0, 0, 0);
        else if (v == TransposeDescriptor.FLIP_ANTIDIAGONAL.getValue()) t = new AffineTransform(0, -1, -1, 0, h, w);
        else if (v == TransposeDescriptor.ROTATE_90.getValue()) t = new AffineTransform(0, 1, -1, 0, h, 0);
        else if (v == TransposeDescriptor.ROTATE_180.getValue()) t = new AffineTransform(-1, 0, 0, -1, w, h);
        else t = new AffineTransform(0, -1, 1, 0, 0, w);
        boolean done = false;
        if (!(s.getSampleModel() instanceof MultiPixelPackedSampleModel)) {
            try {
                new AffineTransformOp(t, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(in, out);
                done = true;
            } catch (RuntimeException e) {
                done = false;
            }
        }
        if (!done) {
            nearestAffine(in, out, t);
        }
        return result(out.createWritableTranslatedChild(s.getMinX(), s.getMinY()), s.getColorModel(), hints);
    }

    private static PlanarImage crop(RenderedImage s, double x, double y, double w, double h) {
        Rectangle r = new Rectangle((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x + w) - (int) Math.floor(x),
                (int) Math.ceil(y + h) - (int) Math.floor(y)).intersection(bounds(s));
        if (r.isEmpty()) {
            throw new IllegalArgumentException("Crop: the rectangle lies outside the image");
        }
        WritableRaster out = newRasterLike(s, s.getSampleModel().getNumBands(), r);
        out.setRect(s.getData(r));
        return new RasterImage(out, s.getColorModel() != null && s.getColorModel().isCompatibleRaster(out)
                ? s.getColorModel() : ImageUtilities.createColorModel(out.getSampleModel()));
    }

    private static PlanarImage border(RenderedImage s, int left, int right, int top, int bottom, BorderExtender ext,
            RenderingHints hints) {
        Rectangle sb = bounds(s);
        Rectangle db = new Rectangle(sb.x - left, sb.y - top, sb.width + left + right, sb.height + top + bottom);
        WritableRaster out = newRasterLike(s, s.getSampleModel().getNumBands(), db);
        out.setRect(data(s));
        (ext == null ? BorderExtender.createInstance(BorderExtender.BORDER_ZERO) : ext).extend(out,
                PlanarImage.wrapRenderedImage(s));
        return result(out, s.getColorModel(), hints);
    }

    // ------------------------------------------------------------------ halftoning

    /** The image as a palette index per pixel, through the colour cube and the dither mask. */
    private static PlanarImage orderedDither(RenderedImage s, ColorCube cube, KernelJAI[] mask, RenderingHints hints) {
        Raster in = data(s);
        int nb = in.getNumBands();
        int[] dims = cube.getDimension();
        int[] mult = new int[nb];
        int m = 1;
        for (int b = 0; b < nb; b++) {
            mult[b] = m;
            m *= Math.max(1, dims[Math.min(b, dims.length - 1)]);
        }
        WritableRaster out = newRaster(DataBuffer.TYPE_BYTE, 1, in.getBounds());
        int[] px = new int[nb];
        for (int y = in.getMinY(); y < in.getMinY() + in.getHeight(); y++) {
            for (int x = in.getMinX(); x < in.getMinX() + in.getWidth(); x++) {
                in.getPixel(x, y, px);
                int index = 0;
                for (int b = 0; b < nb; b++) {
                    int levels = Math.max(1, dims[Math.min(b, dims.length - 1)]);
                    double scaled = (px[b] & 0xff) * (levels - 1) / 255.0;
                    int base = (int) Math.floor(scaled);
                    KernelJAI k = mask[Math.min(b, mask.length - 1)];
                    float threshold = k.getElement(Math.floorMod(x, k.getWidth()), Math.floorMod(y, k.getHeight()));
                    int level = base + (scaled - base > threshold && base < levels - 1 ? 1 : 0);
                    index += level * mult[b];
                }
                out.setSample(x, y, 0, index);
            }
        }
        return result(out, null, hints);
    }

    /** The image as a palette index per pixel, the quantisation error spread by the kernel (cells right of and below the origin). */
    private static PlanarImage errorDiffusion(RenderedImage s, LookupTableJAI table, KernelJAI kernel, RenderingHints hints) {
        Raster in = data(s);
        int w = in.getWidth(), h = in.getHeight();
        double[] v = in.getSamples(in.getMinX(), in.getMinY(), w, h, 0, (double[]) null);
        byte[] entries = table.getByteData()[0];
        int offset = table.getOffset(0);
        WritableRaster out = newRaster(DataBuffer.TYPE_BYTE, 1, in.getBounds());
        int kw = kernel.getWidth(), kh = kernel.getHeight(), xo = kernel.getXOrigin(), yo = kernel.getYOrigin();
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double value = v[y * w + x];
                int best = 0;
                double bestDist = Double.MAX_VALUE;
                for (int i = 0; i < entries.length; i++) {
                    double d = Math.abs((entries[i] & 0xff) - value);
                    if (d < bestDist) {
                        bestDist = d;
                        best = i;
                    }
                }
                row[x] = best + offset;
                double err = value - (entries[best] & 0xff);
                for (int j = yo; j < kh; j++) {
                    int yy = y + j - yo;
                    if (yy >= h) break;
                    for (int i = 0; i < kw; i++) {
                        if (j == yo && i <= xo) continue;
                        int xx = x + i - xo;
                        if (xx < 0 || xx >= w) continue;
                        v[yy * w + xx] += err * kernel.getElement(i, j);
                    }
                }
            }
            out.setSamples(in.getMinX(), in.getMinY() + y, w, 1, 0, row);
        }
        return result(out, null, hints);
    }

    // ------------------------------------------------------------------ reading

    private static PlanarImage imageRead(ParameterBlock pb) {
        String op = "ImageRead";
        Object input = param(op, pb, 0);
        int choice = (int) num(op, pb, 1);
        Object listeners = param(op, pb, 5);
        ImageReadParam readParam = (ImageReadParam) param(op, pb, 7);
        ImageReader reader = (ImageReader) param(op, pb, 8);
        try {
            Object in = input;
            if (input instanceof File || input instanceof String || input instanceof InputStream) {
                in = ImageIO.createImageInputStream(input instanceof String ? new File((String) input) : input);
            }
            if (reader == null) {
                Iterator<ImageReader> it = ImageIO.getImageReaders(in);
                if (!it.hasNext()) {
                    throw new IllegalArgumentException("ImageRead: no reader for the input");
                }
                reader = it.next();
            }
            if (in instanceof ImageInputStream) {
                ((ImageInputStream) in).seek(0);
            }
            reader.setInput(in, false, false);
            if (listeners instanceof EventListener[]) {
                for (EventListener l : (EventListener[]) listeners) {
                    if (l instanceof IIOReadProgressListener) reader.addIIOReadProgressListener((IIOReadProgressListener) l);
                    if (l instanceof IIOReadUpdateListener) reader.addIIOReadUpdateListener((IIOReadUpdateListener) l);
                    if (l instanceof IIOReadWarningListener) reader.addIIOReadWarningListener((IIOReadWarningListener) l);
                }
            }
            Locale locale = (Locale) param(op, pb, 6);
            if (locale != null) {
                reader.setLocale(locale);
            }
            BufferedImage bi = pluginColorSpace(reader.read(choice, readParam));
            PlanarImage out = new RenderedImageAdapter(bi);
            out.setProperty("JAI.ImageReader", reader);
            out.setProperty("JAI.ImageReadParam", readParam);
            if (Boolean.TRUE.equals(param(op, pb, 2))) {
                IIOMetadata im = reader.getImageMetadata(choice);
                if (im != null) {
                    out.setProperty("JAI.ImageMetadata", tiffMetadata(im));
                }
                IIOMetadata sm = reader.getStreamMetadata();
                if (sm != null) {
                    out.setProperty("JAI.StreamMetadata", sm);
                }
            }
            return out;
        } catch (IOException e) {
            throw new IllegalArgumentException("ImageRead: " + e.getMessage(), e);
        }
    }

    /**
     * The image with a CMYK or unnamed ("bogus") colour space of a TIFF reader given the Image
     * I/O plug-in's class of that colour space (same conversions); other images as they are.
     */
    private static BufferedImage pluginColorSpace(BufferedImage bi) {
        ColorModel cm = bi.getColorModel();
        if (!(cm instanceof java.awt.image.ComponentColorModel)) {
            return bi;
        }
        java.awt.color.ColorSpace cs = cm.getColorSpace();
        String name = cs.getClass().getSimpleName();
        java.awt.color.ColorSpace replacement;
        if (name.equals("SimpleCMYKColorSpace") && !(cs instanceof com.sun.media.imageioimpl.common.SimpleCMYKColorSpace)) {
            replacement = com.sun.media.imageioimpl.common.SimpleCMYKColorSpace.getInstance();
        } else if (name.equals("BogusColorSpace") && !(cs instanceof com.sun.media.imageioimpl.common.BogusColorSpace)) {
            replacement = new com.sun.media.imageioimpl.common.BogusColorSpace(cs.getNumComponents());
        } else {
            return bi;
        }
        ColorModel ncm = new java.awt.image.ComponentColorModel(replacement, cm.getComponentSize(), cm.hasAlpha(),
                cm.isAlphaPremultiplied(), cm.getTransparency(), cm.getTransferType());
        java.util.Hashtable<String, Object> props = new java.util.Hashtable<String, Object>();
        String[] names = bi.getPropertyNames();
        if (names != null) {
            for (String n : names) {
                props.put(n, bi.getProperty(n));
            }
        }
        return new BufferedImage(ncm, bi.getRaster(), cm.isAlphaPremultiplied(), props);
    }

    /**
     * TIFF image metadata from any TIFF reader as the TIFF plug-in's own class (its native tree
     * copied in); other metadata as it is.
     */
    private static IIOMetadata tiffMetadata(IIOMetadata im) {
        if (im instanceof com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata
                || !"TIFFImageMetadata".equals(im.getClass().getSimpleName())) {
            return im;
        }
        try {
            com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata t = new com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata();
            String name = t.getNativeMetadataFormatName();
            org.w3c.dom.Node tree = im.getAsTree(im.getNativeMetadataFormatName());
            IIOMetadataNode root = new IIOMetadataNode(name);
            for (org.w3c.dom.Node c = tree.getFirstChild(); c != null; c = c.getNextSibling()) {
                root.appendChild(copyNode(c));
            }
            t.mergeTree(name, root);
            return t;
        } catch (Exception e) {
            return im;
        }
    }

    /** A deep copy of a metadata node, with its attributes; the tag set named is the TIFF plug-in's baseline set. */
    private static IIOMetadataNode copyNode(org.w3c.dom.Node n) {
        IIOMetadataNode copy = new IIOMetadataNode(n.getNodeName());
        org.w3c.dom.NamedNodeMap attrs = n.getAttributes();
        for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
            org.w3c.dom.Node a = attrs.item(i);
            String v = a.getNodeValue();
            if (a.getNodeName().equals("tagSets")) {
                v = com.github.jaiimageio.plugins.tiff.BaselineTIFFTagSet.class.getName();
            }
            copy.setAttribute(a.getNodeName(), v);
        }
        if (n instanceof IIOMetadataNode) {
            copy.setUserObject(((IIOMetadataNode) n).getUserObject());
        }
        for (org.w3c.dom.Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            copy.appendChild(copyNode(c));
        }
        return copy;
    }

    private static PlanarImage fileLoad(String filename) {
        try {
            BufferedImage bi = ImageIO.read(new File(filename));
            if (bi == null) {
                throw new IllegalArgumentException("FileLoad: no reader for " + filename);
            }
            return new RenderedImageAdapter(bi);
        } catch (IOException e) {
            throw new IllegalArgumentException("FileLoad: " + e.getMessage(), e);
        }
    }

    private static PlanarImage stream(InputStream stream) {
        try {
            BufferedImage bi = ImageIO.read(stream);
            if (bi == null) {
                throw new IllegalArgumentException("Stream: no reader for the stream");
            }
            return new RenderedImageAdapter(bi);
        } catch (IOException e) {
            throw new IllegalArgumentException("Stream: " + e.getMessage(), e);
        }
    }

    private static PlanarImage awtImage(Image image) {
        javax.swing.ImageIcon loaded = new javax.swing.ImageIcon(image);
        int w = Math.max(1, loaded.getIconWidth()), h = Math.max(1, loaded.getIconHeight());
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(loaded.getImage(), 0, 0, null);
        g.dispose();
        return new RenderedImageAdapter(bi);
    }

    // ------------------------------------------------------------------ renderable mode

    private static Rectangle2D bounds2D(RenderableImage r) {
        return new Rectangle2D.Float(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight());
    }

    /** For geometric renderable operations: the map from the source's renderable space to the result's. */
    private static AffineTransform renderableTransform(String op, ParameterBlock pb) {
        switch (op) {
        case "scale":
            return new AffineTransform(num(op, pb, 0), 0, 0, num(op, pb, 1), num(op, pb, 2), num(op, pb, 3));
        case "translate":
            return AffineTransform.getTranslateInstance(num(op, pb, 0), num(op, pb, 1));
        case "rotate":
            return AffineTransform.getRotateInstance(num(op, pb, 2), num(op, pb, 0), num(op, pb, 1));
        case "transpose": {
            Rectangle2D b = bounds2D(JAI.renderableSource(pb, 0));
            int v = ((TransposeType) param(op, pb, 0)).getValue();
            double x0 = b.getMinX(), y0 = b.getMinY(), x1 = b.getMaxX(), y1 = b.getMaxY();
            if (v == TransposeDescriptor.FLIP_VERTICAL.getValue()) return new AffineTransform(1, 0, 0, -1, 0, y0 + y1);
            if (v == TransposeDescriptor.FLIP_HORIZONTAL.getValue()) return new AffineTransform(-1, 0, 0, 1, x0 + x1, 0);
            if (v == TransposeDescriptor.FLIP_DIAGONAL.getValue()) return new AffineTransform(0, 1, 1, 0, x0 - y0, y0 - x0);
            if (v == TransposeDescriptor.FLIP_ANTIDIAGONAL.getValue()) return new AffineTransform(0, -1, -1, 0, x0 + y1, y0 + x1);
            if (v == TransposeDescriptor.ROTATE_90.getValue()) return new AffineTransform(0, 1, -1, 0, x0 + y1, y0 - x0);
            if (v == TransposeDescriptor.ROTATE_180.getValue()) return new AffineTransform(-1, 0, 0, -1, x0 + x1, y0 + y1);
            return new AffineTransform(0, -1, 1, 0, x0 - y0, y0 + x1);
        }
        default:
            return null;
        }
    }

    /** "Renderable": the rendered source laid out with the given height, width from its aspect ratio. */
    private static Rectangle2D renderableOfRendered(ParameterBlock pb) {
        RenderedImage s = src(pb, 0);
        double h = num("renderable", pb, 4);
        double w = h * s.getWidth() / s.getHeight();
        return new Rectangle2D.Double(num("renderable", pb, 2), num("renderable", pb, 3), w, h);
    }

    static Rectangle2D renderableBounds(String opName, ParameterBlock pb) {
        String op = opName.toLowerCase();
        if (op.equals("renderable")) {
            return renderableOfRendered(pb);
        }
        if (op.equals("crop")) {
            return new Rectangle2D.Double(num(op, pb, 0), num(op, pb, 1), num(op, pb, 2), num(op, pb, 3));
        }
        AffineTransform at = renderableTransform(op, pb);
        Rectangle2D b = bounds2D(JAI.renderableSource(pb, 0));
        if (at != null) {
            return at.createTransformedShape(b).getBounds2D();
        }
        for (int i = 1; i < pb.getNumSources(); i++) {
            b = b.createIntersection(bounds2D(JAI.renderableSource(pb, i)));
        }
        return b;
    }

    static RenderedImage createRendering(String opName, ParameterBlock pb, RenderContext rc) {
        String op = opName.toLowerCase();
        AffineTransform device = rc.getTransform() == null ? new AffineTransform() : rc.getTransform();
        if (op.equals("renderable")) {
            RenderedImage s = src(pb, 0);
            Rectangle2D b = renderableOfRendered(pb);
            AffineTransform at = new AffineTransform(device);
            at.translate(b.getMinX(), b.getMinY());
            at.scale(b.getHeight() / s.getHeight(), b.getHeight() / s.getHeight());
            at.translate(-s.getMinX(), -s.getMinY());
            return affine(s, at, interpolationHint(rc), null, rc.getRenderingHints());
        }
        AffineTransform at = renderableTransform(op, pb);
        if (at != null) {
            AffineTransform t = new AffineTransform(device);
            t.concatenate(at);
            return JAI.renderableSource(pb, 0).createRendering(new RenderContext(t, rc.getAreaOfInterest(), rc.getRenderingHints()));
        }
        ParameterBlock rendered = (ParameterBlock) pb.shallowClone();
        for (int i = 0; i < pb.getNumSources(); i++) {
            rendered.setSource(JAI.renderableSource(pb, i).createRendering(rc), i);
        }
        if (op.equals("crop")) {
            Rectangle2D area = device.createTransformedShape(renderableBounds(op, pb)).getBounds2D();
            rendered.set((float) area.getMinX(), 0);
            rendered.set((float) area.getMinY(), 1);
            rendered.set((float) area.getWidth(), 2);
            rendered.set((float) area.getHeight(), 3);
        }
        return createRendered(opName, rendered, rc.getRenderingHints());
    }

    private static Interpolation interpolationHint(RenderContext rc) {
        RenderingHints h = rc.getRenderingHints();
        Object v = h == null ? null : h.get(RenderingHints.KEY_INTERPOLATION);
        if (RenderingHints.VALUE_INTERPOLATION_BILINEAR.equals(v)) return Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
        if (RenderingHints.VALUE_INTERPOLATION_BICUBIC.equals(v)) return Interpolation.getInstance(Interpolation.INTERP_BICUBIC);
        return Interpolation.getInstance(Interpolation.INTERP_NEAREST);
    }
}
