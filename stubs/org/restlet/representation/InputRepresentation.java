// Stand-in for Restlet (org.restlet.representation.InputRepresentation): a body read from a stream (a request's entity).
package org.restlet.representation;

import java.io.InputStream;

import org.restlet.data.MediaType;

public class InputRepresentation extends Representation {

    private final InputStream stream;
    private final long size;

    public InputRepresentation(InputStream stream, MediaType mediaType, long size) {
        super(mediaType);
        this.stream = stream;
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public InputStream getStream() {
        return stream;
    }
}
