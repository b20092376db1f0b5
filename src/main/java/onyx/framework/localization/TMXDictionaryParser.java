/*
 * Builds a translation dictionary from TMX XML by streaming it through SAX, with this object as
 * its own content handler. Each translation unit collects one key per locale in tempKeys; when the
 * unit closes, the key for the base locale becomes the lookup key in map and the others become its
 * translations. characters() accumulates text in buffer, endElement() consumes and clears it, and
 * inline markup elements move pending text into segBuffer, so these callbacks share state and rely
 * on SAX's document order. parse() must finish before getEntries() or getLocales() return anything
 * useful.
 */
package onyx.framework.localization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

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

public class TMXDictionaryParser extends DefaultHandler implements IDictionaryParser
{
  /**
   * Maps each base-locale key to its translations keyed by locale; the base locale itself is never
   * stored in the inner map, because endElement removes it from tempKeys first.
   */
  protected HashMap<DictionaryKey, HashMap<Locale, DictionaryKey>> map;
  
  /** The locales found. */
  protected HashSet<Locale> locales;
  
  /**
   * Used until a HEADER element supplies srclang, and reused for every later unit to pick which
   * segment becomes the lookup key.
   */
  protected Locale baseLocale = Locale.ENGLISH;
  
  /**
   * Raw character data since the last end element inside the TMX tag, including surrounding
   * whitespace, which is why consumers trim it.
   */
  protected StringBuffer buffer = new StringBuffer();
  
  /**
   * Holds segment text gathered before and between inline elements, so that text inside those
   * elements can be left out of the stored value.
   */
  protected StringBuffer segBuffer = new StringBuffer();
  
  /** The current context. */
  protected String context;
  
  /** The property type. */
  protected String propType;
  
  /** The current locale. */
  protected Locale locale;
  
  /**
   * Per-unit scratch map, cleared on each TU start; a copy is stored in map because this instance
   * is reused for the next unit.
   */
  protected HashMap<Locale, DictionaryKey> tempKeys;
  
  /** Has a TMX tag been found? */
  protected boolean isDictionary = false;
  
  /**
   * Element names are compared upper-cased, so matching ignores the case of tags in the file.
   */
  protected static final String TMX = "TMX";
  protected static final String HEADER = "HEADER";
  protected static final String BODY = "BODY";
  protected static final String TU = "TU";
  protected static final String TUV = "TUV";
  protected static final String SEG = "SEG";
  protected static final String PROP = "PROP";
  protected static final String BPT = "BPT";
  protected static final String EPT = "EPT";
  protected static final String PH = "PH";
  protected static final String HI = "HI";
  protected static final String IT = "IT";
  
  /**
   * ID, NAME and STRING are not read by this handler.
   */
  protected static final String ID = "id";
  protected static final String NAME = "name";
  protected static final String STRING = "string";
  protected static final String TYPE = "type";
  /**
   * Attribute names are matched as given, so these stay lower-case, unlike the element names
   * above.
   */
  protected static final String LOCALE = "xml:lang";
  protected static final String SOURCELOCALE = "srclang";
  

  /**
   * Constructor.
   */
  public TMXDictionaryParser()
  {
    map = new HashMap<DictionaryKey, HashMap<Locale, DictionaryKey>>();
    tempKeys = new HashMap<Locale, DictionaryKey>();
    locales = new HashSet<Locale>();
  }
  
  //-------------------------------------------------------------------------
  // parse() - from IDictionaryParser
  //
  public boolean parse(InputStream in)
  {
    if (in == null)
    {
      ErrorLog.getInstance().logWarning(getClass() + ".parse -- input stream is NULL");
      return false;
    }
    // Only the entry map is reset; locales and baseLocale keep the values from any earlier parse.
    map.clear();
    
    InputSource input = new InputSource(in);
    
    SAXParserFactory factory = SAXParserFactory.newInstance();
    try
    {
      // external entities and DTDs are never resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = factory.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      // Registers this object so the SAX callbacks below fill map, tempKeys and locales during the
      // parse call.
      xmlReader.setContentHandler(this);
      xmlReader.parse(input);
    }
    catch (ParserConfigurationException e)
    {
      ErrorLog.getInstance().logWarning(e.getMessage());
      return false;
    }
    catch (SAXParseException e)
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
    catch (NumberFormatException e)
    {
      ErrorLog.getInstance().logWarning(e.getMessage());
      return false;
    }
    catch (Exception e)
    {
      // Any other exception raised from the handler callbacks also ends up here, so parse reports
      // failure with false and logs a warning instead of throwing.
      ErrorLog.getInstance().logWarning(e.getMessage());
      return false;
    }
    return true;
  }

