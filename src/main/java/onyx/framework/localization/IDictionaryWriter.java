package onyx.framework.localization;

import java.io.OutputStream;

/**
 * DictionaryFile.save calls setDictionary immediately before write, on the same instance.
 */
public interface IDictionaryWriter
{
  public void setDictionary(DictionaryFile d);

  public boolean write(OutputStream os);
}
