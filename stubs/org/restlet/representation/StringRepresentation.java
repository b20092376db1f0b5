// Stand-in for Restlet (org.restlet.representation.StringRepresentation): a text body (text/plain and UTF-8 unless given).
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

public class StringRepresentation extends Representation {

    private final String text;

    public StringRepresentation(CharSequence text) {
        this(text, MediaType.TEXT_PLAIN);
    }

    public StringRepresentation(CharSequence text, MediaType mediaType) {
        super(mediaType);
        this.text = text == null ? null : text.toString();
        setCharacterSet(CharacterSet.UTF_8);
    }

    private byte[] bytes() {
        return text == null ? new byte[0] : text.getBytes(getCharacterSet().toCharset());
    }

    public long getSize() {
        return bytes().length;
    }

    public InputStream getStream() {
        return new ByteArrayInputStream(bytes());
    }

    public String getText() {
        return text;
    }
}
