// Stand-in for the JAI codec API (com.sun.media.jai.codec.TIFFField): one tag of a TIFF directory with its values.
package com.sun.media.jai.codec;

public class TIFFField implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TIFF_BYTE = 1;
    public static final int TIFF_ASCII = 2;
    public static final int TIFF_SHORT = 3;
    public static final int TIFF_LONG = 4;
    public static final int TIFF_RATIONAL = 5;
    public static final int TIFF_SBYTE = 6;
    public static final int TIFF_UNDEFINED = 7;
    public static final int TIFF_SSHORT = 8;
    public static final int TIFF_SLONG = 9;
    public static final int TIFF_SRATIONAL = 10;
    public static final int TIFF_FLOAT = 11;
    public static final int TIFF_DOUBLE = 12;

    private final int tag;
    private final int type;
    private final int count;
    /** byte[], char[] (shorts), long[] (longs), long[][] (rationals), String[], float[] or double[]. */
    private final Object data;

    public TIFFField(int tag, int type, int count, Object data) {
        this.tag = tag;
        this.type = type;
        this.count = count;
        this.data = data;
    }

    public int getTag() { return tag; }
    public int getType() { return type; }
    public int getCount() { return count; }

    public int getAsInt(int index) {
        return (int) getAsLong(index);
    }

    public long getAsLong(int index) {
        switch (type) {
        case TIFF_BYTE: case TIFF_UNDEFINED: return ((byte[]) data)[index] & 0xff;
        case TIFF_SBYTE: return ((byte[]) data)[index];
        case TIFF_SHORT: return ((char[]) data)[index];
        case TIFF_SSHORT: return (short) ((char[]) data)[index];
        case TIFF_LONG: case TIFF_SLONG: return ((long[]) data)[index];
        case TIFF_RATIONAL: case TIFF_SRATIONAL: {
            long[] r = ((long[][]) data)[index];
            return r[1] == 0 ? 0 : r[0] / r[1];
        }
        case TIFF_FLOAT: return (long) ((float[]) data)[index];
        case TIFF_DOUBLE: return (long) ((double[]) data)[index];
        default: throw new ClassCastException("TIFF field type " + type + " is not numeric");
        }
    }

    public long[] getAsRational(int index) {
        if (type == TIFF_RATIONAL || type == TIFF_SRATIONAL) {
            return ((long[][]) data)[index].clone();
        }
        return new long[] { getAsLong(index), 1 };
    }

    public String getAsString(int index) {
        if (type == TIFF_ASCII) {
            return ((String[]) data)[index];
        }
        return String.valueOf(getAsLong(index));
    }
}
