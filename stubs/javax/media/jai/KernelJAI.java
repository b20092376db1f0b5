// Stand-in for Java Advanced Imaging (javax.media.jai.KernelJAI): a convolution / morphology / dither kernel.
package javax.media.jai;

public class KernelJAI implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static final KernelJAI GRADIENT_MASK_SOBEL_VERTICAL = new KernelJAI(3, 3, new float[] {
            -1, -2, -1,
             0,  0,  0,
             1,  2,  1 });

    public static final KernelJAI GRADIENT_MASK_SOBEL_HORIZONTAL = new KernelJAI(3, 3, new float[] {
            -1, 0, 1,
            -2, 0, 2,
            -1, 0, 1 });

    /** A 4x4 ordered-dither mask for one band (Bayer order), thresholds in (0, 1). */
    public static final KernelJAI[] DITHER_MASK_441 = { new KernelJAI(4, 4, 0, 0, new float[] {
             0 / 16f + 1 / 32f,  8 / 16f + 1 / 32f,  2 / 16f + 1 / 32f, 10 / 16f + 1 / 32f,
            12 / 16f + 1 / 32f,  4 / 16f + 1 / 32f, 14 / 16f + 1 / 32f,  6 / 16f + 1 / 32f,
             3 / 16f + 1 / 32f, 11 / 16f + 1 / 32f,  1 / 16f + 1 / 32f,  9 / 16f + 1 / 32f,
            15 / 16f + 1 / 32f,  7 / 16f + 1 / 32f, 13 / 16f + 1 / 32f,  5 / 16f + 1 / 32f }) };

    private final int width;
    private final int height;
    private final int xOrigin;
    private final int yOrigin;
    private final float[] data;

    public KernelJAI(int width, int height, int xOrigin, int yOrigin, float[] data) {
        if (data.length < width * height) {
            throw new IllegalArgumentException("kernel data shorter than width*height");
        }
        this.width = width;
        this.height = height;
        this.xOrigin = xOrigin;
        this.yOrigin = yOrigin;
        this.data = data.clone();
    }

    public KernelJAI(int width, int height, float[] data) {
        this(width, height, width / 2, height / 2, data);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getXOrigin() { return xOrigin; }
    public int getYOrigin() { return yOrigin; }
    public float[] getKernelData() { return data.clone(); }
    public float getElement(int x, int y) { return data[y * width + x]; }
}
