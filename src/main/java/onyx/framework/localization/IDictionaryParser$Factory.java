package onyx.framework.localization;

public class IDictionaryParser$Factory
{
  /**
   * Any format but "tmx", in any case, gives the XML parser. A null format throws.
   */
  public static IDictionaryParser getParser(String format)
  {
    if(format.equalsIgnoreCase("tmx"))
      return new TMXDictionaryParser();
    else
      return new XMLDictionaryParser();
  }
}
