package onyx.web.media.data;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads printer and media data from XML: the media map of the server, its printer list and the
 * full information of one printer. Each printer element names its manufacturer and holds
 * mediagroup elements (a media configuration with its path and OEM), which hold media elements,
 * which hold mode elements.
 */
public class MediaXmlReader {
    private final static String PRINTER_TAG = "printer";

    private final static String MEDIAGROUP_TAG = "mediagroup";

    private final static String MEDIA_TAG = "media";

    private final static String MODE_TAG = "mode";

    private final static String NAME_ATTR = "name";

    private final static String MANUFACTURER_ATTR = "manufacturer";

    private final static String PATH_ATTR = "path";

    private final static String OEM_ATTR = "oem";

    private final static String PRNINST_ATTR = "prninst";

    private final static String SIZE_ATTR = "size";

    private final static String DATE_ATTR = "date";

    private final static String RESOLUTION_ATTR = "resolution";

    private final static String PATTERN_ATTR = "pattern";

    private final InputStream input;

    /** Manufacturers by name, in the order they first appear. */
    private final Map<String, ManufacturerInfo> manufacturers = new LinkedHashMap<String, ManufacturerInfo>();

    /** The first printer read, or null. */
    private PrinterInfo printer;

    /**
     * @param is
     *            the XML to read; it is read by {@link #read()}
     */
    public MediaXmlReader(final InputStream is) {
        input = is;
    }

    /**
     * Reads the XML. External entities are not resolved.
     */
    public void read() throws ParserConfigurationException, SAXException, IOException {
        manufacturers.clear();
        printer = null;

        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final Document doc = factory.newDocumentBuilder().parse(input);

        final NodeList printerNodes = doc.getElementsByTagName(PRINTER_TAG);
        for (int i = 0; i < printerNodes.getLength(); ++i) {
            final Element printerElement = (Element) printerNodes.item(i);
            final PrinterInfo p = new PrinterInfo(printerElement.getAttribute(NAME_ATTR));

            final String manufacturerName = printerElement.getAttribute(MANUFACTURER_ATTR);
            ManufacturerInfo manufacturer = manufacturers.get(manufacturerName);
            if (manufacturer == null) {
                manufacturer = new ManufacturerInfo(manufacturerName);
                manufacturers.put(manufacturerName, manufacturer);
            }
            manufacturer.addPrinter(p);

            for (final Element groupElement : children(printerElement, MEDIAGROUP_TAG)) {
                final String configName = groupElement.getAttribute(NAME_ATTR);
                final String path = groupElement.hasAttribute(PATH_ATTR) ? groupElement.getAttribute(PATH_ATTR) : configName;
                final MediaConfigInfo config = new MediaConfigInfo(p, configName, path);
                p.addConfig(config);
                if (groupElement.hasAttribute(PRNINST_ATTR)) {
                    config.setPrnInstName(groupElement.getAttribute(PRNINST_ATTR));
                }
                if (groupElement.hasAttribute(OEM_ATTR)) {
                    p.getOEM(groupElement.getAttribute(OEM_ATTR)).addConfig(config);
                }

                for (final Element mediaElement : children(groupElement, MEDIA_TAG)) {
                    final MediaInfo media = new MediaInfo(mediaElement.getAttribute(NAME_ATTR));
                    media.setSize(parseSize(mediaElement.getAttribute(SIZE_ATTR)));
                    final Date date = parseDate(mediaElement.getAttribute(DATE_ATTR));
                    if (date != null) {
                        media.setDate(date);
                    }
                    config.addMedia(media);

                    for (final Element modeElement : children(mediaElement, MODE_TAG)) {
                        media.addMode(new ModeInfo(modeElement.getAttribute(NAME_ATTR),
                                modeElement.getAttribute(RESOLUTION_ATTR), modeElement.getAttribute(PATTERN_ATTR)));
                    }
                }
            }

            if (printer == null) {
                printer = p;
            }
        }
    }

    /**
     * @return the manufacturers read, each with its printers
     */
    public List<ManufacturerInfo> getManufacturers() {
        return new ArrayList<ManufacturerInfo>(manufacturers.values());
    }

    /**
     * @return the printer read (the first one when there are several), or null
     */
    public PrinterInfo getPrinter() {
        return printer;
    }

    private static List<Element> children(final Element parent, final String tag) {
        final List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag)) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static int parseSize(final String value) {
        if (value == null || value.trim().length() == 0) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads a date given as milliseconds since 1970 or as yyyy-MM-dd; null when there is none.
     */
    private static Date parseDate(final String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            return new Date(Long.parseLong(value.trim()));
        } catch (final NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(value.trim());
            } catch (final ParseException pe) {
                return null;
            }
        }
    }
}
