// Stand-in for Java Advanced Imaging (javax.media.jai.Histogram): bin counts per band over [low, high).
package javax.media.jai;

import java.awt.image.Raster;

public class Histogram implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final int[] numBins;
    private final double[] lowValue;
    private final double[] highValue;
    private final int[][] bins;

    public Histogram(int[] numBins, double[] lowValue, double[] highValue) {
        this.numBins = numBins.clone();
        this.lowValue = lowValue.clone();
        this.highValue = highValue.clone();
        bins = new int[numBins.length][];
        for (int b = 0; b < numBins.length; b++) {
            bins[b] = new int[numBins[b]];
        }
    }

    public int getNumBands() { return bins.length; }
    public int getNumBins(int band) { return numBins[band]; }
    public int getBinSize(int band, int bin) { return bins[band][bin]; }

    /** Counts every xPeriod-th / yPeriod-th sample of the raster. */
    public void countPixels(Raster raster, int xStart, int yStart, int xPeriod, int yPeriod) {
        int w = raster.getWidth();
        int h = raster.getHeight();
        for (int b = 0; b < bins.length && b < raster.getNumBands(); b++) {
            double width = (highValue[b] - lowValue[b]) / numBins[b];
            for (int y = raster.getMinY() + yStart; y < raster.getMinY() + h; y += yPeriod) {
                for (int x = raster.getMinX() + xStart; x < raster.getMinX() + w; x += xPeriod) {
                    double v = raster.getSampleDouble(x, y, b);
                    if (v >= lowValue[b] && v < highValue[b]) {
                        bins[b][(int) ((v - lowValue[b]) / width)]++;
                    }
                }
            }
        }
    }
}
