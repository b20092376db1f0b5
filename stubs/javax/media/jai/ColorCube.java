// Stand-in for Java Advanced Imaging (javax.media.jai.ColorCube): a lookup table of evenly spaced levels per band (a colour cube).
package javax.media.jai;

import java.awt.image.DataBuffer;

public class ColorCube extends LookupTableJAI {

    private static final long serialVersionUID = 1L;

    private final int[] dimensions;

    private ColorCube(byte[][] data, int[] dimensions) {
        super(data, new int[data.length]);
        this.dimensions = dimensions.clone();
    }

    /** One band per dimension; dimension n gives n levels spread over 0..255. */
    public static ColorCube createColorCube(int dataType, int[] dimensions) {
        if (dataType != DataBuffer.TYPE_BYTE) {
            throw new IllegalArgumentException("only byte colour cubes are supported");
        }
        byte[][] data = new byte[dimensions.length][];
        for (int b = 0; b < dimensions.length; b++) {
            int n = Math.max(1, dimensions[b]);
            data[b] = new byte[n];
            for (int i = 0; i < n; i++) {
                data[b][i] = (byte) (n == 1 ? 0 : Math.round(i * 255.0 / (n - 1)));
            }
        }
        return new ColorCube(data, dimensions);
    }

    public int[] getDimension() {
        return dimensions.clone();
    }
}
