/*
 * Holds a named curve set made of three Curve lists, low, mid and high, plus an optional coverage
 * Curve, and stores clones of everything passed to its setters. The list getters return new
 * Vectors and getCoverage returns a clone, so the stored lists cannot be resized from outside.
 * clone() and the copy constructor share copyFrom, which gives the object fresh lists before
 * filling them. equals compares each of the three lists as an unordered group, and hashCode hashes
 * only their sizes to stay consistent with that.
 */
package onyx.printer;

import java.util.Vector;

public class VarDotCurve implements Cloneable
{
    // required attributes
    private String name;
    private Vector<Curve> low, mid, high;

    // optional attributes
    private Curve coverage;

    public VarDotCurve(String name)
    {
        // setName can later store null, so equals and hashCode must still allow a null name.
        this.name = (name == null) ? "" : name;
        low = new Vector<Curve>();
        mid = new Vector<Curve>();
        high = new Vector<Curve>();
        coverage = null;
    }

    protected VarDotCurve(VarDotCurve that)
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

    /**
     * The list is cleared first, so null or an empty Vector leaves low empty; setMid and setHigh
     * follow the same pattern on their own lists.
     */
    public void setLow(Vector<Curve> low)
    {
        this.low.clear();
        if (low == null)
            return;
        for (Curve curve : low)
            this.low.add(curve.clone());
    }

    public Vector<Curve> getLow()
    {
        // Only the Vector is new; it holds the same Curve objects stored here.
        return new Vector<Curve>(low);
    }

    public void setMid(Vector<Curve> mid)
    {
        this.mid.clear();
        if (mid == null)
            return;
        for (Curve curve : mid)
            this.mid.add(curve.clone());
    }

    public Vector<Curve> getMid()
    {
        return new Vector<Curve>(mid);
    }

    public void setHigh(Vector<Curve> high)
    {
        this.high.clear();
        if (high == null)
            return;
        for (Curve curve : high)
            this.high.add(curve.clone());
    }

    public Vector<Curve> getHigh()
    {
        return new Vector<Curve>(high);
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
        if (obj instanceof VarDotCurve)
        {
            VarDotCurve vd = (VarDotCurve)obj;
            if ((name != null) && (vd.name != null))
            {
                if (!name.equals(vd.name))
                    return false;
            }
            else if ((name != null) || (vd.name != null))
                return false;

            // compare low
            if (low.size() != vd.low.size())
                return false;
            // The check needs equal sizes and containment in one direction only, so low [a, a, b]
            // matches [a, b, b] because each a and b appears in the other.
            for (Curve curve : low)
                if (!vd.low.contains(curve))
                    return false;

            // compare mid
            if (mid.size() != vd.mid.size())
                return false;
            for (Curve curve : mid)
                if (!vd.mid.contains(curve))
                    return false;

            // compare high
            if (high.size() != vd.high.size())
                return false;
            for (Curve curve : high)
                if (!vd.high.contains(curve))
                    return false;

            // compare coverage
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
        // Only the number of curves is hashed, since equals ignores their order and duplicates.
        result = 37 * result + ((low == null) ? 0 : low.size());
        result = 37 * result + ((mid == null) ? 0 : mid.size());
        result = 37 * result + ((high == null) ? 0 : high.size());
        result = 37 * result + ((coverage == null) ? 0 : coverage.hashCode());

        return result;
    }

    protected void copyFrom(VarDotCurve that)
    {
        if (that == null)
            return;

        this.name = that.name;
        // Each list is replaced before the setters run because a super.clone() copy still shares
        // the source's Vectors. The setters clear their target first, so without this the source
        // would be wiped before it is read.
        this.low = new Vector<Curve>();
        this.mid = new Vector<Curve>();
        this.high = new Vector<Curve>();
        setLow(that.low);
        setMid(that.mid);
        setHigh(that.high);
        setCoverage(that.coverage);
    }

    public VarDotCurve clone()
    {
        try
        {
            VarDotCurve vdc = (VarDotCurve)super.clone();
            vdc.copyFrom(this);
            return vdc;
        }
        catch (CloneNotSupportedException ex)
        {
            // Object.clone throws this only for classes that do not implement Cloneable, so this
            // line does not run.
            throw new InternalError();
        }
    }
}
