package onyx.framework.localization;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses an xml stream for a resource file.
 */
public class XMLResourceParser extends DefaultHandler implements IResourceParser {
	/**
	 * Temporary holder for string encountered.
	 */
	protected StringBuffer buffer = new StringBuffer();

	/**
	 * Temporary holder for the current ResourceKey
	 */
	protected ResourceKey key;

	/**
	 * Temporary holder for the current country.
	 */
	protected String country;

	/**
	 * Temporary holder for the current Language.
	 */
	protected String language;

	/**
	 * Are we are parsing a resource file?
	 */
	protected boolean isResource = false;
	
	/**
	 * This class represents a map of locales to resource files.
	 */
	protected HashMap<Locale, HashMap<ResourceKey, String>> map;

	/**
	 * Default constructor for the class.
	 */
	public XMLResourceParser() {
		map = new HashMap<Locale, HashMap<ResourceKey, String>>();
	}
	
	/**
	 * This function accepts an input stream a parses it
	 * for a resource file.
	 * @param in input stream the file is to be read from.
	 * @see onyx.framework.localization.IResourceParser#parse(java.io.InputStream)
	 */
	public boolean parse(InputStream in) {
		// A null stream is reported as a warning and returns false without clearing results from
		// an earlier parse.
		if(in == null){
			ErrorLog.getInstance().logWarning(this.getClass() + ".parse -- input stream is NULL");
			return false;
		}

		// init hashmap
		map.clear();

		InputSource is = new InputSource(in);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities or load external DTDs
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException | SAXException ex) {
			// the parser does not support these features; continue with its defaults
		}
		SAXParser sp;
		try {
			sp = factory.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);

			xr.parse(is);
		} catch (ParserConfigurationException ex) {
			ErrorLog.getInstance().logWarning(ex.getMessage());
			return false;
		} catch (SAXParseException ex) {
			ErrorLog.getInstance().logWarning(ex.getMessage());
			return false;
		} catch (SAXException ex) {
			ErrorLog.getInstance().logWarning(ex.getMessage());
			return false;
		} catch (IOException ex) {
			ErrorLog.getInstance().logWarning(ex.getMessage());
			return false;
		}

		return true;
	}
	
	/**
	 * Returns a map of resources keyed from a ResourceKey to the translated value.
	 * @return a map of resources keyed from a ResourceKey to the translated value.
	 * @see onyx.framework.localization.IResourceParser#getResources(java.util.Locale)
	 */
	public HashMap<ResourceKey, String> getResources(Locale locale) {
		// Returns null for a locale that had no entries in the last parse.
		return map.get(locale);
	}
	
	/**
	 * Returns the list of locales that was parsed for this resource.
	 * @return a list of locales that was parsed for this resource.
	 * @see onyx.framework.localization.IResourceParser#getLocales()
	 */
	public Set<Locale> getLocales() {
		// This is the live key set of the map, so it changes with the next parse.
		return map.keySet();
	}

	/**
	 * Temporary holders for the context of the parse.
	 */
	protected String parserLanguage;
	protected String parserCountry;
	protected String parserVariant;

	/**
	 * Is the current key in context?
	 * @return true if a language is set, and a country is set wherever a variant is.
	 */
	protected boolean inContext() {
		// Valid nesting is language, language with country, or language with country and variant;
		// a variant without a country, or anything without a language, is out of context.
		if (parserLanguage != null && parserCountry == null && parserVariant == null) {	// lang level
			return true;
		} else if (parserLanguage != null && parserCountry != null && parserVariant == null) { // country level
			return true;
		}else if (parserLanguage != null && parserCountry != null && parserVariant != null) { // variant level
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one text node in several chunks, so text is appended here and only read
		// at the end of the element.
		buffer.append(ch, start, length);
	}

	/**
	 * The element used to mark a resource file.
	 */
	protected static final String RESOURCE = "RESOURCE";
	
	/**
	 * The element used to mark a language.
	 */
	protected static final String LANGUAGE = "LANGUAGE";
	
	/**
	 * The element used to mark a country.
	 */
	protected static final String COUNTRY = "COUNTRY";
	
	/**
	 * The element used to mark a language variant.
	 */
	protected static final String VARIANT = "VARIANT";
	
	/**
	 * The element used to mark a resource.
	 */
	protected static final String RES = "RES";

	/**
	 * Attribute used to refer to name.
	 */
	protected static final String NAME = "name";

	/**
	 * Attribute used to refer to type.
	 */
	protected static final String TYPE = "type";

	/**
	 * Used to identify the default string type.
	 */
	protected static final String STRING = "string";

	/**
	 * Attribute used to refer to key.
	 */
	protected static final String KEY = "key";
	
	/**
	 * Attribute used to indicate the resource should be translated.
	 */
	protected static final String TRANSLATE = "translate";
	
	/**
	 * Attribute used to refer to the context.
	 */
	protected static final String CONTEXT = "context";
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) {
		String eName = qName;

		// Element names are compared without regard to case, so <resource> and <RESOURCE> both
		// count.
		if (eName.toUpperCase().equals(RESOURCE)) {
			isResource = true;
		}else if (isResource) {
			if (eName.toUpperCase().equals(LANGUAGE)) {
				parserLanguage = attrs.getValue(NAME);
			}else if (eName.toUpperCase().equals(COUNTRY)) {
				parserCountry = attrs.getValue(NAME);
			}else if (eName.toUpperCase().equals(VARIANT)) {
				parserVariant = attrs.getValue(NAME);
			}else if (eName.toUpperCase().equals(RES)) {
				// create resource key entry
				// determine entry type
				String typeStr = attrs.getValue(TYPE);
				// A missing or empty type defaults to "string".
				if(typeStr == null || typeStr.length() == 0)
					typeStr = STRING;
				
				// is the element translatable?
				String translateStr = attrs.getValue(TRANSLATE);
				boolean translate = true;
				if(translateStr != null && translateStr.length() > 0){
					// Any value other than "true", ignoring case, turns translation off; a missing
					// or empty attribute leaves it on.
					translate = Boolean.parseBoolean(translateStr);
				}
				
				// this is an optional value
				String context = attrs.getValue(CONTEXT);
				
				// The key is kept until the matching end tag, where it is paired with the text
				// collected in buffer.
				key = new ResourceKey(attrs.getValue(KEY), typeStr, context, translate, null);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String sName, String qName) {
		String eName = qName;

		// Unlike the other checks, this comparison is case-sensitive, so only an upper-case
		// closing tag ends resource mode.
		if (eName.equals(RESOURCE)) {
			isResource = false;
		} else if (isResource) {
			if (eName.toUpperCase().equals(LANGUAGE)) {
				parserLanguage = null;
			} else if (eName.toUpperCase().equals(COUNTRY)) {
				parserCountry = null;
			} else if (eName.toUpperCase().equals(VARIANT)) {
				parserVariant = null;
			} else if (eName.toUpperCase().equals(RES)) {
				if (this.inContext()) {	// only add if we are in the context we want
					// construct languagecode
					Locale currentLocale = new Locale(
						parserLanguage == null ? "" : parserLanguage,
						parserCountry == null ? "" : parserCountry,
						parserVariant == null ? "" : parserVariant
					);

					// get the map for the language, make new entry if needed
					if (!map.containsKey(currentLocale))
						map.put(currentLocale, new HashMap<ResourceKey, String>());
					
					// Surrounding whitespace is trimmed; a repeated key in the same locale
					// replaces the earlier value.
					map.get(currentLocale).put(key, buffer.toString().trim());
				}
			}

			// clear buffer
			buffer.setLength(0);
		}
	}
}
