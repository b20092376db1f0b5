// Stand-in for Restlet's file-upload extension (org.restlet.ext.fileupload.RestletFileUpload): parses a multipart request body with commons-fileupload.
package org.restlet.ext.fileupload;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.restlet.Request;
import org.restlet.representation.Representation;

public class RestletFileUpload extends FileUpload {

    public RestletFileUpload(FileItemFactory fileItemFactory) {
        super(fileItemFactory);
    }

    public List<FileItem> parseRequest(Request request) throws FileUploadException {
        final Representation entity = request.getEntity();
        if (entity == null) {
            throw new FileUploadException("the request has no body");
        }
        return parseRequest(new UploadContext() {
            public String getCharacterEncoding() {
                String ct = getContentType();
                int i = ct == null ? -1 : ct.toLowerCase().indexOf("charset=");
                return i < 0 ? null : ct.substring(i + 8).split(";")[0].trim();
            }

            public String getContentType() {
                return entity.getMediaType() == null ? null : entity.getMediaType().getName();
            }

            @Deprecated
            public int getContentLength() {
                return (int) entity.getSize();
            }

            public long contentLength() {
                return entity.getSize();
            }

            public InputStream getInputStream() throws IOException {
                return entity.getStream();
            }
        });
    }
}
