/*
 * Loads a printer media XML file once, at construction, and serves two views of it to HTTP
 * responses. A SAX handler streams through the file and builds a detached DOM subtree for each
 * printer (printer, then mediagroup, then media, then mode), copying every attribute. When a
 * printer element closes, its subtree is stored in the printers map under its name attribute.
 * During parsing the handler also appends a brief entry holding only manufacturer and name to a
 * list root, which is attached to the list document once the parse finishes. docLock guards the
 * list document and its root, and printersLock guards the map.
 */
package onyx.web.media.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Concrete strategy where XML data is read in in SAX-style.
 *
 */
public class SAXFileStrategy extends XMLFileStrategy {
    /**
     * Holds the full printer element for each name attribute; endElement fills it and
     * getPrinterInfo reads it. A later printer with the same name replaces the earlier entry.
     */
    final HashMap<String, Node> printers = new HashMap<>();

    /**
     * The list served by getPrinterList; it stays null when mapFile is null or absent, and sendXML
     * then writes nothing.
     */
    Document cachedPrinterDoc;

    final Object docLock = new Object();

    final Object printersLock = new Object();

    private final static String MANUFACTURER_TAG = "manufacturer";

    private final static String MEDIAGROUP_TAG = "mediagroup";

    private final static String MEDIA_TAG = "media";

    private final static String MODE_TAG = "mode";

    private final static String NAME_TAG = "name";

    private final static String PRINTER_TAG = "printer";

    private final static String PRINTERS_TAG = "printers";

    /**
     * Gathers the brief printer entries during the parse; it joins cachedPrinterDoc only after
     * parsing completes.
     */
    Element cachedRoot;

    /**
     * {@inheritDoc}
     *
     * @param fName
     *            the file name of the support file
     */
    public SAXFileStrategy(final String fName) {
        super(fName);
        // The parse runs inside the constructor, so both views are filled before any request is
        // served.
        readXML();
    }

    /**
     * {@inheritDoc}
     *
     * @param f
     *            the support file
     */
    public SAXFileStrategy(final File f) {
        super(f);
        readXML();
    }

