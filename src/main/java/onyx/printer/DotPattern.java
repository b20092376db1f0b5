/*
 * Represents a named dot pattern with available and editable flags, and keeps a static catalogue
 * of 11 built-in names. getDotPatternList returns fresh clones of the catalogue, so callers can
 * set flags on their copies without affecting it. Names passed to the constructor are URI-decoded
 * with the Commons VFS UriParser. Equality and hashing depend on the name alone.
 */
package onyx.printer;

import java.util.ArrayList;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

public class DotPattern implements Cloneable, IDotPattern
{
    public static final String STOCHASTIC = "Stochastic";
    public static final String FDRP_ENHANCED = "FDRP Enhanced";
    public static final String FDRP_DIFFUSION = "FDRP Diffusion";
    public static final String FDRP_LINE = "FDRP Line";
    public static final String FDRP_PLUS = "FDRP Plus";
    public static final String ORDERED_DITHER = "Ordered Dither";
    public static final String SCREEN = "Screen";
    public static final String HALFTONE = "Halftone";
    public static final String CONTONE = "Contone";
    public static final String LINE_SCREEN = "Line Screen";
    public static final String SMOOTH_SCREEN = "Smooth Screen";
    
    /**
     * Built once in the static block; every entry starts with both flags false.
     */
    private static ArrayList<DotPattern> _dotPatternList = new ArrayList<DotPattern>();
    static
    {
        _dotPatternList.add(new DotPattern(STOCHASTIC));
        _dotPatternList.add(new DotPattern(FDRP_ENHANCED));
        _dotPatternList.add(new DotPattern(FDRP_DIFFUSION));
        _dotPatternList.add(new DotPattern(FDRP_LINE));
        _dotPatternList.add(new DotPattern(FDRP_PLUS));
        _dotPatternList.add(new DotPattern(ORDERED_DITHER));
        _dotPatternList.add(new DotPattern(SCREEN));
        _dotPatternList.add(new DotPattern(HALFTONE));
        _dotPatternList.add(new DotPattern(CONTONE));
        _dotPatternList.add(new DotPattern(LINE_SCREEN));
        _dotPatternList.add(new DotPattern(SMOOTH_SCREEN));
    }

    /**
     * Public and mutable. It is the only field that equals and hashCode read, so changing it
     * changes which patterns this one equals.
     */
    public String name;
    private boolean available = false;
    private boolean editable = false;

    /**
     * Decodes %-escapes, so "FDRP%20Line" becomes "FDRP Line". If decoding throws
     * FileSystemException, the raw string is kept.
     */
    public DotPattern(String name)
    {
        try
        {
            this.name = UriParser.decode(name);
        }
        catch (FileSystemException e)
        {
            this.name = name;   // couldn't decode
        }
    }
    
    /**
     * Copies name as already stored, so it is not decoded a second time, along with available.
     */
    protected DotPattern(DotPattern other)
    {
        this.name = other.name;
        this.available = other.available;
    }
    
    public String getName()
    {
        return name;
    }
    
    /**
     * Stores the name as given; unlike the constructor, it does not decode it.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    public String toString()
    {
        return getName();
    }

    /**
     * Builds a new list on each call, holding a clone of every catalogue entry in catalogue order.
     */
    public static ArrayList<DotPattern> getDotPatternList()
    {
        ArrayList<DotPattern> list = new ArrayList<DotPattern>();
        for (DotPattern dp : _dotPatternList)
        {
            list.add(dp.clone());
        }

        return list;
    }

    public DotPattern clone()
    {
        try
        {
            DotPattern clone = (DotPattern) super.clone();
            clone.name = name;
            clone.available = available;
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // won't happen
        }
        
        throw new InternalError();
    }

    /**
     * Two patterns are equal when their names match or both are null; available and editable play
     * no part.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof DotPattern))
        {
            return false;
        }
        DotPattern dpat = (DotPattern) obj;
        if (name != null ? !name.equals(dpat.name) : dpat.name != null)
        {
            return false;  // if name doesn't match, return false         
        }
        return true;
    }

    /**
     * Matches equals by hashing the name only, and returns 0 for a null name.
     */
    public int hashCode()
    {
        if (name != null)
            return name.hashCode();
        else
            return 0;
    }
}
