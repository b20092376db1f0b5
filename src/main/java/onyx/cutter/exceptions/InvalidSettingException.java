/*
 * Cutter exception whose toString always returns a fixed invalid-setting text, whatever the parent
 * holds.
 */
package onyx.cutter.exceptions;

public class InvalidSettingException extends CutterException 
{

  private static final long serialVersionUID = -7494511417689263473L;
  
  public InvalidSettingException() { }

  @Override
  public String toString()
  {
    return "An invalid setting was specified.";
  }
}
