// Stand-in for the JAI codec API (com.sun.media.jai.codec.ForwardSeekableStream): a stream that can only seek forwards.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public class ForwardSeekableStream extends SeekableStream {

    private final InputStream src;
    private long pointer;

    public ForwardSeekableStream(InputStream src) {
        this.src = src;
    }

    public long getFilePointer() { return pointer; }

    public void seek(long pos) throws IOException {
        if (pos < pointer) {
            throw new IOException("cannot seek backwards");
        }
        while (pointer < pos) {
            long n = src.skip(pos - pointer);
            if (n <= 0) {
                if (read() < 0) {
                    throw new IOException("end of stream before " + pos);
                }
            } else {
                pointer += n;
            }
        }
    }

    public int read() throws IOException {
        int c = src.read();
        if (c >= 0) pointer++;
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = src.read(b, off, len);
        if (n > 0) pointer += n;
        return n;
    }

    public int available() throws IOException { return src.available(); }
    public void close() throws IOException { src.close(); }
}
