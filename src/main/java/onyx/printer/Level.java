package onyx.printer;

import java.util.Arrays;

/**
 * A named level with an optional array of values.
 */
public
class Level implements Cloneable
{
    /**
     * An empty values array is never kept and is stored as null, so equals() and hashCode() treat
     * empty and missing values alike.
     */
    private String  name;
    private int[]   values;

    /**
     * Creates a new Level instance with the specified
     * name and values. Values are optional.
     */
    public
    Level(String name, int[] values)
    {
        this.name = name;
        
        // The values are copied, so later changes to the caller's array do not affect this level.
        if (values != null  &&  values.length > 0) {
            this.values = new int[values.length];
            System.arraycopy(values, 0, this.values, 0, values.length);
        }
    }

    /**
     * Copy constructor.
     */
    protected
    Level(
        Level       levelInfo)
    {
        // With a null source, both name and values stay null.
        copyFrom(levelInfo);
    }

    
    /**
     * Returns the name associated with this Level instance.
     */
    public String
    getName()
    {
        return name;
    }

    
    /**
     * Set the values for this object.
     */
    public void
    setValues(
        int[]       values)
    {
        if (values == null  ||  values.length <= 0) {
            this.values = null;
            return;
        }
        
        this.values = new int[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
    }
    

    /**
     * Returns a copy of the values, or null if there are none.
     */
    public int[]
    getValues()
    {
        // Returns a copy, so callers cannot change the stored values through it.
        if (values == null  ||  values.length == 0) {
            return null;
        }

        return Arrays.copyOf(values, values.length);
    }
    

    public String
    toString()
    {
        return getName();
    }
    
    
    /**
     * Mimic a copy constructor, i.e. copy over the instance attributes.
     */
    protected void
    copyFrom(
        Level       levelInfo)
    {
        if (levelInfo == null) {
            return;
        }
        
        // Copy over the individual fields.
        this.name = levelInfo.name;

        int[]   newValues = levelInfo.getValues();
        if (newValues != null) {
            this.values = new int[newValues.length];
            System.arraycopy(newValues, 0, this.values, 0, newValues.length);
        }
        else {
            this.values = null;
        }
    }

    public Level
    clone()
    {
        // First make a shallow copy of the object.
        try {
            // super.clone() leaves the clone sharing the values array, and copyFrom() then
            // replaces it with the clone's own copy.
            Level   that = (Level)super.clone();

            // Now deal with deep copy issues.
            that.copyFrom(this);

            return that;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(); // Cannot happen
        }
    }

    
    public boolean
    equals(
        Object      obj)
    {
        if (obj == this) {
            return true;
        }
        
        if ((obj instanceof Level) == false) {
            return false;
        }
        
        Level       li = (Level)obj;
        
        // Two null names count as equal, but a null name never matches a non-null one.
        if (this.name != null  &&  li.name != null) {
            if (this.name.equals(li.name) == false) {
                return false;
            }
        }
        else if (this.name == null  &&  li.name == null) {
            /* no-op */
        }
        else {
            return false;
        }
        
        if (this.values != null  &&  li.values != null) {
            if (this.values.length != li.values.length) {
                return false;
            }
            
            for (int i = 0; i < this.values.length; ++i) {
                if (this.values[i] != li.values[i]) {
                    return false;
                }
            }
        }
        else if (this.values == null  &&  li.values == null) {
            /* no op */
        }
        else {
            return false;
        }

        return true;
    }

    
    /**
     * Values are folded in order. For a null name and values {1, 2}: 17*37+0 = 629, then 629*37+1
     * = 23274, then 23274*37+2 = 861140.
     */
    public int
    hashCode()
    {
        final int       PRIME = 37;
        int             hash = 17;
        
        hash = ((hash * PRIME) + ((this.name == null)? 0: this.name.hashCode()));
        
        if (this.values != null) {
            for(int value: this.values) {
                hash = ((hash * PRIME) + value);
            }
        }
        
        return hash;
    }
}
