/*
 * Checked cutter exception that stores its own message text and returns it from toString, using a
 * generic text when none is given.
 */
package onyx.cutter.exceptions;

public class CutterException extends Exception
{
  private static final long serialVersionUID = -7675482874935218753L;

  private String message = null;
  
  public CutterException()
  {
    message = "General Cutter Exception";
  }
  
  public CutterException(String message)
  {
    this.message = message;
  }

  @Override
  public String toString()
  {
    return message;
  }
}
