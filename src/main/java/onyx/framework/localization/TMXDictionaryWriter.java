/*
 * Writes a DictionaryFile as UTF-8 TMX 1.4: a byte-order mark, the XML declaration, a header
 * naming the dictionary's base locale, then one translation unit per base-locale key. Units are
 * sorted by key and the translations inside each by locale string, with the base-locale segment
 * written first. When built with an output locale, only units that have that locale's translation
 * are written, each with just the base and that locale. setDictionary must be called before
 * writing.
 */
package onyx.framework.localization;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

public class TMXDictionaryWriter extends XMLWriter implements IDictionaryWriter
{
  /**
   * Source of keys, locales and translations; unset until setDictionary, which write needs first.
   */
  private DictionaryFile df;
  
  /**
   * Fixed once per writer, so every file written by the same instance carries the same creation
   * date.
   */
  private String creationDate;
  
  /**
   * Null means all locales are written; otherwise output is limited as described in
   * writeTranslationUnits.
   */
  private Locale outLocale;
  
  public TMXDictionaryWriter()
  {
    // Compact UTC stamp with a literal T and trailing Z; the time zone is set so the Z suffix
    // holds.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    creationDate = dateFormat.format(Calendar.getInstance().getTime());
    
  }
  
  public TMXDictionaryWriter(Locale outLocale)
  {
    this();
    this.outLocale = outLocale;
  }

  public void setDictionary(DictionaryFile df)
  {
    this.df = df;
  }

  public boolean write(OutputStream os)
  {
    boolean result = true;
    
    try
    {
      BufferedOutputStream bos = new BufferedOutputStream(os);
      OutputStreamWriter out = new OutputStreamWriter(bos, "UTF-8");
      
      // The BOM goes straight to the byte stream before anything passes through the character
      // writer, so it comes first in the output.
      writeBOM(bos, BOM.UTF8);
      
      out.write(getHeaderString("UTF-8"));
      out.write("<tmx version=\"1.4\">\n");
      writeHeader(out, 1);
      out.write(getIndentString(1));
      out.write("<body>\n");
      
      writeTranslationUnits(out, 2);
      
      out.write("</body>\n");
      out.write("</tmx>\n");
      
      // Closing the writer flushes its encoded text into bos; skipping it would lose buffered
      // output.
      out.close();
      
      bos.close();
      os.close();
    }
    catch (FileNotFoundException fnfe)
    {
      ErrorLog.getInstance().logError(TMXDictionaryWriter.class + ": Could not find the file specified.");
      result = false;
    }
    catch (UnsupportedEncodingException e)
    {
      ErrorLog.getInstance().logError(TMXDictionaryWriter.class + ": Unsupported Encoding Error.");
      result = false;
    }
    catch (IOException e)
    {
      ErrorLog.getInstance().logError(TMXDictionaryWriter.class + ": I/O Error.");
      result = false;
    }
    return result;
  }
  
  private void writeTranslationUnits(OutputStreamWriter writer, int depth) 
      throws IOException
  {
    Locale base = df.getBaseLocale();
    
    Set<DictionaryKey> entries = df.getEntries();
    // Sorted by Locale.toString, so "de_DE" comes before "fr"; the base is then removed because it
    // is always written first.
    LinkedList<Locale> locales = new LinkedList<Locale>(df.getLocales());
    Collections.sort(locales, new LocaleCompare());
    locales.remove(base);
    DictionaryKey key;
    
    LinkedList<DictionaryKey> sortedentries = new LinkedList<DictionaryKey>();
    for (DictionaryKey ek : entries)
    {
      sortedentries.add(ek);
    }
    
    // Uses DictionaryKey's own ordering, so output order does not depend on hash-set iteration.
    Collections.sort(sortedentries);
    for (DictionaryKey ek : sortedentries)
    {
      Map<Locale, DictionaryKey> translations = df.getEntries(ek);
      
      if (outLocale != null)
      {
        // Units without a translation for the chosen locale produce no tu element at all.
        if (translations.get(outLocale) == null)
        {
          // ignore this entry
          continue;
        }
      }
      
      writer.write(getIndentString(depth));
      writer.write("<tu>\n");
      // Child elements of tu go one level deeper; depth is restored before the closing tag.
      ++depth;
      
      String context = ek.getContext();
      // output context if it exists
      if (context != null && !context.equals(""))
      {
        writer.write(getIndentString(depth));
        writer.write("<prop type=\"context\">" + XMLUtil.sanitizeXMLString(context) + "</prop>\n");
      }
      
      // write out the base language first
      writeEntry(writer, ek, base, depth);
      
      // then iterate through any translations
      for (Locale locale : locales)
      {
        key = translations.get(locale);
        if (key != null)
        {
          // Locales are compared with equals.
          if (outLocale != null && !outLocale.equals(locale))
            continue;
          writeEntry(writer, key, locale, depth);
        }
      }
      
      --depth;
      writer.write(getIndentString(depth));
      writer.write("</tu>\n");
    }
    
  }
  
