package onyx.framework.localization;

public class IResourceParser$Factory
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
