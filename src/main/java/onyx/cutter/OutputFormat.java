/*
 * Lists output formats, each with a file extension; NUL has an empty extension.
 */
package onyx.cutter;

public enum OutputFormat {
  DXF("dxf"),
  OXF("oxf"),
  NUL(""),
  XML("xml");


  private String extension = "";


  private OutputFormat(String extension){
    this.extension = extension;
  }

  public final String getExtension(){
    return this.extension;
    }
}