    /**
     * {@inheritDoc}
     *
     * @param pName
     *            the name of the printer
     *
     * @param response
     *            response to have pName information written out to
     */
    @Override
    public void getPrinterInfo(final String pName, final HttpServletResponse response) {
        synchronized (printersLock) {
            Node p;

            // An unknown name sends nothing, leaving the response body empty.
            if ((p = printers.get(pName)) != null) {
                sendXML(response, p);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param response
     *            response to have printer list written out to
     */
    @Override
    public void getPrinterList(final HttpServletResponse response) {
        synchronized (docLock) {
            sendXML(response, cachedPrinterDoc);
        }
    }

    /**
     * Method to prepare for reading of XML.
     */
    private void readXML() {
        synchronized (docLock) {
            FileInputStream fis = null;

            try {
                if (mapFile != null) {
                    if (mapFile.exists()) {
                        fis = new FileInputStream(mapFile);

                        // Each read starts a fresh list document, which replaces any earlier one.
                        cachedPrinterDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

                        // set the root element
                        cachedRoot = cachedPrinterDoc.createElement(PRINTERS_TAG);

                        // parse xml file using a sax parser, without resolving external entities
                        final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        // The handler gets this strategy so it can reach cachedPrinterDoc,
                        // cachedRoot, printers and both locks.
                        parserFactory.newSAXParser().parse(fis, new SAXHandler(this));

                        // If the parse throws, this line is skipped and the list document is left
                        // without a root element.
                        cachedPrinterDoc.appendChild(cachedRoot);
                    }
                }
            } catch (final Exception e) {
                // Catches every failure here, including parser configuration, unsupported
                // features, SAX and IO errors.
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (final IOException e) {
                        // intentional no-op
                    }
                }
            }
        }
    }

    /**
     * Receives SAX callbacks and tracks the current printer, group and media elements, so each
     * closing tag can attach its finished subtree to its parent.
     */
    private class SAXHandler extends DefaultHandler {
        /**
         * A document separate from the list document that owns the full printer subtrees, so nodes
         * stored in the map never appear in the list.
         */
        private Document document;

        private Element printerNode;

        private Element groupNode;

        private Element mediaNode;

        /**
         * Key for the printers map, taken from the name attribute; it is null when that attribute
         * is absent.
         */
        private String printerName;

        final SAXFileStrategy strategy;

        SAXHandler(final SAXFileStrategy strategy) {
            super();

            this.strategy = strategy;
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (final ParserConfigurationException e) {
                // no op
            }
        }

        @Override
        public void startElement(final String namespace, final String sName, final String qName, final Attributes attr)
                throws SAXException {
            super.startElement(namespace, sName, qName, attr);

            String name;

            // The local name is empty when the parser is not namespace-aware, which is the factory
            // default, so the qualified name is used instead.
            name = (sName.length() == 0) ? qName : sName;

            if (name.equals(SAXFileStrategy.PRINTER_TAG)) {
                // make printer element
                printerNode = document.createElement(SAXFileStrategy.PRINTER_TAG);

                // set printer attributes
                printerName = attr.getValue(SAXFileStrategy.NAME_TAG);
                // Copies every attribute, including name and manufacturer, onto the full printer
                // element.
                for (int i = 0, len = attr.getLength(); i < len; ++i) {
                    printerNode.setAttribute(attr.getQName(i), attr.getValue(i));
                }

                // add brief printer entry to the printer list document
                synchronized (strategy.docLock) {
                    // Nesting is safe because readXML already holds docLock on this same thread
                    // when the parser calls back, and Java monitors are reentrant.
                    final Element e = strategy.cachedPrinterDoc.createElement(SAXFileStrategy.PRINTER_TAG);

                    e.setAttribute(SAXFileStrategy.MANUFACTURER_TAG, attr.getValue(SAXFileStrategy.MANUFACTURER_TAG));
                    e.setAttribute(SAXFileStrategy.NAME_TAG, printerName);

                    strategy.cachedRoot.appendChild(e);
                }
            } else if (name.equals(SAXFileStrategy.MEDIAGROUP_TAG)) {
                // make mediagroup element
                groupNode = document.createElement(SAXFileStrategy.MEDIAGROUP_TAG);

                // set mediagroup attributes
                for (int i = 0, len = attr.getLength(); i < len; ++i) {
                    groupNode.setAttribute(attr.getQName(i), attr.getValue(i));
                }
            } else if (name.equals(SAXFileStrategy.MEDIA_TAG)) {
                // make media element
                mediaNode = document.createElement(SAXFileStrategy.MEDIA_TAG);

                // set media attributes
                for (int i = 0, len = attr.getLength(); i < len; ++i) {
                    mediaNode.setAttribute(attr.getQName(i), attr.getValue(i));
                }
            } else if (name.equals(SAXFileStrategy.MODE_TAG)) {
                // make mode element
                final Element modeElement = document.createElement(SAXFileStrategy.MODE_TAG);

                // set mode attributes
                for (int i = 0, len = attr.getLength(); i < len; ++i) {
                    modeElement.setAttribute(attr.getQName(i), attr.getValue(i));
                }

                // append mode element to media element
                mediaNode.appendChild(modeElement);
            }
        }

        @Override
        public void endElement(final String namespace, final String lName, final String qName) throws SAXException {
            super.endElement(namespace, lName, qName);

            String name;
            name = (lName.length() == 0) ? qName : lName;

            if (name.equals(SAXFileStrategy.PRINTER_TAG)) {
                synchronized (strategy.printersLock) {
                    // The printer is stored only at its closing tag, by which point every group
                    // has been appended to it.
                    strategy.printers.put(printerName, printerNode);
                }

            } else if (name.equals(SAXFileStrategy.MEDIAGROUP_TAG)) {
                // The group is attached when it closes, after each of its media has been added.
                printerNode.appendChild(groupNode);
            } else if (name.equals(SAXFileStrategy.MEDIA_TAG)) {
                groupNode.appendChild(mediaNode);
            }
        }
    }
}
