/*
 * Buffers a whole server response in memory. On the first request for manufacturers or the
 * printer, it parses the buffered bytes as media XML once and keeps the reader. Call both getters
 * only after the download has finished, because the parsed result is cached and later writes are
 * not seen.
 */
package onyx.mediadownloader.media.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import onyx.framework.utils.ErrorLog;
import onyx.web.media.data.ManufacturerInfo;
import onyx.web.media.data.MediaXmlReader;
import onyx.web.media.data.PrinterInfo;

import org.xml.sax.SAXException;

public class InfoDownloadFilter extends AbstractReaderFilter {

    private MediaXmlReader xml;

    /**
     * Creates a filter for extracting information from a web site response
     */
    public InfoDownloadFilter() {
        super(new ByteArrayOutputStream());
    }
    
    private void readXml() {
        InputStream is = new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray());
        readXml(is);
    }
    
    void readXml(InputStream is) {
        // The reader is stored before parsing, so after a logged parse error it stays set and
        // later calls do not parse again.
        xml = new MediaXmlReader(is);
        try {
            xml.read();
        } catch (ParserConfigurationException ex) {
        	ErrorLog.getInstance().logError(ex.toString());
        } catch (SAXException ex) {
        	ErrorLog.getInstance().logError(ex.toString());
        } catch (IOException ex) {
        	ErrorLog.getInstance().logError(ex.toString());
        }
    }
    
    /**
     * Return the manufacturers specified in the package
     */
    public List<ManufacturerInfo> getManufacturers() {
        if (xml == null)
            readXml();
        // Returns a fresh list, so callers may change it without affecting the reader.
        return new ArrayList<ManufacturerInfo>(xml.getManufacturers());
    }

    /**
     * Return the printer definition
     */
    public PrinterInfo getPrinter() {
        if (xml == null)
            readXml();
        return xml.getPrinter();
    }
}
