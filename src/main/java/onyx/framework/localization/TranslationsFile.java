/*
 * Reads an XML document, checked against the translations.xsd resource, listing which languages,
 * countries and variants are marked for translation, and turns the marked entries into Locale
 * objects. Either constructor loads the document; if loading fails the document stays null and
 * getLocales returns null instead of an array.
 */
package onyx.framework.localization;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

//===========================================================================
/**
 * Loads an XML file containing the languages, countries and variants that
 * are marked for translation.
 */
public class TranslationsFile
{
  Document doc = null;
  
  public TranslationsFile(File file)
  {
    try
    {
      // A parse failure is swallowed, leaving doc null.
      this.doc = XMLUtil.loadXML(file, this.getClass().getResourceAsStream("translations.xsd"));
    }
    catch (XMLParsingException e)
    {
    }
  }

  public TranslationsFile(InputStream stream)
  {
    try
    {
      this.doc = XMLUtil.loadXML(stream, this.getClass().getResourceAsStream("translations.xsd"), "Temporary Translations File");
    }
    catch (XMLParsingException e)
    {
    }
  }
  
  public Locale[] getLocales()
  {
    if (doc == null)
      return null;
    
    ArrayList<Locale> locales = new ArrayList<Locale>();
    NodeList nodes;
    
    // Marked languages come first, then countries, then variants, so the result is ordered by
    // level rather than by document position.
    nodes = getNodes("/translations/language[@translate='yes']");
    addLocales(locales, nodes);
    
    nodes = getNodes("/translations/language/country[@translate='yes']");
    addLocales(locales, nodes);

    nodes = getNodes("/translations/language/country/variant[@translate='yes']");
    addLocales(locales, nodes);    
    
    Locale[] array = new Locale[locales.size()];
    for (int i = 0; i < locales.size(); i++)
      array[i] = locales.get(i);
    return array;
  }
  
  private static void addLocales(ArrayList<Locale> locales, NodeList nodes)
  {
    Locale locale;
    for (int i = 0; i < nodes.getLength(); i++)
    {
      locale = LocaleUtilities.getLocale(nodes.item(i));
      // Duplicates are dropped using Locale equality, keeping the first position each locale
      // appeared at.
      if (!locales.contains(locale))
        locales.add(locale);
    }
  }

  private NodeList getNodes(String items)
  {
    return XMLUtil.getNodes(doc, items);
  }
} // End class TranslationsFile
