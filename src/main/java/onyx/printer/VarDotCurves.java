/*
 * Groups three optional VarDotCurve slots, single, first and next, which are compared and hashed
 * slot by slot, with null counting as a value of its own. The three-argument constructor and
 * clone() store clones. The setters and getters pass references straight through, so an object
 * obtained from a getter is the live one held here.
 */
package onyx.printer;

public class VarDotCurves implements Cloneable
{
    private VarDotCurve single, first, next;

    public VarDotCurves() {
    }

    public VarDotCurves(VarDotCurve single, VarDotCurve first, VarDotCurve next) {
        this.single = (single == null) ? null : single.clone();
        this.first = (first == null) ? null : first.clone();
        this.next = (next == null) ? null : next.clone();
    }

    /**
     * copyFrom leaves a field untouched when the source or that source slot is null, so such slots
     * stay null here.
     */
    protected VarDotCurves(VarDotCurves that) {
        copyFrom(that);
    }

    public void setSingleCurve(VarDotCurve single) {
        this.single = single;
    }

    public VarDotCurve getSingleCurve() {
        return this.single;
    }

    public void setFirstCurve(VarDotCurve first) {
        this.first = first;
    }

    public VarDotCurve getFirstCurve() {
        return this.first;
    }

    public void setNextCurve(VarDotCurve next) {
        this.next = next;
    }

    public VarDotCurve getNextCurve() {
        return this.next;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof VarDotCurves) {
            VarDotCurves that = (VarDotCurves) obj;
            if (this.single != null) {
                if (that.single == null || !this.single.equals(that.single)) {
                    return false;
                }
            } else {
                if (that.single != null) {
                    return false;
                }
            }
            if (this.first != null) {
                if (that.first == null || !this.first.equals(that.first)) {
                    return false;
                }
            } else {
                if (that.first != null) {
                    return false;
                }
            }
            if (this.next != null) {
                if (that.next == null || !this.next.equals(that.next)) {
                    return false;
                }
            } else {
                if (that.next != null) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = 17;

        result = 37 * result + ((single == null) ? 0 : single.hashCode());
        result = 37 * result + ((first == null) ? 0 : first.hashCode());
        result = 37 * result + ((next == null) ? 0 : next.hashCode());
        return result;
    }

    protected void copyFrom(VarDotCurves vd) {
        if (vd == null) {
            return;
        }
        // Only non-null slots are overwritten. In clone() the other slots already hold the null
        // copied by super.clone(), but on an object that already has values, a null source slot
        // leaves the old value in place.
        if (vd.single != null) {
            single = vd.single.clone();
        }
        if (vd.first != null) {
            first = vd.first.clone();
        }
        if (vd.next != null) {
            next = vd.next.clone();
        }
    }

    public VarDotCurves clone()
    {
        try {
            VarDotCurves vdcs = (VarDotCurves) super.clone();
            vdcs.copyFrom(this);
            return vdcs;
        } catch (CloneNotSupportedException ex) {
            // This cannot happen for a class that implements Cloneable.
            throw new InternalError();
        }
    }
}
