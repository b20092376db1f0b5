// Stand-in for Java Advanced Imaging (javax.media.jai.BorderExtender): how pixels outside an image are filled (the project's callers use 1 for copy, 2 for reflect).
package javax.media.jai;

import java.awt.image.WritableRaster;

public abstract class BorderExtender implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static final int BORDER_ZERO = 0;
    public static final int BORDER_COPY = 1;
    public static final int BORDER_REFLECT = 2;
    public static final int BORDER_WRAP = 3;

    /** Value for the sample at (x, y) of band b, read from the image's data inside its bounds. */
    abstract double sample(java.awt.image.Raster source, int x, int y, int b);

    public static BorderExtender createInstance(final int extenderType) {
        switch (extenderType) {
        case BORDER_ZERO:
            return new BorderExtenderConstant(new double[] { 0.0 });
        case BORDER_COPY:
        case BORDER_REFLECT:
        case BORDER_WRAP:
            return new BorderExtender() {
                private static final long serialVersionUID = 1L;

                double sample(java.awt.image.Raster s, int x, int y, int b) {
                    return s.getSampleDouble(map(x, s.getMinX(), s.getWidth()), map(y, s.getMinY(), s.getHeight()), b);
                }

                private int map(int v, int min, int size) {
                    int i = v - min;
                    switch (extenderType) {
                    case BORDER_COPY:
                        i = i < 0 ? 0 : i >= size ? size - 1 : i;
                        break;
                    case BORDER_REFLECT:
                        int period = 2 * size;
                        i = Math.floorMod(i, period);
                        if (i >= size) i = period - 1 - i;
                        break;
                    default:
                        i = Math.floorMod(i, size);
                    }
                    return min + i;
                }
            };
        default:
            throw new IllegalArgumentException("unknown border type " + extenderType);
        }
    }

    /** Fills the part of the raster outside the image from the image's pixels. */
    public void extend(WritableRaster raster, PlanarImage im) {
        java.awt.Rectangle b = im.getBounds();
        java.awt.image.Raster data = im.getData(b);
        for (int y = raster.getMinY(); y < raster.getMinY() + raster.getHeight(); y++) {
            for (int x = raster.getMinX(); x < raster.getMinX() + raster.getWidth(); x++) {
                if (!b.contains(x, y)) {
                    for (int band = 0; band < raster.getNumBands(); band++) {
                        raster.setSample(x, y, band, sample(data, x, y, band));
                    }
                }
            }
        }
    }
}
