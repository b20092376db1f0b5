/*
 * Holds one ink unit's settings (name, resolution, channel, base count, dot volume and an int
 * array of unit values) behind getters and setters. The array never goes in or out by reference:
 * setUnits copies what it is given, and getUnits hands back a copy. equals compares every field,
 * while hashCode mixes all of them except the array. clone takes a shallow copy from Object.clone
 * and then runs copyFrom, which also backs the protected copy constructor, so the clone gets its
 * own array.
 */
package onyx.printer;

import java.util.Arrays;

/**
 * Attributes of an ink unit: its name, resolution, color channel, base count,
 * dot volume and unit values.
 */
public class InkUnit implements Cloneable
{
    private String name;        /* Name of the unit */
    private String res;         /* Resolution for a unit */
    private String channel;     /* Color channel that this unit is for */
    private int baseCount;
    private double dotVolume;   /* Volume for the unit */
    private int[] units;

    public
    InkUnit(String name, String res, String channel, int baseCount, 
            double dotVolume, int[] units)
    {
        this.name = name;
        this.res  = res;
        this.channel = channel;
        this.baseCount = baseCount;
        this.dotVolume = dotVolume;
        
        // Handle the units array initialization.
        setUnits(units);
    }
    
    protected
    InkUnit(
        InkUnit      units)
    {
        copyFrom(units);
    }

    
    public String
    getName()
    {
        return name;
    }
    
    
    public void
    setName(
        String      name)
    {
        this.name = name;
    }

    
    public String
    getRes()
    {
        return res;
    }
    
    
    public void
    setRes(
        String      res)
    {
        this.res = res;
    }

    
    public String
    getChannel()
    {
        return channel;
    }
    
    
    public void
    setChannel(
        String      channel)
    {
        this.channel = channel;
    }

    
    public int
    getBaseCount()
    {
        return baseCount;
    }
    
    
    public void
    setBaseCount(
        int         baseCount)
    {
        this.baseCount = baseCount;
    }

    
    public double
    getDotVolume()
    {
        return dotVolume;
    }
    
    
    public void
    setDotVolume(
        double      dotVolume)
    {
        this.dotVolume = dotVolume;
    }

    public void
    setUnits(
        int[]       units)
    {
        if (units == null) {
            this.units = null;
            return;
        }

        // Keeps the current array when the lengths match and copies into it; otherwise it
        // allocates one of the new length. For example, a held length of 4 and a new length of 3
        // gives a fresh int[3]. The caller's array is never kept.
        if (this.units == null  ||  this.units.length != units.length) {
            this.units = new int[units.length];
        }

        System.arraycopy(units, 0, this.units, 0, units.length);
    }

    
    public int[]
    getUnits()
    {
        if (units == null) {
            return null;
        }
        
        return Arrays.copyOf(units, units.length);
    }

    
    public String
    toString()
    {
        return getName();
    }
    
    public boolean
    equals(
        Object      obj)
    {
        if (this == obj) {
            return true;
        }
        
        if ((obj instanceof InkUnit) == false) {
            return false;
        }
        
        InkUnit     eu = ((InkUnit)obj);
        
        if (this.baseCount != eu.baseCount) {
            return false;
        }
        
        // Uses plain == on doubles, so 0.0 and -0.0 count as equal; hashCode matches this by
        // folding both to 0.
        if (this.dotVolume != eu.dotVolume) {
            return false;
        }
        
        if (this.channel != null) {
            if (this.channel.equals(eu.channel) == false) {
                return false;
            }
        }
        else if (eu.channel != null) {
            return false;
        }
        
        if (this.name != null) {
            if (this.name.equals(eu.name) == false) {
                return false;
            }
        }
        else if (eu.name != null) {
            return false;
        }
        
        if (this.res != null) {
            if (this.res.equals(eu.res) == false) {
                return false;
            }
        }
        else if (eu.res != null) {
            return false;
        }
        
        // Arrays.equals treats two null arrays as equal and a null array against a non-null one as
        // different.
        if (Arrays.equals(this.units, eu.units) == false) {
            return false;
        }

        return true;
    }

    
    public int
    hashCode()
    {
        // Starts at 0 and, for each field, multiplies by 29 and adds that field's hash, with a
        // null string adding 0. The units array is left out, and equal objects still hash alike
        // because every hashed field is also compared by equals.
        int             hash = 0;
        
        hash = ((hash * 29) + ((name == null)? 0: name.hashCode()));
        hash = ((hash * 29) + ((res  == null)? 0:  res.hashCode()));
        hash = ((hash * 29) + ((channel == null)? 0: channel.hashCode()));
        hash = ((hash * 29) + baseCount);
        
        // -0.0 == 0d is true, so both zeros give 0 bits here; otherwise they would have different
        // bit patterns while still being equal.
        long        bits = (dotVolume == 0d)? 0L: Double.doubleToLongBits(dotVolume);
        
        hash = ((hash * 29) + ((int)(bits ^ (bits >>> 32))));
        
        return hash;
    }

    
    protected void
    copyFrom(
        InkUnit     units)
    {
        // A null source changes nothing, so the copy constructor then leaves every field at its
        // default.
        if (units == null) {
            return;
        }
        
        this.name = units.name;
        this.res  = units.res;
        this.channel = units.channel;
        this.baseCount = units.baseCount;
        this.dotVolume = units.dotVolume;

        int[]       unitsArray = null;
        
        // A fresh array of the source's length is needed first. After Object.clone, this.units
        // still points at the source's array, and setUnits would reuse it because the lengths are
        // equal. The new array has the matching length, so setUnits fills it in place.
        if ((unitsArray = units.getUnits()) != null) {
            this.units = new int[unitsArray.length];
        }
        setUnits(units.getUnits());
    }

    
    public InkUnit
    clone()
    {
        try {
            // Shallow copy: all fields, including the units array reference, are shared until
            // copyFrom replaces them.
            InkUnit     that = (InkUnit)super.clone();

            that.copyFrom(this);
            
            return that;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(); // Cannot happen
        }
    }
    
}
