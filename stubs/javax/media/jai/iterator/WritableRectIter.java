// Stand-in for Java Advanced Imaging (javax.media.jai.iterator.WritableRectIter): reads and writes the pixels of a rectangle line by line.
package javax.media.jai.iterator;

public interface WritableRectIter extends RectIter {

    void setPixel(int[] iArray);

    void setPixel(float[] fArray);

    void setPixel(double[] dArray);
}
