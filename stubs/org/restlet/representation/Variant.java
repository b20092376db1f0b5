// Stand-in for Restlet (org.restlet.representation.Variant): a media type a resource can answer in.
package org.restlet.representation;

import org.restlet.data.MediaType;

public class Variant {

    private final MediaType mediaType;

    public Variant(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
