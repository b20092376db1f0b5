// Stand-in for Java Advanced Imaging (javax.media.jai.LookupTableJAI): a byte lookup table per band, with an index offset.
package javax.media.jai;

public class LookupTableJAI implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[][] data;
    private final int[] offsets;

    public LookupTableJAI(byte[] data) {
        this(data, 0);
    }

    public LookupTableJAI(byte[] data, int offset) {
        this.data = new byte[][] { data };
        this.offsets = new int[] { offset };
    }

    public LookupTableJAI(byte[][] data, int[] offsets) {
        this.data = data;
        this.offsets = offsets;
    }

    public int getNumBands() { return data.length; }
    public byte[][] getByteData() { return data; }
    public int getOffset(int band) { return offsets[Math.min(band, offsets.length - 1)]; }

    /** The table's value for a sample of a band (the last table serves further bands); indices outside are clamped. */
    public int lookup(int band, int value) {
        int b = Math.min(band, data.length - 1);
        int i = value - offsets[Math.min(b, offsets.length - 1)];
        i = i < 0 ? 0 : i >= data[b].length ? data[b].length - 1 : i;
        return data[b][i] & 0xff;
    }
}
