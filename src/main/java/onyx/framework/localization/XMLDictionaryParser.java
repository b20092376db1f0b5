package onyx.framework.localization;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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
 * SAX handler that reads a dictionary in the form {@link XMLDictionaryWriter} writes:
 * <pre>
 * &lt;dictionary&gt;
 *   &lt;language name="en"&gt;
 *     &lt;entry id="1" [context="..."]&gt;value&lt;/entry&gt;
 *     &lt;country name="US"&gt; ... &lt;variant name="..."&gt; ... &lt;/variant&gt; &lt;/country&gt;
 *   &lt;/language&gt;
 * &lt;/dictionary&gt;
 * </pre>
 * Entries with the same id in different locales are translations of one another; the entry of
 * the base locale (English) is the key.
 */
public class XMLDictionaryParser extends DefaultHandler implements IDictionaryParser
{
  /** Maps each base-locale key to its translations, one entry per other locale. */
  protected HashMap<DictionaryKey, HashMap<Locale, DictionaryKey>> map;
  /** The locales found. */
  protected HashSet<Locale> locales;
  /** The locale of the keys. */
  protected Locale baseLocale = Locale.ENGLISH;
  /** The entries of each id, one per locale, in document order. */
  protected LinkedHashMap<String, HashMap<Locale, DictionaryKey>> entriesById;
  /** Collects the text of the current entry. */
  protected StringBuffer buffer = new StringBuffer();
  protected String language = "";
  protected String country = "";
  protected String variant = "";
  protected String id;
  protected String context;
  /** Has a dictionary tag been found? */
  protected boolean isDictionary = false;

  protected static final String DICTIONARY = "dictionary";
  protected static final String LANGUAGE = "language";
  protected static final String COUNTRY = "country";
  protected static final String VARIANT = "variant";
  protected static final String ENTRY = "entry";
  protected static final String NAME = "name";
  protected static final String ID = "id";
  protected static final String CONTEXT = "context";

  public XMLDictionaryParser()
  {
    map = new HashMap<DictionaryKey, HashMap<Locale, DictionaryKey>>();
    locales = new HashSet<Locale>();
    entriesById = new LinkedHashMap<String, HashMap<Locale, DictionaryKey>>();
  }

  public boolean parse(InputStream in)
  {
    if (in == null)
    {
      ErrorLog.getInstance().logWarning(getClass() + ".parse -- input stream is NULL");
      return false;
    }
    map.clear();
    entriesById.clear();
    SAXParserFactory factory = SAXParserFactory.newInstance();
    try
    {
      // external entities and DTDs are never resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = factory.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      xmlReader.setContentHandler(this);
      xmlReader.parse(new InputSource(in));
    }
    catch (ParserConfigurationException e)
    {
      ErrorLog.getInstance().logWarning(e.getMessage());
      return false;
    }
    catch (SAXException e)
    {
      ErrorLog.getInstance().logWarning(e.getMessage());
      return false;
    }
    catch (IOException e)
    {
      ErrorLog.getInstance().logWarning(e.getMessage());
      return false;
    }
    // Each id becomes one key, taken from its base-locale entry; the others are its translations.
    for (Map.Entry<String, HashMap<Locale, DictionaryKey>> e : entriesById.entrySet())
    {
      HashMap<Locale, DictionaryKey> translations = e.getValue();
      DictionaryKey baseKey = translations.remove(baseLocale);
      if (baseKey != null)
        map.put(baseKey, translations);
      else
        ErrorLog.getInstance().logError("No base key available for entry " + e.getKey() + ": " + translations.toString());
    }
    return true;
  }

  public Map<Locale, DictionaryKey> getEntries(DictionaryKey key)
  {
    return map.get(key);
  }

  public Set<DictionaryKey> getEntries()
  {
    return map.keySet();
  }

  public Set<Locale> getLocales()
  {
    return locales;
  }

  public Locale getBaseLocale()
  {
    return baseLocale;
  }

  public void characters(char buf[], int offset, int len)
  {
    buffer.append(buf, offset, len);
  }

  public void startElement(String namespaceURI, String localName, String rawName, Attributes attr)
  {
    if (!isDictionary && rawName.equals(DICTIONARY))
      isDictionary = true;
    if (!isDictionary)
      return;
    if (rawName.equals(LANGUAGE))
    {
      language = attr.getValue(NAME);
      country = "";
      variant = "";
    }
    else if (rawName.equals(COUNTRY))
    {
      country = attr.getValue(NAME);
      variant = "";
    }
    else if (rawName.equals(VARIANT))
    {
      variant = attr.getValue(NAME);
    }
    else if (rawName.equals(ENTRY))
    {
      id = attr.getValue(ID);
      context = attr.getValue(CONTEXT);
      buffer.setLength(0);
    }
  }

  public void endElement(String namespaceURI, String localName, String rawName)
  {
    if (rawName.equals(DICTIONARY))
      isDictionary = false;
    if (!isDictionary)
      return;
    if (rawName.equals(ENTRY))
    {
      Locale locale = new Locale(language, country, variant);
      HashMap<Locale, DictionaryKey> entries = entriesById.get(id);
      if (entries == null)
      {
        entries = new HashMap<Locale, DictionaryKey>();
        entriesById.put(id, entries);
      }
      entries.put(locale, new DictionaryKey(buffer.toString(), context));
      locales.add(locale);
    }
    else if (rawName.equals(VARIANT))
    {
      variant = "";
    }
    else if (rawName.equals(COUNTRY))
    {
      country = "";
      variant = "";
    }
    buffer.setLength(0);
  }
}
