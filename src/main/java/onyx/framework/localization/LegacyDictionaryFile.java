/*
 * Builds a dictionary from a tab-separated glossary text file, each line holding a source term and
 * its translation. The superclass first loads the output file, then the input is decoded in the
 * given charset. Each valid line adds a translation for the fixed locale unless one already
 * exists. main decodes one glossary with each encoding in a list and saves a TMX file per
 * encoding.
 */
package onyx.framework.localization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.StringTokenizer;

public class LegacyDictionaryFile extends DictionaryFile
{
  private Locale locale;
  private Charset charset;

  String key;
  String trans;

  LegacyDictionaryFile(File output, File input, Locale loc, Charset cs)
  {
    super(output);
    locale  = loc;

    if(cs == null)
      charset = Charset.forName("UTF-8");
    else
      charset = cs;

    // Runs after locale and charset are set, because parse and process depend on them.
    parse(input);
  }

  public void parse(File input)
  {
    BufferedReader reader;
    try
    {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(input), charset));
    }
    catch(FileNotFoundException e)
    {
      return;
    }
    try
    {
      String line = null;
      while((line = reader.readLine()) != null)
        process(line);
    }
    catch (IOException e)
    {
    }
    finally
    {
      try
      {
        reader.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  public boolean process(String s)
  {
    // StringTokenizer drops empty tokens, so "a\t\tb" still yields two tokens. A line needs
    // exactly two, so one without a tab or with three columns returns false.
    StringTokenizer tok = new StringTokenizer(s, "\t");
    if(tok.countTokens() != 2)
      return(false);

    key = tok.nextToken();
    key = key.trim();

    trans = tok.nextToken();
    trans = trans.trim();

    // The first translation for a key wins, and later duplicates are skipped.
    if(!hasTranslation(new DictionaryKey(key), locale))
      addEntry(new DictionaryKey(key), new DictionaryKey(trans), locale);

    return true;
  }

  public static void main(String[] args)
  {
    File output;
    File input;

    output = new File("F:/temp/glossary/dictionary.xml");
    DictionaryFile dictionary;

    long start = System.currentTimeMillis();

    String[] encodings = new String[] { "Windows-1250", "Windows-1251", "Windows-1252", "Windows-1253",
                                        "Windows-1254", "Windows-1255", "Windows-1256", "Windows-1257",
                                        "Windows-1258", "ISO8859_1",    "ISO8859_2",    "ISO8859_3",
                                        "ISO8859_4",    "ISO8859_5",    "ISO8859_6",    "ISO8859_7",
                                        "ISO8859_8",    "ISO8859_9",    "ISO8859_11",   "ISO8859_13",
                                        "ISO8859_15",
                                        };

    for(int i = 0; i < encodings.length; i++)
    {
      String encoding = encodings[i];

      input = new File("F:/temp/glossary/CSY.txt");
      Charset cs = Charset.forName(encoding);
      Locale l = new Locale("cs");
      dictionary = new LegacyDictionaryFile(output, input, l, cs);
      // Each output name appends the charset's name to the locale, so each encoding's result goes
      // to its own file instead of overwriting the previous one.
      dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + cs.toString() + ".xml"));
      System.out.println("Finished file: " + input.toString());
    }

    long total = System.currentTimeMillis() - start;
    System.out.println("total time: " + total + "ms");
  }
}
