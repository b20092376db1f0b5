/*
 * Keeps a name and a Vector of Curve objects addressed by position, where addCurve may leave null
 * gaps below the highest index. equals ignores order: it checks the count and then checks that
 * each of this object's curves is found in the other, so hashCode mixes only the name and the
 * count. clone and the protected copy constructor both go through copyFrom, which gives the copy
 * its own vector and clones each curve into it.
 */
package onyx.printer;

import java.util.Vector;

/**
 *  A named collection of curves, indexed by position.
 */
public class LevelCurve implements Cloneable
{
    private String              name;
    private Vector<Curve>       curves;

    
    public
    LevelCurve(
        String      name)
    {
        this.name = name;
        curves    = new Vector<Curve>();
    }

    
    protected
    LevelCurve(
        LevelCurve      lc)
    {
        // Starts with an empty vector, so a null source still yields a usable object named "".
        this("");
        copyFrom(lc);
    }
    
    
    public void
    setName(
        String      name)
    {
        this.name = name;
    }

    
    public String
    getName()
    {
        return name;
    }

    
    public void
    addCurve(
        int         index,
        Curve       curve)
    {
        if (curve == null) {
            return;
        }

        // Growing past the end pads with nulls: with 2 curves, addCurve(5, c) sets the size to 6,
        // leaves slots 2 to 4 null and puts c at 5. An index below the size replaces that slot. A
        // negative index is not checked here and fails in Vector.set.
        if (index >= curves.size()) {
            if (index >= curves.capacity()) {
                curves.ensureCapacity(index+1);
            }

            curves.setSize(index+1);
        }

        curves.set(index, curve);
    }

    
    public void
    removeAllCurves()
    {
        curves.clear();
    }
    

    public void
    removeCurve(
        int         index)
    {
        // Out-of-range indices are ignored. removeElementAt shifts later curves down one place,
        // which changes their indices.
        if (index < 0  ||  index >= curves.size()) {
            return;
        }

        curves.removeElementAt(index);
    }

    
    public void
    removeCurve(
        Curve       curve)
    {
        // Removes only the first matching curve; later positions shift down as with removal by
        // index.
        curves.removeElement(curve);
    }

    
    public boolean
    equals(
        Object      obj)
    {
        if (obj == this) {
            return true;
        }
        
        if ((obj instanceof LevelCurve) == false) {
            return false;
        }
        
        LevelCurve      lc = (LevelCurve)obj;
        
        if (this.name != null  &&  lc.name != null) {
            if (this.name.equals(lc.name) == false) {
                return false;
            }
        }
        else if (this.name == null  &&  lc.name == null) {
            /* noop */
        }
        else {
            return false;
        }
        
        if (this.curves != null  &&  lc.curves != null) {
            int         size = this.curves.size();

            if (size != lc.curves.size()) {
                return false;
            }
            
            Curve           curve1 = null;
            
            // Order is ignored: each curve of this object, null gaps included, only has to be
            // contained somewhere in the other vector.
            for (int i = 0; i < size; ++i) {
                curve1 = this.curves.get(i);
                if (lc.curves.contains(curve1) == false) {
                    return false;
                }
            }
        }
        else if (this.curves == null  &&  lc.curves == null) {
            /* noop */
        }
        else {
            return false;
        }
        
        return true;
    }

    
    public int
    hashCode()
    {
        final int       PRIME = 37;
        int             hash = 17;
        
        hash = ((hash * PRIME) + ((this.name   == null)? 0: this.name.hashCode()));
        // equals() compares the curves by membership and count only, so only the count is hashed.
        hash = ((hash * PRIME) + ((this.curves == null)? 0: this.curves.size()));
        
        return hash;
    }

    
    public Vector<Curve>
    getCurves()
    {
        // Returns a new Vector holding the same Curve references. Changing the returned list
        // leaves this object alone, but the curves themselves are shared.
        return new Vector<Curve>(this.curves);
    }

    
    /**
     * Mimics a copy constructor for clone().
     */
    protected void
    copyFrom(
        LevelCurve      lc)
    {
        if (lc == null) {
            return;
        }
        
        this.name = lc.name;
        
        // A new vector is needed because after Object.clone both objects would share the source's
        // vector.
        this.curves = new Vector<Curve>();

        int             count = (lc.curves == null)? 0: lc.curves.size();

        if (count > 0) {
            // Sizing the vector first keeps each curve at its original index, null gaps included.
            this.curves.setSize(count);

            for (int i = 0; i < count; ++i) {
                Curve   curve = lc.curves.get(i);

                // Slots skipped by addCurve() stay empty.
                this.curves.set(i, (curve == null)? null: curve.clone());
            }
        }
    }

    
    public LevelCurve
    clone()
    {
        try {
            LevelCurve      that = (LevelCurve)super.clone();

            that.copyFrom(this);

            return that;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(); // Cannot happen
        }
    }
    
}
