/*
 * Builds a dictionary from a tagged glossary text file and merges it into one loaded through the
 * superclass. The constructor first lets DictionaryFile load the output file as an existing
 * dictionary, then records the target locale and charset and reads the input line by line. Each
 * line carrying both a source tag and a translation tag adds one entry for that locale, unless a
 * translation for the same key and locale is already present. The main method runs this for a
 * series of language glossaries, saving each as a TMX file named after its locale.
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

public class CatalystDictionaryFile extends DictionaryFile
{
  /**
   * Locale that every parsed translation is filed under; it is set only after super(output)
   * returns, so only parse and process rely on it.
   */
  private Locale locale;
  private Charset charset;

  /**
   * Last key and translation text taken from a line; process overwrites them on each tagged line,
   * and a line missing its translation tag still leaves its new key here.
   */
  String key;
  String trans;

  CatalystDictionaryFile(File output, File input, Locale loc, Charset cs)
  {
    super(output);
    locale  = loc;


    // Without a charset the input is decoded as UTF-8.
    if(cs == null)
      charset = Charset.forName("UTF-8");
    else
      charset = cs;

    // Parsing runs last because parse and process read charset and locale, which are set only
    // after the superclass constructor has loaded the output file.
    parse(input);
  }

  /**
   * Reads the file in the chosen charset and hands each line to process. A missing file leaves the
   * dictionary as the superclass loaded it, and a read error stops at that line but keeps the
   * entries already added. Once opened, the reader is closed in every case.
   */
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

  // <S>6604</S>
  // <T>収録</T>
  // <D>スキリプター</D>
  public boolean process(String s)
  {
    // Lines without an opening source tag return false at once, before any index work.
    if(s.indexOf("<S>") < 0)
      return(false);

    int a, b;

    // Only the first occurrence of each tag is used, and each closing tag must come after its
    // opening tag, or substring throws.
    a = s.indexOf("<S>");
    b = s.indexOf("</S>");
    if(a < 0 || b < 0)
      return false;
    // a + 3 skips the three characters of the opening tag. Both tag pairs must sit on one line:
    // for " <S> abc </S><T> def </T>" the key is "abc" and the translation is "def". A line
    // holding only the source tag returns false after setting key.
    key = s.substring(a + 3, b);
    key = key.trim();

    a = s.indexOf("<T>");
    b = s.indexOf("</T>");
    if(a < 0 || b < 0)
      return false;
    trans = s.substring(a + 3, b);
    trans = trans.trim();

    // The first translation seen for a key in this locale wins and later lines with the same key
    // are skipped, so addEntry's overwrite warning is not reached from here. Both strings are
    // wrapped as DictionaryKey with an empty context.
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

    // Each block below loads one language's glossary as UTF-16 into a fresh dictionary seeded from
    // the same output file. It then saves it as TMX beside that file under the locale's name:
    // Locale.GERMAN gives "de.xml" and new Locale("es") gives "es.xml". main only reads the shared
    // output file and never writes it.
    long start = System.currentTimeMillis();

    Charset cs;
    cs = Charset.forName("utf-16");

    //GERMAN
    input = new File("E:/source/ttk/Glossary/DEU.txt");
    Locale l = Locale.GERMAN;
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //SPANISH
    input = new File("E:/source/ttk/Glossary/ESP.txt");
    l = new Locale("es");
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //FRENCH
    input = new File("E:/source/ttk/Glossary/FRA.txt");
    l = Locale.FRENCH;
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //ITALIAN
    input = new File("E:/source/ttk/Glossary/ITA.txt");
    l = Locale.ITALIAN;
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //DUTCH
    input = new File("E:/source/ttk/Glossary/NLD.txt");
    l = new Locale("nl");
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //POLISH
    input = new File("E:/source/ttk/Glossary/PLK.txt");
    l = new Locale("pl");
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //PORTUGUESE
    input = new File("E:/source/ttk/Glossary/PTG.txt");
    l = new Locale("pt");
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //GREEK
    input = new File("E:/source/ttk/Glossary/ELL.txt");
    l = new Locale("el");
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //HUNGARIAN
    input = new File("E:/source/ttk/Glossary/HUN.txt");
    l = new Locale("hu");
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //RUSSIAN
    input = new File("E:/source/ttk/Glossary/RUS.txt");
    l = new Locale("ru");
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    //TURKISH
    input = new File("E:/source/ttk/Glossary/TRK.txt");
    l = new Locale("tr");
    dictionary = new CatalystDictionaryFile(output, input, l, cs);
    dictionary.save(new TMXDictionaryWriter(), new File(output.getParent(), l.toString() + ".xml"));
    System.out.println("Finished file: " + input.toString());

    // Elapsed wall-clock milliseconds across all languages.
    long total = System.currentTimeMillis() - start;

    System.out.println("total time: " + total + "ms");
  }
}
