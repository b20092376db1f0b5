// Stand-in for the JAI codec API (com.sun.media.jai.codec.TIFFDirectory): reads the fields of one image file directory of a TIFF stream.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TIFFDirectory implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private static final int[] TYPE_SIZES = { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };

    private final TIFFField[] fields;

    private boolean littleEndian;

    /** Reads directory number directory (0 is the first) of the stream. */
    public TIFFDirectory(SeekableStream stream, int directory) throws IOException {
        stream.seek(0L);
        int b0 = stream.read();
        int b1 = stream.read();
        if (b0 == 'I' && b1 == 'I') {
            littleEndian = true;
        } else if (b0 == 'M' && b1 == 'M') {
            littleEndian = false;
        } else {
            throw new IllegalArgumentException("not a TIFF stream");
        }
        if (readUnsignedShort(stream) != 42) {
            throw new IllegalArgumentException("not a TIFF stream (magic)");
        }
        long ifd = readUnsignedInt(stream);
        for (int i = 0; i < directory; i++) {
            if (ifd == 0) {
                throw new IllegalArgumentException("directory " + directory + " not found");
            }
            stream.seek(ifd);
            int entries = readUnsignedShort(stream);
            stream.skip(12L * entries);
            ifd = readUnsignedInt(stream);
        }
        stream.seek(ifd);
        int entries = readUnsignedShort(stream);
        List<TIFFField> list = new ArrayList<TIFFField>(entries);
        for (int i = 0; i < entries; i++) {
            long entryStart = ifd + 2 + 12L * i;
            stream.seek(entryStart);
            int tag = readUnsignedShort(stream);
            int type = readUnsignedShort(stream);
            int count = (int) readUnsignedInt(stream);
            if (type < 1 || type >= TYPE_SIZES.length) {
                continue;
            }
            long size = (long) count * TYPE_SIZES[type];
            if (size > 4) {
                stream.seek(readUnsignedInt(stream));
            }
            list.add(new TIFFField(tag, type, count, readValues(stream, type, count)));
        }
        fields = list.toArray(new TIFFField[0]);
    }

    private Object readValues(SeekableStream s, int type, int count) throws IOException {
        switch (type) {
        case TIFFField.TIFF_BYTE: case TIFFField.TIFF_SBYTE: case TIFFField.TIFF_UNDEFINED: {
            byte[] b = new byte[count];
            s.readFully(b);
            return b;
        }
        case TIFFField.TIFF_ASCII: {
            byte[] b = new byte[count];
            s.readFully(b);
            List<String> strings = new ArrayList<String>();
            int start = 0;
            for (int i = 0; i < count; i++) {
                if (b[i] == 0) {
                    strings.add(new String(b, start, i - start, StandardCharsets.ISO_8859_1));
                    start = i + 1;
                }
            }
            if (start < count) {
                strings.add(new String(b, start, count - start, StandardCharsets.ISO_8859_1));
            }
            return strings.toArray(new String[0]);
        }
        case TIFFField.TIFF_SHORT: case TIFFField.TIFF_SSHORT: {
            char[] c = new char[count];
            for (int i = 0; i < count; i++) c[i] = (char) readUnsignedShort(s);
            return c;
        }
        case TIFFField.TIFF_LONG: case TIFFField.TIFF_SLONG: {
            long[] l = new long[count];
            for (int i = 0; i < count; i++) {
                long v = readUnsignedInt(s);
                l[i] = type == TIFFField.TIFF_SLONG ? (int) v : v;
            }
            return l;
        }
        case TIFFField.TIFF_RATIONAL: case TIFFField.TIFF_SRATIONAL: {
            long[][] r = new long[count][2];
            for (int i = 0; i < count; i++) {
                long n = readUnsignedInt(s);
                long d = readUnsignedInt(s);
                r[i][0] = type == TIFFField.TIFF_SRATIONAL ? (int) n : n;
                r[i][1] = type == TIFFField.TIFF_SRATIONAL ? (int) d : d;
            }
            return r;
        }
        case TIFFField.TIFF_FLOAT: {
            float[] f = new float[count];
            for (int i = 0; i < count; i++) f[i] = Float.intBitsToFloat((int) readUnsignedInt(s));
            return f;
        }
        default: {
            double[] d = new double[count];
            for (int i = 0; i < count; i++) {
                long hi = readUnsignedInt(s), lo = readUnsignedInt(s);
                d[i] = Double.longBitsToDouble(littleEndian ? (lo << 32) | hi : (hi << 32) | lo);
            }
            return d;
        }
        }
    }

    private int readUnsignedShort(SeekableStream s) throws IOException {
        int a = s.readUnsignedByte(), b = s.readUnsignedByte();
        return littleEndian ? (b << 8) | a : (a << 8) | b;
    }

    private long readUnsignedInt(SeekableStream s) throws IOException {
        long a = readUnsignedShort(s), b = readUnsignedShort(s);
        return littleEndian ? (b << 16) | a : (a << 16) | b;
    }

    public TIFFField[] getFields() {
        return fields.clone();
    }
}
