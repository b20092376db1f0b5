package onyx.framework.localization;

import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;

public interface IResourceWriter
{
  public boolean write(OutputStream outputStream);
  /**
   * LanguageResourceFile.save calls setResource just before write, on the same instance.
   */
  public void setResource(LanguageResourceFile d);
  public void setLocales(Set<Locale> locales);
}
