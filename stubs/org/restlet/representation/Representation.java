// Stand-in for Restlet (org.restlet.representation.Representation): a message body with its media type, character set and expiry date.
package org.restlet.representation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

public abstract class Representation {

    private MediaType mediaType;
    private CharacterSet characterSet;
    private Date expirationDate;

    protected Representation(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() { return mediaType; }
    public void setMediaType(MediaType mediaType) { this.mediaType = mediaType; }
    public CharacterSet getCharacterSet() { return characterSet; }
    public void setCharacterSet(CharacterSet characterSet) { this.characterSet = characterSet; }
    public Date getExpirationDate() { return expirationDate; }
    public void setExpirationDate(Date expirationDate) { this.expirationDate = expirationDate; }

    /** Length in bytes, or -1 when unknown. */
    public abstract long getSize();

    public abstract InputStream getStream() throws IOException;

    public void write(OutputStream out) throws IOException {
        try (InputStream in = getStream()) {
            if (in != null) {
                in.transferTo(out);
            }
        }
    }

    /** The body as text, in its character set (UTF-8 when none is set). */
    public String getText() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(bytes);
        Charset cs = characterSet == null ? StandardCharsets.UTF_8 : characterSet.toCharset();
        return new String(bytes.toByteArray(), cs);
    }
}
