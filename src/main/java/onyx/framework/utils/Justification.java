/*
 * Holds a vertical and a horizontal alignment as public mutable fields, defaulting to top and
 * left; equals and hashCode both use the two fields.
 */
package onyx.framework.utils;

public class Justification
{
	public enum Justify {CENTER, FULL, LEFT, RIGHT, TOP, BOTTOM}

	public Justify v;
	public Justify h;
	
	public Justification()
	{
		v = Justify.TOP;
		h = Justify.LEFT;
	}
	
	public Justification(Justify horiz)
	{
		this();
		h = horiz;
	}
	
	public Justification(Justify vert, Justify horiz)
	{
		// Chaining sets the default top first, then overwrites it with vert.
		this(horiz);
		v = vert;
	}
	
	public Justification(Justification toCopy)
	{
		v = toCopy.v;
		h = toCopy.h;
	}
	
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
        // Comparing exact classes means a subclass instance never equals a plain Justification.
        if (null == obj || obj.getClass() != getClass()) return false;
        //obj is an object of the same class
        Justification jus = (Justification)obj;
		return (v == jus.v && h == jus.h);
	}
	
	public int hashCode()
	{
		int result = 31 * 7 + v.hashCode();
		result = 31 * result + h.hashCode();
		return result;
	}
	
	public String toString()
	{
		return "Vertical: " + v + ", Horizontal: " + h; 
	}
}
