// Stand-in for Java Advanced Imaging (javax.media.jai.iterator.RectIter): reads the pixels of a rectangle line by line.
package javax.media.jai.iterator;

public interface RectIter {

    void startLines();

    boolean finishedLines();

    boolean nextLineDone();

    void startPixels();

    boolean finishedPixels();

    boolean nextPixelDone();

    int[] getPixel(int[] iArray);

    float[] getPixel(float[] fArray);

    double[] getPixel(double[] dArray);
}
