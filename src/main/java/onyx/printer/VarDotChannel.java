/*
 * Holds a named channel with a list of transition Curves and an optional coverage Curve, and
 * stores clones of any Curve passed to its setters. Getters hand back a new Vector or a cloned
 * coverage. clone() and the protected copy constructor both go through copyFrom.
 */
package onyx.printer;

import java.util.Vector;

public class VarDotChannel implements Cloneable
{
    // required attributes
    private String name;

    // optional attributes
    private Vector<Curve> transitions;
    private Curve coverage;

    public VarDotChannel(String name)
    {
        // A null name becomes empty here, but setName stores null as given, so equals and hashCode
        // still have to allow a null name.
        this.name = (name == null) ? "" : name;
        coverage = null;
        transitions = new Vector<Curve>();
    }

    protected VarDotChannel(VarDotChannel that)
    {
        this("");
        copyFrom(that);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setTransitions(Vector<Curve> transitions)
    {
        this.transitions.clear();
        if (transitions == null)
            return;
        // This replaces rather than appends, because the list was cleared above; passing null or
        // an empty Vector leaves no transitions. Each element's clone() result is what gets
        // stored.
        for (Curve curve : transitions)
            this.transitions.add(curve.clone());
    }

    public Vector<Curve> getTransitions()
    {
        // Only the Vector is new; it holds the same Curve objects stored here.
        return new Vector<Curve>(transitions);
    }

    public void setCoverage(Curve coverage)
    {
        if (coverage != null)
            this.coverage = coverage.clone();
        else
            this.coverage = null;
    }

    public Curve getCoverage()
    {
        if (coverage != null)
            return coverage.clone();
        else
            return null;
    }

    public String toString()
    {
        return getName();
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj instanceof VarDotChannel)
        {
            VarDotChannel vd = (VarDotChannel)obj;
            if ((name != null) && (vd.name != null))
            {
                if (!name.equals(vd.name))
                    return false;
            }
            else if ((name != null) || (vd.name != null))
                return false;

            // Two lists count as equal when their sizes match and each element of this list is
            // found in the other by Curve.equals, so [a, a, b] equals [a, b, b].
            if (transitions.size() != vd.transitions.size())
                return false;
            for (Curve curve : transitions)
                if (!vd.transitions.contains(curve))
                    return false;

            if ((coverage != null) && (vd.coverage != null))
            {
                if (!coverage.equals(vd.coverage))
                    return false;
            }
            else if ((coverage != null) || (vd.coverage != null))
                return false;

            return true;
        }
        else
            return false;
    }

    public int hashCode()
    {
        int result = 17;

        result = 37 * result + ((name == null) ? 0 : name.hashCode());
        // Only the number of transitions is hashed, since equals ignores their order and duplicates.
        result = 37 * result + ((transitions == null) ? 0 : transitions.size());
        result = 37 * result + ((coverage == null) ? 0 : coverage.hashCode());

        return result;
    }

    protected void copyFrom(VarDotChannel that)
    {
        if (that == null)
            return;

        this.name = that.name;
        // A fresh Vector is needed because, after super.clone(), this field points at the source's
        // Vector. setTransitions clears its target first, so without it the source would be
        // emptied before it is read.
        this.transitions = new Vector<Curve>();
        setTransitions(that.transitions);
        setCoverage(that.coverage);
    }

    public VarDotChannel clone()
    {
        try
        {
            VarDotChannel vdj = (VarDotChannel)super.clone();
            vdj.copyFrom(this);
            return vdj;
        }
        catch (CloneNotSupportedException ex)
        {
            // Object.clone throws this only for classes that do not implement Cloneable, so this
            // branch does not run.
            throw new InternalError();
        }
    }
}
