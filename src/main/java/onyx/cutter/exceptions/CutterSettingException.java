/*
 * Cutter exception for a bad setting; either constructor fills its own public message field, which
 * toString returns instead of the parent's text.
 */
package onyx.cutter.exceptions;

public class CutterSettingException extends CutterException 
{

  private static final long serialVersionUID = -1934225924058399476L;
  public final String        message;
  
  public CutterSettingException()
  {
    message = "An Invalid CutterSetting was specified.";
  }
  
  public CutterSettingException(String message)
  {
    this.message = message;
  }
  
  @Override
  public String toString()
  {
    return message;
  }
  
}
