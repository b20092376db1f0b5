// Stand-in for the JAI codec API (com.sun.media.jai.codec.FileSeekableStream): a seekable stream over a file.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSeekableStream extends SeekableStream {

    private final RandomAccessFile file;

    public FileSeekableStream(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    public FileSeekableStream(String name) throws IOException {
        this(new File(name));
    }

    public boolean canSeekBackwards() { return true; }
    public long getFilePointer() throws IOException { return file.getFilePointer(); }
    public void seek(long pos) throws IOException { file.seek(pos); }
    public int read() throws IOException { return file.read(); }
    public int read(byte[] b, int off, int len) throws IOException { return file.read(b, off, len); }
    public void close() throws IOException { file.close(); }
}
