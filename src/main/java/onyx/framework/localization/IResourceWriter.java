/*
 * Writers are given a resource file and a set of locales, then write to a stream; the factory
 * picks the XLIFF writer for "xliff" in any letter case.
 */
package onyx.framework.localization;

import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;

public interface IResourceWriter
{
  public boolean write(OutputStream outputStream);
  public void setResource(LanguageResourceFile d);
  public void setLocales(Set<Locale> locales);

  public static class Factory
  {
    public static synchronized IResourceWriter getWriter(String format)
    {
      IResourceWriter writer;

      // A null format, like any other value, yields the XML writer.
      if(format != null && format.equalsIgnoreCase("xliff"))
          writer = new XLIFFResourceWriter();
      else
        writer = new XMLResourceWriter();

      return writer;
    }
  }
}
