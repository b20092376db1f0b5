package onyx.printer;

import onyx.framework.utils.Resolution;

/**
 * Class ResData.
 * This is a adapter class for a 
 * ResData xml element.
 */
public class ResData implements Cloneable {

    /**
     * Clone copies and copyFrom deep-copy this Resolution, so copies never share one instance with
     * the source; a direct setResolution stores the caller's object as given.
     */
    private Resolution resolution;
    /**
     * Left out of the copy constructor, copyFrom, equals and hashCode, so a copy starts with a
     * null alias list and two entries differing only here are equal.
     */
    private String[] aliasList;
    private int replicate = 1;
    /**
     * Kept as a String, not a number, so "1" and "01" count as different values in equals and
     * hashCode.
     */
    private String dupCount = "1";
    private long lineBytes = 1474L;
    private int densityFlag = 0;
    private int fullThresh = 300;
    private int procOptVal = 0;
    private int procOptMask = 0;
    private boolean visible;
    private boolean custom;
        
    /**
     * This constructor allows uses only a Resolution.
     *
     * @param   resolution  Resolution represented by the ResData.
     */
    public ResData(Resolution resolution) {
        this.resolution = resolution;
    }

    /**
     * Copy constructor that initializes all attributes
     * from another instance.
     *
     * @param   data  instance to use as a template to initialize from.
     */
    protected ResData(ResData data) {
        // The copy constructor dereferences data.resolution with no null check, unlike copyFrom,
        // so a template with a null Resolution throws NullPointerException here.
        this(data.resolution.clone());

        this.replicate = data.replicate;
        this.dupCount = data.dupCount;
        this.lineBytes = data.lineBytes;
        this.densityFlag = data.densityFlag;
        this.fullThresh = data.fullThresh;
        this.procOptVal = data.procOptVal;
        this.procOptMask = data.procOptMask;
        this.visible = data.visible;
        this.custom = data.custom;
    }

