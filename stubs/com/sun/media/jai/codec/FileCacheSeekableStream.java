// Stand-in for the JAI codec API (com.sun.media.jai.codec.FileCacheSeekableStream): a seekable stream over any input stream, cached in a temporary file as it is read.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class FileCacheSeekableStream extends SeekableStream {

    private final InputStream stream;
    private final File cacheFile;
    private final RandomAccessFile cache;
    private long length;
    private long pointer;
    private boolean foundEOF;

    public FileCacheSeekableStream(InputStream stream) throws IOException {
        this.stream = stream;
        this.cacheFile = File.createTempFile("jai-FCSS-", ".tmp");
        this.cacheFile.deleteOnExit();
        this.cache = new RandomAccessFile(cacheFile, "rw");
    }

    /** Reads from the source into the cache until pos is cached or the source ends. */
    private long readUntil(long pos) throws IOException {
        if (pos < length) return pos;
        if (foundEOF) return length;
        byte[] buf = new byte[8192];
        cache.seek(length);
        while (length < pos) {
            int n = stream.read(buf);
            if (n < 0) {
                foundEOF = true;
                return length;
            }
            cache.write(buf, 0, n);
            length += n;
        }
        return pos;
    }

    public boolean canSeekBackwards() { return true; }
    public long getFilePointer() { return pointer; }

    public void seek(long pos) throws IOException {
        if (pos < 0) throw new IOException("negative position");
        pointer = pos;
    }

    public int read() throws IOException {
        long next = pointer + 1;
        if (readUntil(next) < next) return -1;
        cache.seek(pointer++);
        return cache.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        long avail = readUntil(pointer + len) - pointer;
        if (avail <= 0) return -1;
        int n = (int) Math.min(len, avail);
        cache.seek(pointer);
        cache.readFully(b, off, n);
        pointer += n;
        return n;
    }

    public void close() throws IOException {
        super.close();
        cache.close();
        cacheFile.delete();
    }
}