  //-------------------------------------------------------------------------
  // getEntries(DictionaryKey key) - from IDictionaryParser
  //
  public Map<Locale, DictionaryKey> getEntries(DictionaryKey key)
  {
    // Returns the live inner map, or null when the key is not a base-locale key.
    return map.get(key);
  }

  //-------------------------------------------------------------------------
  // getEntries() - from IDictionaryParser
  //
  public Set<DictionaryKey> getEntries()
  {
    // Returns the live key set, so later parse calls change what callers already hold.
    return map.keySet();
  }

  //-------------------------------------------------------------------------
  // getLocales()
  //
  public Set<Locale> getLocales()
  {
    return locales;
  }
  
  //-------------------------------------------------------------------------
  // getBaseLocale()
  //
  public Locale getBaseLocale()
  {
    return baseLocale;
  }
  
  //=========================================================================
  // DefaultHandler Method Overrides
  //
  
  //-------------------------------------------------------------------------
  // characters()
  //
  public void characters(char buf[], int offset, int len)
  {
    buffer.append(buf, offset, len);
  }
  
  //-------------------------------------------------------------------------
  // startElement()
  //
  public void startElement(String namespaceURI, String localName, String rawName, Attributes attr)
  {
    // rawName is the qualified name, so a namespace prefix on a tag would stop it from matching.
    String element = rawName.toUpperCase();
    
    if (!isDictionary && element.equals(TMX))
    {
      isDictionary = true;
    }
    
    // Elements before the opening TMX tag, or after it closes, are ignored, but their text still
    // goes into buffer.
    if (isDictionary) // only elements within a TMX tag are handled
    {
      if (element.equals(TU))
      {
        // Units without a context property get an empty context rather than the previous unit's.
        context = "";
        tempKeys.clear();
      }
      else if (element.equals(TUV))
      {
        locale = getLocale(attr.getValue(LOCALE));
      }
      else if (element.equals(PROP))
      {
        propType = attr.getValue(TYPE);
      }
      else if (element.equals(HEADER))
      {
        baseLocale = getLocale(attr.getValue(SOURCELOCALE));
      }
      else if (element.equals(BPT) || element.equals(EPT)
          || element.equals(PH) || element.equals(HI) || element.equals(IT))
      {
        // Flushes the segment text seen so far; at the inline element's end buffer is cleared,
        // dropping its inner text. For <seg>Hello <ph>{0}</ph> world</seg> segBuffer gets "Hello
        // ", "{0}" is discarded, and " world" is appended at SEG end, giving "Hello  world".
        segBuffer.append(buffer.toString());
        buffer.setLength(0);
      }
    }
  }
  
