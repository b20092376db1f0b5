package onyx.mediadownloader.media.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;

public class VersionDownloadFilter extends AbstractReaderFilter {

    private Document xml;

    /**
     * Creates a filter for extracting version information from a web site response
     */
    public VersionDownloadFilter() {
        super(new ByteArrayOutputStream());
    }
    
    private void readXml() {
        // Parses whatever has been written so far; call only after the download finishes.
        InputStream is = new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray());
        readXml(is);
    }
    
    void readXml(InputStream is) {
        try {
			xml = XMLUtil.loadXML(is);
		} catch (XMLParsingException ex) {
			ErrorLog.getInstance().logError(ex.getLocalizedMessage());
		}
    }   
    
    /**
     * Return the version document, may return null if the server response could not be parsed
     */
    Document getXml() {
        // On a parse error xml stays null, so each later call parses the buffer again.
        if (xml == null)
            readXml();
        return xml;
    }
}
