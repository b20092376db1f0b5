/*
 * Keeps localized resource strings grouped by locale, each locale mapping resource keys to text. A
 * file or stream is read through a parser, either picked from the file extension or supplied by
 * the caller, and each locale the parser reports is stored with the map it returns. Resources can
 * also be added directly. Reads through getResources hand out copies, and save creates the target
 * file and its directories when needed before passing the object to a writer that streams it.
 */
package onyx.framework.localization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.ErrorLog;

public class LanguageResourceFile
{
  private File file;
  /**
   * One inner map per locale, taken from the parser or created on the first addResource or
   * addResources for that locale.
   */
  private HashMap<Locale, HashMap<ResourceKey,String>> map = new HashMap<Locale, HashMap<ResourceKey,String>>();

  public LanguageResourceFile(InputStream is)
  {
    this(new XMLResourceParser(), is);
  }
  
  public LanguageResourceFile(File f)
  {
    // The parser is chosen from the file name before the stream is opened, and the file is kept
    // for later saves.
    this(getResourceParser(f), f);
  }

  public LanguageResourceFile(IResourceParser parser, InputStream is)
  {
    this();
    boolean parsed;
    
    // A missing file arrives here as a null stream and leaves the object empty.
    if (is == null)
      return;

    parsed = parser.parse(is);

    if(parsed)
    {
      Set<Locale> locales = parser.getLocales();
      for(Locale locale:locales)
      {
        // The parser's map is stored as returned, not copied.
        HashMap<ResourceKey,String> map2 = parser.getResources(locale);
        map.put(locale, map2);
      }
    }
  }

  public LanguageResourceFile(IResourceParser parser, File f)
  {
    this(parser, getInputStream(f));
    file = f;
  }

  public LanguageResourceFile()
  {
    
  }
  
  public boolean save()
  {
    return save(new XMLResourceWriter());
  }
  
  public boolean save(IResourceWriter writer)
  {
    OutputStream os;

    // With no file set there is nowhere to save, so the method returns false.
    if(file == null)
      return false;

    int ctr = 0;
    // Makes up to 10 attempts to create the missing parent directories and then the file, falling
    // back to mkdir when mkdirs reports failure; the loop ends as soon as the file exists. A
    // creation error or an interrupt is logged and returns false. After 10 attempts the method
    // still tries to open the file, and a failure there is logged and returns false.
    while(!file.exists() && ctr < 10)
    {
      File parent = file.getAbsoluteFile().getParentFile();
      if(!parent.exists())
      {
        if(!parent.mkdirs())
          parent.mkdir();
      }

      if(parent.exists())
      {
        try
        {
          file.createNewFile();
        }
        catch (IOException e1)
        {
          ErrorLog.getInstance().logError("Unable to create new file: " + e1.getMessage());
          return false;
        }
      }

      try
      {
        Thread.sleep(0L);
      }
      catch (InterruptedException e)
      {
        ErrorLog.getInstance().logError("Interrupted while waiting to retry file creation operation: " + e.getMessage());
        return false;
      }
      
      ctr++;
    }

    try
    {
      os = new FileOutputStream(file);
    }
    catch(FileNotFoundException e)
    {
      ErrorLog.getInstance().logError("Unable to open file for writing: " + e.getMessage());
      return(false);
    }

    return save(writer, os);
  }

  public boolean save(OutputStream os)
  {
    return save(new XMLResourceWriter(), os);
  }

  public boolean save(IResourceWriter writer, OutputStream os)
  {
    // setResource comes first because write reads the resources from this object.
    writer.setResource(this);
    return writer.write(os);
  }

  public void setFile(File f)
  {
    file = f;
  }

  public File getFile()
  {
    return file;
  }
  
  public Map<ResourceKey,String> getResources(Locale locale)
  {
    // Returns a copy, so callers can change it without touching the stored map; an unknown locale
    // gives null.
    HashMap<ResourceKey,String> map2 = map.get(locale);
    // TODO: if map2 == null, we should throw an exception.  Let's be safe for now and
    // return null but it probably should be an exception
    if(map2 == null)
      return null;
    else
      return new HashMap<ResourceKey,String>(map2);// Makes a copy
  }

  public Set<Locale> getLocales()
  {
    // Live key view of the stored locales.
    return map.keySet();
  }
  
  public String toString()
  {
    return file.toString();
  }

  public ArrayList<ResourceEntry> getAllResourceEntries()
  {
    ArrayList<ResourceEntry> list = new ArrayList<ResourceEntry>();
    // For example, two locales holding 3 and 2 resources give a list of 5 entries, one per locale
    // and key.
    for(Locale locale : getLocales())
    {
      Map<ResourceKey,String> resources = getResources(locale);
      for(Map.Entry<ResourceKey,String> entry : resources.entrySet())
        list.add(new ResourceEntry(entry.getKey(), entry.getValue(), locale));
    }
    return list;
  }

  public ArrayList<ResourceEntry> getResourceEntries(Locale locale)
  {
    ArrayList<ResourceEntry> list = new ArrayList<ResourceEntry>();
    Map<ResourceKey,String> keymap = getResources(locale);
    // An unknown locale gives an empty list rather than null.
    if(keymap == null)
      return list;
    for(Map.Entry<ResourceKey,String> entry : keymap.entrySet())
      list.add(new ResourceEntry(entry.getKey(), entry.getValue(), locale));
    return list;
  }

  public Map<Locale,String> getResource(ResourceKey key)
  {
    HashMap<Locale,String> langtomap = new HashMap<Locale,String>();
    Set<Locale> locales = getLocales();

    // Only locales that hold a value for the key appear in the result; each lookup copies that
    // locale's map through getResources.
    for (Locale lang : locales)
    {
      String value = getResource(key, lang);
      if(value != null)
        langtomap.put(lang, value);
    }

    return langtomap;
  }

  /**
   * Returns the resource value of a given ResourceKey in the given Locale
   */
  public String getResource(ResourceKey key, Locale locale)
  {
    Map<ResourceKey,String> list = getResources(locale);
    if(list != null && list.containsKey(key))
      return list.get(key);
    else
      return null;
  }

  public void addResource(Locale locale, ResourceKey key, String value)
  {
    // Creates the locale's map on first use; an existing value for the same key is replaced.
    if (!map.containsKey(locale))
      map.put(locale, new HashMap<ResourceKey,String>());
    map.get(locale).put(key, value);
  }

  public void addResources(Locale locale, Map<ResourceKey,String> keys)
  {
    if (!map.containsKey(locale))
      map.put(locale, new HashMap<ResourceKey,String>());

    Map<ResourceKey,String> toMap = map.get(locale);
    // Entries are copied into the stored map, overriding any with the same key; the passed map
    // itself is not kept.
    for(Map.Entry<ResourceKey,String> entry : keys.entrySet())
      toMap.put(entry.getKey(), entry.getValue());
  }
  /**
   * Returns the number of entries in the locale
   */
  public int getSize(Locale locale)
  {
    Map<ResourceKey,String> list = getResources(locale);
    // A locale with no map counts as 0.
    if(list == null)
      return 0;
    else
      return list.size();
  }

  public static InputStream getInputStream(File f)
  {
    try
    {
      return new FileInputStream(f);
    }
    catch(FileNotFoundException e)
    {
      return null;
    }
  }

  private static IResourceParser getResourceParser(File f)
  {
    // Upper-casing makes the extension test case-insensitive, so "menu.rc" also gets the RC
    // parser; any other name gets the XML parser.
    String name = f.getName().toUpperCase();
    if(name.endsWith(".RC"))
      return new RCResourceParser();
    else
      return new XMLResourceParser();
  }
}
