package onyx.framework.localization;

public class IDictionaryWriter$Factory
{
  /**
   * Any format but "tmx", in any case, gives the XML writer. A null format throws.
   */
  public static IDictionaryWriter getWriter(String format)
  {
    if(format.equalsIgnoreCase("tmx"))
      return new TMXDictionaryWriter();
    else
      return new XMLDictionaryWriter();
  }
}
