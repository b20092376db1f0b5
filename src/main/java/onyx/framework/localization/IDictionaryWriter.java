/*
 * Writers receive a dictionary through setDictionary and then write it out; the factory returns
 * the TMX writer for "tmx" in any letter case and the XML writer otherwise.
 */
package onyx.framework.localization;

import java.io.OutputStream;

public interface IDictionaryWriter
{
  public void setDictionary(DictionaryFile d);

  public boolean write(OutputStream os);

  public static class Factory
  {
    public static IDictionaryWriter getWriter(String format)
    {
      if(format.equalsIgnoreCase("tmx"))
        return new TMXDictionaryWriter();
      else
        return new XMLDictionaryWriter();
    }
  }
}
