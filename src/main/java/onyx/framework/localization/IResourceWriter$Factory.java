package onyx.framework.localization;

public class IResourceWriter$Factory
{
  /**
   * Unlike the other factories, a null format falls back to XML instead of throwing.
   */
  public static synchronized IResourceWriter getWriter(String format)
  {
    IResourceWriter writer;

    if(format != null && format.equalsIgnoreCase("xliff"))
        writer = new XLIFFResourceWriter();
    else
      writer = new XMLResourceWriter();

    return writer;
  }
}
