package onyx.printer;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * A ScreenSetup represents the screen/lpi configuration
 * of a printer as a named collection of screen setting entries.
 */
public class ScreenSetup implements IDotPattern {
    
    private String name;
    private Collection<ScreenData> data;
    private boolean available = false;
    private boolean editable = true;
    
    public ScreenSetup(String name, Collection<ScreenData> data) {
        try {
            // The name may arrive URI-encoded; if decoding fails the raw string is kept so
            // construction never fails on a bad escape.
            this.name = UriParser.decode(name);

        } catch (FileSystemException e) {
            this.name = name;
        }
        // The passed entries are cloned into a private list, so later changes to the caller's
        // ScreenData objects do not reach this setup; a null collection gives an empty setup.
        this.data = new ArrayList<ScreenData>();
        if (data != null) {
            for (ScreenData sd : data) {
                this.data.add(sd.clone());
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Unlike the constructor, the entry is stored without cloning, so the caller keeps a live
     * reference; duplicates by equals are skipped.
     */
    public void addScreenData(ScreenData sd) {
        if (!data.contains(sd)) {
            data.add(sd);
        }
    }

    public void removeAllScreenData() {
        data.clear();
    }

    public void removeScreenData(ScreenData sd) {
        data.remove(sd);
    }

    /**
     * Unlike the constructor, no URI decoding is applied here.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public String toString() {
        return getName();
    }
    
    /**
     * This method is used to obtain the screen setting elements
     * of ScreenData stored in the ScreenSetup.
     *
     * @return a copy of the collection of screen data.
     */
    public Collection<ScreenData> getData() {
        // Returns a new list but the same ScreenData objects, so editing an element changes this
        // setup.
        return new ArrayList<ScreenData>(data);
    }

    @Override
    public ScreenSetup clone() {
        try {
            ScreenSetup result = (ScreenSetup) super.clone();
            result.name = name;
            result.data = new ArrayList<ScreenData>();
            for (ScreenData sd : data) {
                result.data.add(sd.clone());
            }
            result.editable = editable;
            result.available = available;
            return result;

        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /** 
     * Compares the specified Object with this ScreenSetup for equality.
     * Returns true if the given object is also a ScreenSetup and has the same values for
     * its' attributes.  This method is consistent with the hashCode() method.
     *
     * @param obj object to be compared with this instance.
     * @return <code>true</code> if objects are logically equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScreenSetup)) {
            return false;
        }

        ScreenSetup s = (ScreenSetup) obj;
        // name check
        if (this.name != null && s.name != null) {
            if (!(this.name.equals(s.name))) {
                return false;
            }

        } else if ((this.name != null || s.name != null)) {
            return false;
        }

        // value check
        if (this.data != null && s.data != null) {
            if (this.data.size() != s.data.size()) {
                return false;
            }

            for (ScreenData sd : this.data) {
                if (!s.data.contains(sd)) {
                    return false;
                }
            }

        } else if ((this.data != null || s.data != null)) {
            return false;
        }

        return true;
    }

    /** 
     * Returns a hash code for this ScreenSetup.
     *
     * @return a hash code value for this ScreenSetup.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + (name == null ? 0 : name.hashCode());
        // Element hash codes are summed so the value does not depend on entry order, matching
        // equals.
        int dataHash = 0;
        if (data != null) {
            for (ScreenData sd : data) {
                dataHash += (sd == null ? 0 : sd.hashCode());
            }
        }
        result = 37 * result + dataHash;
        return result;
    }

}