    public Resolution getResolution() {
        return resolution;

    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public String[] getAliasList() {
        return aliasList;
    }

    public void setAliasList (String[] aliasList) {
        this.aliasList = aliasList;
    }

    public int getReplicate() {
        return replicate;
    }

    public void setReplicate(int replicate) {
        this.replicate = replicate;
    }

    public String getDupCount() {
        return dupCount;
    }

    public void setDupCount(String dupCount) {
        this.dupCount = dupCount;
    }

    public long getLineBytes() {
        return lineBytes;
    }

    public void setLineBytes(long lineBytes) {
        this.lineBytes = lineBytes;
    }

    public int getDensityFlag() {
        return densityFlag;
    }

    public void setDensityFlag(int densityFlag) {
        this.densityFlag = densityFlag;
    }

    public int getFullThreshold() {
        return fullThresh;
    }

    public void setFullThreshold(int fullThresh) {
        this.fullThresh = fullThresh;
    }

    public int getProcessOptionsValue() {
        return procOptVal;
    }

    public void setProcessOptionsValue(int procOptVal) {
        this.procOptVal = procOptVal;
    }

    public int getProcessOptionsMask() {
        return procOptMask;
    }

    public void setProcessOptionsMask(int procOptMask) {
        this.procOptMask = procOptMask;
    }

    /**
     * Returns an empty string instead of null when no Resolution is set, so callers can use the
     * result without a null check.
     */
    public String getName() {
        if (resolution == null) {
            return "";

        } else {
            return resolution.getName();
        }
    }

    /**
     * Keeps track of whether the displayable name should be visible or hidden.
     *
     * @param   visible  <code>true</code> specifies to show the entry.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Gets whether the entry is currently hidden or visible.
     *
     * @return  <code>true</code> if the entry should be shown.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isCustom() {
        return custom;
    }

    /**
     * This method returns a string representation of the ResData.
     * Overrides Object.toString().
     *
     * @return      resolution alias if it exists,
     *              resolution string if the alias do not exist,
     *              nothing if the Resolution is null.
     */
     @Override
     public String toString() {
        if (resolution == null) {
            return "";
        }
        String alias;
        // An empty alias is treated like a missing one, so the Resolution's own text is shown
        // instead of a blank entry.
        if ((alias = resolution.getAlias()) == null || alias.isEmpty()) {
            return resolution.toString();
        }
        return alias;
    }

    /** 
     * Compares the specified Object with this ResData for equality.
     * Returns true if the given object is also a ResData and has the same values for
     * its' attributes.  This method is consistent with the hashCode() method.
     *
     * @param   o      Object to be compared for equality.
     * @return         True if these Objects are equal; false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ResData)) {
            return false;
        }
        ResData r = (ResData) o;
        // Only the numeric fields, dupCount and resolution are compared; visible, custom and
        // aliasList do not affect equality, so toggling visibility keeps an entry equal to its
        // copy.
        if ((this.replicate == r.replicate) &&
            (this.fullThresh == r.fullThresh) &&
            (this.procOptVal == r.procOptVal) &&
            (this.procOptMask == r.procOptMask) &&
            (this.densityFlag == r.densityFlag) &&
            (this.lineBytes == r.lineBytes)) {
            if (this.dupCount != null && r.dupCount != null) {
                if (!this.dupCount.equals(r.dupCount)) {
                    return false;
                }
            } else if (this.dupCount != null || r.dupCount != null) {
                return false;
            }

            if (this.resolution != null && r.resolution != null) {
                if (!this.resolution.equals(r.resolution)) {
                    return false;
                }
            } else if (this.resolution != null || r.resolution != null) {
                return false;
            }
            return true;
        }
        else
            return false;
    }

    /** 
     * Returns the hash code value for this ResData.
     * The value is combined from replicate, fullThresh, procOptVal,
     * procOptMask, densityFlag, the double representation of replicate and the hashCode()
     * of the dupCount and resolution attributes.
     *
     * @return  a hash code value for this ResData.
     */
    @Override
    public int hashCode() {
        // Must combine exactly the fields that equals compares; adding a field here without adding
        // it to equals, or the reverse, breaks hash-based collections.
        int result = 17;
        result = 37*result + replicate;
        result = 37*result + fullThresh;
        result = 37*result + procOptVal;
        result = 37*result + procOptMask;
        result = 37*result + densityFlag;
        // Replicate is mixed in a second time through its double bit pattern; lineBytes, though
        // compared in equals, is not hashed, which only widens collisions.
        long temp = Double.doubleToLongBits(replicate);
        result = 37*result + (int)(temp ^ (temp >>> 32));
        result = 37*result + (dupCount == null ? 0 : dupCount.hashCode());
        result = 37*result + (resolution == null ? 0 : resolution.hashCode());
        return result;
    }

    /**
     * Copies all attributes from another instance.
     *
     * @param data the instance to copy from.
     */
    protected void copyFrom(ResData data) {
        // A null source leaves every field unchanged instead of throwing.
        if (data == null) {
            return;
        }

        this.replicate = data.replicate;
        this.dupCount = data.dupCount;
        this.lineBytes = data.lineBytes;
        this.densityFlag = data.densityFlag;
        this.fullThresh = data.fullThresh;
        this.procOptVal = data.procOptVal;
        this.procOptMask = data.procOptMask;
        this.visible = data.visible;
        this.custom = data.custom;
        // Clone the nested Resolution class as to avoid sharing.
        if (data.resolution != null) {
            this.resolution = data.resolution.clone();
        }
    }

    /** 
     * Returns a copy of this ResData instance.
     *
     * @return      a copy of this ResData instance.
     */
    @Override
    @SuppressWarnings("CloneDeclaresCloneNotSupported")
    public ResData clone() {
        try {
            // super.clone() already copies every field shallowly; copyFrom then replaces the
            // Resolution with its own clone. aliasList stays the same array in both objects.
            ResData result = (ResData) super.clone();
            result.copyFrom(this);
            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

}