  private void writeHeader(OutputStreamWriter writer, int depth)
      throws IOException
  {
    writer.write(getIndentString(depth));
    writer.write("<header\n");
    ++depth;
    
    writer.write(getIndentString(depth));
    writer.write("creationdate=\"" + creationDate + "\"\n");
    writer.write(getIndentString(depth));
    writer.write("creationtool=\"Onyx: TMXDictionaryWriter\"\n");
    writer.write(getIndentString(depth));
    writer.write("creationtoolversion=\"1.0\"\n");
    
    writer.write(getIndentString(depth));
    writer.write("segtype=\"sentence\"\n");
    
    writer.write(getIndentString(depth));
    writer.write("o-tmf=\"unknown\"\n");
    
    writer.write(getIndentString(depth));
    writer.write("adminlang=\"en-US\"\n");

    writer.write(getIndentString(depth));
    // srclang is the base locale of the dictionary.
    writer.write("srclang=\"" + getLocale(df.getBaseLocale()) + "\"\n");
    
    writer.write(getIndentString(depth));
    writer.write("datatype=\"unknown\"/>\n");
    
  }
  
  private void writeEntry(OutputStreamWriter writer, DictionaryKey entry, 
      Locale locale, int depth)
      throws IOException
  {
    writer.write(getIndentString(depth));
    // Segment text is passed through XMLUtil.sanitizeXMLString before being placed inside the seg
    // element.
    writer.write("<tuv xml:lang=\"" + getLocale(locale) + "\">"
        + "<seg>" + XMLUtil.sanitizeXMLString(entry.getValue()) + "</seg>" +
        "</tuv>\n");
  }
  
  private class LocaleCompare implements Comparator<Locale>
  {
    public int compare(Locale o1, Locale o2)
    {
      // just compare the toString values
      return o1.toString().compareTo(o2.toString());
    }
  }

  /**
   * Builds the xml:lang value: Locale("de","DE","x") gives "de-DE" and Locale("en") gives "en".
   */
  private String getLocale(Locale locale)
  {
    String language = locale.getLanguage();
    String country = locale.getCountry();
    if (!country.equals(""))
      language += ("-" + country);
    // the variant is ignored
    return language;
  }


  public static void main(String[] args)
  {
    long time = System.currentTimeMillis();
    
    // read dictionary
    TMXDictionaryParser parser = new TMXDictionaryParser();
    // Reads a dictionary with the TMX parser, then writes it both as TMX and through
    // XMLDictionaryWriter.
    DictionaryFile xmldict = new DictionaryFile(parser, new File("E:\\source\\pshop-stable\\JavaApps\\Install\\res\\dictionary.xml"));


    TMXDictionaryWriter tmxwriter = new TMXDictionaryWriter();
    tmxwriter.setDictionary(xmldict);
    tmxwriter.write(new File("E:\\temp\\tmx_dictionary.xml"));

    
    XMLDictionaryWriter writer = new XMLDictionaryWriter();
    
    
    writer.setDictionary(xmldict);
    writer.write(new File("E:\\temp\\xml_dictionary.xml"));
    
    System.out.println("Finished convert: " + (System.currentTimeMillis() - time) + "ms.");
    
  }
  
  /**
   * Returns null instead of throwing when the file cannot be opened.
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

}
