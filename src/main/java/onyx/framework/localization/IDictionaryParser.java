package onyx.framework.localization;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Implemented by dictionary parsers to provide a consistent interface to their consumers */
public interface IDictionaryParser
{
  /** Parses a given input XML stream */
  public boolean parse(InputStream inputStream);

  /** Returns the dictionary entries for a given DictionaryKey */
  public Map<Locale,DictionaryKey> getEntries(DictionaryKey entry);

  /**
   * Returns all of the DictionaryKeys for this
   * dictionary.
   */
  public Set<DictionaryKey> getEntries();

  /**
   * Returns the locales that this parser
   * will be returning keys for.
   */
  public Set<Locale> getLocales();
  
  /**
   * The locale the keys themselves are in. DictionaryFile adopts it, together with getLocales and
   * getEntries, only when parse returns true.
   */
  public Locale getBaseLocale();

  public static class Factory
  {
    /**
     * Any format but "tmx", in any case, gives the XML parser. A null format throws.
     */
    public static IDictionaryParser getParser(String format)
    {
      if(format.equalsIgnoreCase("tmx"))
        return new TMXDictionaryParser();
      else
        return new XMLDictionaryParser();
    }
  }
}
