// Stand-in for Restlet (org.restlet.representation.FileRepresentation): a file as the body.
package org.restlet.representation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.restlet.data.MediaType;

public class FileRepresentation extends Representation {

    private final File file;

    public FileRepresentation(File file, MediaType mediaType) {
        super(mediaType);
        this.file = file;
    }

    public FileRepresentation(String path, MediaType mediaType) {
        this(new File(path), mediaType);
    }

    public File getFile() {
        return file;
    }

    public long getSize() {
        return file.isFile() ? file.length() : -1;
    }

    public InputStream getStream() throws IOException {
        return new FileInputStream(file);
    }
}
