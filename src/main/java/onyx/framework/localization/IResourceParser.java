package onyx.framework.localization;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Provides methods that IResourceParser objects
 * will have to implement to return the resources
 * in a common interface to users.
 */
public interface IResourceParser
{
  public boolean parse(InputStream inputStream);
  /**
   * LanguageResourceFile stores each returned map as is, once per locale from getLocales, after
   * parse returns true.
   */
  public HashMap<ResourceKey,String> getResources(Locale locale);
  public Set<Locale> getLocales();

  public static class Factory
  {
    /**
     * Any format but "xliff", in any case, gives the XML parser. A null format throws.
     */
    public static IResourceParser getParser(String format)
    {
      if(format.equalsIgnoreCase("xliff"))
        return new XLIFFResourceParser();
      else
        return new XMLResourceParser();
    }
  }
}
