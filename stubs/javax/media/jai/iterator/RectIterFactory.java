// Stand-in for Java Advanced Imaging (javax.media.jai.iterator.RectIterFactory): iterators over a rectangle of a raster.
package javax.media.jai.iterator;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class RectIterFactory {

    private RectIterFactory() {
    }

    /** Iterator over the part of the raster inside the rectangle (the whole raster when null). */
    private static class RasterIter implements WritableRectIter {
        private final Raster raster;
        private final int x0, y0, x1, y1;
        private int x, y;

        RasterIter(Raster raster, Rectangle bounds) {
            this.raster = raster;
            Rectangle r = bounds == null ? raster.getBounds() : bounds.intersection(raster.getBounds());
            x0 = r.x;
            y0 = r.y;
            x1 = r.x + Math.max(0, r.width);
            y1 = r.y + Math.max(0, r.height);
            x = x0;
            y = y0;
        }

        public void startLines() { y = y0; }
        public boolean finishedLines() { return y >= y1; }
        public boolean nextLineDone() { y++; return y >= y1; }
        public void startPixels() { x = x0; }
        public boolean finishedPixels() { return x >= x1; }
        public boolean nextPixelDone() { x++; return x >= x1; }
        public int[] getPixel(int[] iArray) { return raster.getPixel(x, y, iArray); }
        public float[] getPixel(float[] fArray) { return raster.getPixel(x, y, fArray); }
        public double[] getPixel(double[] dArray) { return raster.getPixel(x, y, dArray); }

        public void setPixel(int[] iArray) { ((WritableRaster) raster).setPixel(x, y, iArray); }
        public void setPixel(float[] fArray) { ((WritableRaster) raster).setPixel(x, y, fArray); }
        public void setPixel(double[] dArray) { ((WritableRaster) raster).setPixel(x, y, dArray); }
    }

    public static RectIter create(Raster src, Rectangle bounds) {
        return new RasterIter(src, bounds);
    }

    public static WritableRectIter createWritable(WritableRaster dst, Rectangle bounds) {
        return new RasterIter(dst, bounds);
    }
}
