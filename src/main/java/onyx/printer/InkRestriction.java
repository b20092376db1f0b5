package onyx.printer;

/**
 * The InkRestriction class contains the name of a channel
 * as well as how the channel should be restricted.
 */
public class InkRestriction implements Cloneable
{
  private String channel;
  private int restriction;
  
  /**
   * Constructs an InkRestriction object
   *
   * @param channel The name of the channel
   * @param restriction The restriction value assigned to the channel
   */
  public InkRestriction(String channel, int restriction)
  {
    this.channel = channel;
    this.restriction = restriction;
  }
  
  public String getChannel()
  {
    return channel;
  }
  
  public int getRestriction()
  {
    return restriction;
  }
  
  public void setRestriction(int r)
  {
    restriction = r;
  }

  public String toString()
  {
    return channel + " " + restriction;
  }
  
  /**
   * Strings are immutable and the int is a primitive, so super.clone() already gives a full copy;
   * the explicit assignments change nothing.
   */
  public InkRestriction clone()
  {
    try
    {
      InkRestriction symbol = (InkRestriction)super.clone();
      
      symbol.channel = channel; // immutable
      symbol.restriction = restriction; // primitive
      
      return symbol;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(); // should never reach here
    }
  }
  
  /**
   * Equal when restriction and channel match; a null channel equals only another null channel.
   */
  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    InkRestriction temp;
    if (obj instanceof InkRestriction)
      temp = (InkRestriction)obj;
    else
      return false;

    // first check quick primitives
    if (restriction != temp.restriction)
      return false;
    
    // check strings
    if (channel != null && temp.channel != null)
    {
        if (!channel.equals(temp.channel))
          return false;
    }
    else if (channel != null || temp.channel != null)
      return false;

    return true;
  }
  
  public int hashCode()
  {
    int hc = 17;

    hc = 37*hc + restriction;
    hc = 37*hc + (channel == null ? 0 : channel.hashCode());

    return hc;
  }
}
