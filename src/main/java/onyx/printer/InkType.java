package onyx.printer;

/**
 * InkType contains a type name and description for an <code>InkConfig</code> class.
 * The configuration is identified by the InkType field of <code>InkConfig</code>
 */
public class InkType implements Cloneable
{
  private static String TYPE_NAME = "Type";

  private String type; // Type name
  private String name; // Name for type

  private double  durability; // Durability rating for ink

  public InkType(String type, String name, double durability)
  {
    this.type = type;
    this.name = name;
    this.durability = durability;  // Durability rating for ink
  }

  protected InkType(InkType intype)
  {
    this(intype.type,intype.name,intype.durability);
  }

  /**
   * Builds names of the form "Type" plus the number, so 3 gives "Type3".
   */
  public static String getInkTypeName(int id)
  {
    return TYPE_NAME + Integer.valueOf(id).toString();
  }

  /**
   * Inverse of getInkTypeName: "Type3" gives 3. Only the prefix length is skipped, not checked, so
   * "Abcd3" also gives 3. Throws NumberFormatException when the rest is not an integer, and
   * NullPointerException on null.
   */
  public static int getInkTypeNum(String name)
  {
    return Integer.parseInt(name.substring(TYPE_NAME.length()));
  }

  public void setType(String t)
  {
    type = t;
  }

  public String getType()
  {
    return type;
  }

  public void setName(String n)
  {
    name = n;
  }

  public String getName()
  {
    return name;
  }

  public void setDurability(double n)
  {
    durability = n;
  }

  public double getDurability()
  {
    return durability;
  }

  public String toString()
  {
    return getName();
  }
  public InkType clone()
  {
    try
    {
      InkType symbol = (InkType)super.clone();
      
      symbol.type = type; // immutable
      symbol.name = name; // immutable
      symbol.durability = durability;
      
      return symbol;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(); // should never reach here
    }
  }

  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    InkType temp;
    if (obj instanceof InkType)
      temp = (InkType)obj;
    else
      return false;

    // first check quick primitives
    if (durability != temp.durability)
      return false;
    
    // check strings
    if (name != null && temp.name != null)
    {
        if (!name.equals(temp.name))
          return false;
    }
    else if (name != null || temp.name != null)
      return false;
    if (type != null && temp.type != null)
    {
        if (!type.equals(temp.type))
          return false;
    }
    else if (type != null || temp.type != null)
      return false;

    return true;
  }
  
  public int hashCode()
  {
    int hc = 17;

    // first hash quick primitives
    long bits = Double.doubleToLongBits(durability);
    hc = 37*hc + (int)(bits ^ (bits >>> 32));
    hc = 37*hc + (name == null ? 0 : name.hashCode());
    hc = 37*hc + (type == null ? 0 : type.hashCode());

    return hc;
  }
}
