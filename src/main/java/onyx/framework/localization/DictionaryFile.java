/*
 * Holds a translation dictionary in which each source key maps to its translations, one per
 * locale, alongside a base locale and the set of locales seen. Instances are filled either by a
 * parser, whose results are copied into fresh collections, or through addEntry. They are written
 * out by handing the whole object to a writer, which streams it.
 */
package onyx.framework.localization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.ErrorLog;

public class DictionaryFile
{
  private Locale base;
  private Set<Locale> locales;
  private File file;

  /**
   * The outer key is the source term, and the inner map gives that term's translation in each
   * locale; addEntry creates inner maps on demand.
   */
  private HashMap<DictionaryKey,Map<Locale,DictionaryKey>> map = new HashMap<DictionaryKey,Map<Locale,DictionaryKey>>();

  public DictionaryFile()
  {
    base = Locale.ENGLISH;
    locales = new HashSet<Locale>();
  }

  public DictionaryFile(File f)
  {
    // For a missing file, getInputStream returns null, and that null is passed on to the parser
    // unchanged.
    this(new XMLDictionaryParser(), f);
  }

  public DictionaryFile(IDictionaryParser parser, File f)
  {
    this(parser, getInputStream(f));
    // file is assigned only after the parsing constructor returns, because this(...) must be the
    // first statement.
    file = f;
  }

  public DictionaryFile(InputStream is)
  {
    this(new XMLDictionaryParser(), is);
  }

  public DictionaryFile(IDictionaryParser parser, InputStream is)
  {
    this();
    boolean parsed;

    // If parsing fails, the dictionary keeps the English base and no entries. The locale set and
    // each entry's locale map are copied, so later changes here do not reach the parser's
    // collections.
    parsed = parser.parse(is);

    if(parsed)
    {
      base = parser.getBaseLocale();
      locales = new HashSet<Locale>(parser.getLocales());

      for(DictionaryKey s : parser.getEntries())
        map.put(s, new HashMap<Locale,DictionaryKey>(parser.getEntries(s)));
    }
  }

  public boolean save(IDictionaryWriter writer, OutputStream os)
  {
    // The writer is given this dictionary before write is called, because write reads from it.
    writer.setDictionary(this);
    return writer.write(os);
  }

  public boolean save(IDictionaryWriter writer, File f)
  {
    OutputStream os;

    // Returns false for a null file, or when the file or its parent directories cannot be created
    // or opened; FileOutputStream truncates an existing file.
    if(f == null)
      return false;

    if(!f.exists())
    {
      try
      {
        File parent = f.getParentFile();
        if(parent != null && !parent.exists())
          parent.mkdirs();
        f.createNewFile();
      }
      catch (IOException e)
      {

        return false;
      }
    }

    try
    {
      os = new FileOutputStream(f);
    }
    catch(FileNotFoundException e)
    {

      return false;
    }

    return save(writer, os);
  }

  public void setFile(File f)
  {
    file = f;
  }

  public File getFile()
  {
    return file;
  }

  public Locale getBaseLocale()
  {
    return base;
  }

  public boolean hasTranslation(DictionaryKey key, Locale locale)
  {
    Map<Locale,DictionaryKey> locals;

    // False when the key is unknown or has no translation for this locale.
    locals = map.get(key);
    if(locals == null)
      return(false);

    return locals.containsKey(locale);
  }

  public boolean hasEntry(DictionaryKey key)
  {
    return map.containsKey(key);
  }

  public Set<DictionaryKey> getEntries()
  {
    // Returns the map's live key view, so removing a key from it removes that entry.
    return map.keySet();
  }

  public Map<Locale,DictionaryKey> getEntries(DictionaryKey key)
  {
    // Returns the stored inner map itself, or null for an unknown key.
    return map.get(key);
  }

  public DictionaryKey getTranslation(DictionaryKey key, Locale locale)
  {
    Map<Locale,DictionaryKey> locals;

    locals = map.get(key);
    if(locals == null)
      return null;

    return locals.get(locale);
  }

  public void addEntry(DictionaryKey key, DictionaryKey trans, Locale locale)
  {
    Map<Locale,DictionaryKey> locals;

    // Nothing is stored for null arguments or when locale is the very Locale object held as base.
    // Otherwise the locale is recorded in locales before the entry is written.
    if(key == null || trans == null || locale == null || locale == base)
      return;

    locales.add(locale);

    locals = map.get(key);
    if(locals == null)
    {
      locals = new HashMap<Locale,DictionaryKey>();
      map.put(key, locals);
    }

    // Replacing a translation with a different one logs a warning, while an equal one is rewritten
    // silently; either way the new value is stored.
    if(locals.containsKey(locale))
    {
      if(!locals.get(locale).equals(trans))
      {
        ErrorLog.getInstance().logError("Warning, overwriting dictionary entry [" + key + "]: " + locals.get(locale) + " with " + trans);
      }
    }

    locals.put(locale, trans);
  }

  public String toString()
  {
    // Gives "null" when no file has been set.
    return String.valueOf(file);
  }

  public static InputStream getInputStream(File f)
  {
    try
    {
      // Returns null when the file is missing or cannot be opened.
      return new FileInputStream(f);
    }
    catch(FileNotFoundException e)
    {
      return null;
    }
  }

  public Set<Locale> getLocales()
  {
    return(locales);
  }

  /**
   * returns a dictionary containing a locale only
   */
  public DictionaryFile getLocaleDictionary(Locale locale)
  {
    DictionaryFile dictionary;

    dictionary = new DictionaryFile();

    // Copies only keys that have a translation in the requested locale, each into a one-entry map.
    // Entries go straight into the new map, bypassing addEntry's checks, and the translation
    // objects are shared with this dictionary.
    for(DictionaryKey key : map.keySet())
    {
      Map<Locale,DictionaryKey> entry;
      DictionaryKey value;

      entry = map.get(key);
      value = entry.get(locale);
      if(value != null)
      {
        Map<Locale,DictionaryKey> val;

        val = new HashMap<Locale,DictionaryKey>(1);
        val.put(locale, value);
        dictionary.map.put(key, val);
      }
    }

    return(dictionary);
  }
}