  //-------------------------------------------------------------------------
  // endElement()
  // 
  public void endElement(String namespaceURI, String localName, String rawName) 
  {
    String element = rawName.toUpperCase();
    
    if (element.equals(TMX))
    {
      isDictionary = false;
    }
    
    if (isDictionary) // only elements within a TMX tag are handled
    {
      if (element.equals(TU))
      {
        // Removing the base entry leaves only translations in tempKeys, which is what gets copied
        // or merged below.
        DictionaryKey baseKey = tempKeys.remove(baseLocale);
        if (baseKey != null)
        {
          if (!map.containsKey(baseKey))
          {
            // Copied because tempKeys is cleared when the next TU starts.
            map.put(baseKey, new HashMap<Locale, DictionaryKey>(tempKeys));
          }
          else
          {
            // A second unit with the same base text and context merges in: new locales are added
            // and logged, and a differing translation for a known locale is logged while the first
            // one stays.
            HashMap<Locale, DictionaryKey> existing = map.get(baseKey);
            for (Map.Entry<Locale, DictionaryKey> entry : tempKeys.entrySet())
            {
              if (!existing.containsKey(entry.getKey()))
              {
                existing.put(entry.getKey(), entry.getValue());
                ErrorLog.getInstance().logError("Dictionary addition: " + baseKey.toString() + 
                    " translation: " + entry.getValue().toString());
              }
              else
              {
                if (!existing.get(entry.getKey()).equals(entry.getValue()))
                {
                  ErrorLog.getInstance().logError("Dictionary duplicate: " + baseKey.toString() + 
                      " translations: " + existing.get(entry.getKey()).toString() + 
                      " and " + entry.getValue().toString());
                }
              }
            }
          }
        }
        else
        {
          // Units lacking a segment in the base locale are logged and their translations dropped.
          ErrorLog.getInstance().logError("No base key available for set: " + tempKeys.toString());
        }
      }
      else if (element.equals(TUV))
      {
        locale = null;
      }
      else if (element.equals(PROP))
      {
        // only context properties are used
        if (propType.equals("context"))
          context = buffer.toString().trim();
      }
      else if (element.equals(SEG))
      {
        segBuffer.append(buffer.toString());
        // Trimming strips whitespace collected between TUV and SEG, which buffer still holds
        // because neither start tag clears it. The key carries the context of the enclosing unit,
        // so identical text under different contexts gives distinct keys.
        tempKeys.put(locale, new DictionaryKey(segBuffer.toString().trim(), context));
        locales.add(locale);
        segBuffer.setLength(0);
      }
      // Clearing on every end element confines buffer to text since the last closing tag.
      buffer.setLength(0);
    }
  }

  
  //=========================================================================
  // Static Methods
  //
  
  //-------------------------------------------------------------------------
  // main()
  //
  public static void main(String[] args)
  {
    long time = System.currentTimeMillis();
    
    // Loads one TMX file, writes the whole dictionary back out, then writes one file per locale
    // found, each holding only units that have that locale's translation.
    File input = new File("E:/source/pshop-stable/JavaApps/Install/res/merge/ONYX-PL.tmx");
    
    TMXDictionaryParser parser = new TMXDictionaryParser();
    
    DictionaryFile tmxdict = new DictionaryFile(parser, input);
    
    TMXDictionaryWriter tmxwriter = new TMXDictionaryWriter();
    tmxwriter.setDictionary(tmxdict);
    tmxwriter.write(new File("F:\\temp\\dictionary.tmx"));
    
    File outdir = new File("F:\\temp\\individual");
    for (Locale locale : tmxdict.getLocales())
    {
      tmxwriter = new TMXDictionaryWriter(locale);
      tmxwriter.setDictionary(tmxdict);
      tmxwriter.write(new File(outdir, "dictionary-" + locale.toString() + ".tmx"));
    }
    
    System.out.println("Finished convert: " + (System.currentTimeMillis() - time) + "ms.");
    
  }
  
  /**
   * Returns null when the file cannot be opened; parse logs a warning and returns false for a null
   * stream.
   */
  public static InputStream getInputStream(File input)
  {
    try
    {
      return new FileInputStream(input);
    }
    catch (FileNotFoundException e)
    {
    }
    return null;
  }
  
  //=========================================================================
  // Private Methods
  //

  // Converts a "lang-country-variant" string into a Locale
  private Locale getLocale(String locale)
  {
    // Splits on hyphens: "en" gives Locale("en","",""), "pt-BR" gives Locale("pt","BR",""), and a
    // third part becomes the variant; parts beyond three are ignored.
    StringTokenizer tok = new StringTokenizer(locale, "-");
    String lang = tok.nextToken();
    String country = "";
    String variant = "";
    if (tok.hasMoreTokens())
    {
      country = tok.nextToken();
      if (tok.hasMoreTokens())
        variant = tok.nextToken();
    }
    return new Locale(lang, country, variant);
  }
  

  
}
