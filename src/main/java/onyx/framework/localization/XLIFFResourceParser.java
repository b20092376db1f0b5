package onyx.framework.localization;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the resources of an XLIFF 1.2 file, as {@link XLIFFResourceWriter} writes it: each
 * trans-unit gives the resource named by its resname (its id when it has none), with the source
 * text in the file's source language and the target text, when present, in its target language.
 */
public class XLIFFResourceParser extends DefaultHandler implements IResourceParser {

	protected static final String XLIFF = "xliff";
	protected static final String FILE = "file";
	protected static final String TRANS_UNIT = "trans-unit";
	protected static final String SOURCE = "source";
	protected static final String TARGET = "target";
	protected static final String CONTEXT = "context";
	protected static final String NOTE = "note";
	protected static final String STRING = "string";

	/**
	 * The resources of each locale.
	 */
	protected HashMap<Locale, HashMap<ResourceKey, String>> map;

	/** Collects the text of the current element. */
	protected StringBuffer buffer = new StringBuffer();

	/** Are we parsing an XLIFF document? */
	protected boolean isXliff = false;

	protected Locale sourceLocale;
	protected Locale targetLocale;

	// The unit being read
	protected String resname;
	protected String type;
	protected boolean translate;
	protected String source;
	protected String target;
	protected String context;
	protected String note;
	protected boolean inContext;

	public XLIFFResourceParser() {
		map = new HashMap<Locale, HashMap<ResourceKey, String>>();
	}

	public boolean parse(InputStream in) {
		if (in == null) {
			ErrorLog.getInstance().logWarning(this.getClass() + ".parse -- input stream is NULL");
			return false;
		}
		map.clear();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// external entities and DTDs are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(this);
			xmlReader.parse(new InputSource(in));
		} catch (ParserConfigurationException e) {
			ErrorLog.getInstance().logWarning(e.getMessage());
			return false;
		} catch (SAXException e) {
			ErrorLog.getInstance().logWarning(e.getMessage());
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logWarning(e.getMessage());
			return false;
		}
		return true;
	}

	public HashMap<ResourceKey, String> getResources(Locale locale) {
		return map.get(locale);
	}

	public Set<Locale> getLocales() {
		return map.keySet();
	}

	public void characters(char buf[], int offset, int len) {
		buffer.append(buf, offset, len);
	}

	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) {
		String eName = localName(qName);
		if (eName.equals(XLIFF)) {
			isXliff = true;
		} else if (isXliff) {
			if (eName.equals(FILE)) {
				sourceLocale = getLocale(attrs.getValue("source-language"));
				targetLocale = getLocale(attrs.getValue("target-language"));
			} else if (eName.equals(TRANS_UNIT)) {
				resname = attrs.getValue("resname");
				if (resname == null || resname.length() == 0)
					resname = attrs.getValue("id");
				// The writer marks the type with the "x-" prefix of custom resource types.
				type = attrs.getValue("restype");
				if (type == null || type.length() == 0)
					type = STRING;
				else if (type.startsWith("x-"))
					type = type.substring(2);
				translate = !"no".equalsIgnoreCase(attrs.getValue("translate"));
				source = null;
				target = null;
				context = null;
				note = null;
			} else if (eName.equals(CONTEXT)) {
				inContext = "x-context".equals(attrs.getValue("context-type"));
			}
			buffer.setLength(0);
		}
	}

	public void endElement(String namespaceURI, String sName, String qName) {
		String eName = localName(qName);
		if (eName.equals(XLIFF)) {
			isXliff = false;
		} else if (isXliff) {
			if (eName.equals(SOURCE)) {
				source = buffer.toString();
			} else if (eName.equals(TARGET)) {
				target = buffer.toString();
			} else if (eName.equals(CONTEXT)) {
				if (inContext)
					context = buffer.toString().trim();
				inContext = false;
			} else if (eName.equals(NOTE)) {
				note = buffer.toString().trim();
			} else if (eName.equals(TRANS_UNIT)) {
				ResourceKey key = new ResourceKey(resname, type, context, translate, note);
				if (source != null && sourceLocale != null)
					put(sourceLocale, key, source);
				if (target != null && targetLocale != null)
					put(targetLocale, key, target);
			} else if (eName.equals(FILE)) {
				sourceLocale = null;
				targetLocale = null;
			}
			buffer.setLength(0);
		}
	}

	private void put(Locale locale, ResourceKey key, String value) {
		HashMap<ResourceKey, String> resources = map.get(locale);
		if (resources == null) {
			resources = new HashMap<ResourceKey, String>();
			map.put(locale, resources);
		}
		resources.put(key, value.trim());
	}

	/**
	 * The element name without a namespace prefix.
	 */
	private static String localName(String qName) {
		int colon = qName.indexOf(':');
		return (colon < 0) ? qName : qName.substring(colon + 1);
	}

	/**
	 * Converts a "lang-country-variant" code (or one with '_') into a Locale; null for none.
	 */
	private static Locale getLocale(String code) {
		if (code == null || code.trim().length() == 0)
			return null;
		StringTokenizer tok = new StringTokenizer(code.trim(), "-_");
		String lang = tok.nextToken();
		String country = tok.hasMoreTokens() ? tok.nextToken() : "";
		String variant = tok.hasMoreTokens() ? tok.nextToken() : "";
		return new Locale(lang, country, variant);
	}
}
