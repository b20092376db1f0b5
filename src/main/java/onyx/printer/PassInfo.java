/*
 * Holds one printing pass as a name, an id and an int whose bits say which colour planes the pass
 * covers and how it is handled. The low sixteen bits select planes: K, C, M and Y are bits 0 to 3,
 * and PLANE_5 through PLANE_16 are bits 4 to 15. Bits 24 to 27 carry the flip, fill, clear and
 * no-marks modifiers, which the is and has methods read. equals and hashCode cover all three
 * fields, and a null name or id is equal only to null.
 */
package onyx.printer;

public class PassInfo implements Cloneable {

    /* The plane bits for the passes */
    public static final int PLANE_K = 1;
    public static final int PLANE_C = 2;
    public static final int PLANE_M = 4;
    public static final int PLANE_Y = 8;

    public static final int PLANE_5 = (1 << 4);
    public static final int PLANE_6 = (1 << 5);
    public static final int PLANE_7 = (1 << 6);
    public static final int PLANE_8 = (1 << 7);

    public static final int PLANE_9 = (1 << 8);
    public static final int PLANE_10 = (1 << 9);
    public static final int PLANE_11 = (1 << 10);
    public static final int PLANE_12 = (1 << 11);

    public static final int PLANE_13 = (1 << 12);
    public static final int PLANE_14 = (1 << 13);
    public static final int PLANE_15 = (1 << 14);
    public static final int PLANE_16 = (1 << 15);

    /**
     * This value has the sixteen plane bits 0 through 15 all set, the same as PLANE_K | PLANE_C |
     * ... | PLANE_16.
     */
    public static final int PLANE_INTERLEAVE = 65535;

    /* general modifier for an entire pass for special handling */
    public static final int PLANE_FLIP = (1 << 24);
    public static final int PLANE_FILL = (1 << 25);
    public static final int PLANE_CLEAR = (1 << 26);
    public static final int PLANE_NO_MARKS = (1 << 27);

    public static final String PASS_NAME = "Pass";

    /**
     * The pass name to associate with the plane values
     */
    private String name;

    /**
     * The plane value of this pass
     */
    private int value;

    /**
     * The internal ID of the pass
     */
    private String id;

    /**
     * Create a new pass object
     *
     * @param name The name of the Pass
     * @param value The plane value of the pass
     * @param id The ID for the pass
     */
    public PassInfo(String name, int value, String id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }

    public String getName() {
        return (name);
    }

    public int getValue() {
        return (value);
    }

    public String getID() {
        return (id);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setID(String id) {
        this.id = id;
    }

    /**
     * Tests a single modifier bit, so plane bits never affect the result; isFilled and isCleared
     * work the same way.
     */
    public boolean isFlipped() {
        if ((value & PLANE_FLIP) != 0) {
            return (true);
        } else {
            return (false);
        }
    }

    public boolean isFilled() {
        if ((value & PLANE_FILL) != 0) {
            return (true);
        } else {
            return (false);
        }
    }

    public boolean isCleared() {
        if ((value & PLANE_CLEAR) != 0) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * This test is inverted: a pass has marks unless PLANE_NO_MARKS is set, so a plain value such
     * as PLANE_K returns true.
     */
    public boolean hasMarks() {
        if ((value & PLANE_NO_MARKS) != 0) {
            return (false);
        } else {
            return (true);
        }
    }

    /**
     * Returns the pass name followed by its plane value.
     */
    @Override
    public String toString() {

        return (name + " " + value);
    }

    @Override
    public PassInfo clone() {

        try {

            // super.clone already copies the three fields shallowly, so the assignments below set
            // the same values again.
            PassInfo ret = (PassInfo) super.clone();

            ret.name = this.name;
            ret.value = this.value;
            ret.id = this.id;

            return ret;
        } catch (CloneNotSupportedException ex) {
            throw new InternalError(); // Cannot happen, Cloneable is implemented
        }
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        // This is also false for null, because instanceof is false for null.
        if (obj instanceof PassInfo) {

            PassInfo po = (PassInfo) obj;

            // value is compared first; after that, name and id each match when both are null or
            // both are equal.
            if (this.value != po.value) {
                return(false);
            }

            if (this.name != null && po.name != null) {
                if (!this.name.equals(po.name)) {
                    return(false);
                }
            }
            else if (this.name != null || po.name != null) {
                return(false);
            }

            if (this.id != null && po.id != null) {
                if (!this.id.equals(po.id)) {
                    return(false);
                }
            }
            else if (this.id != null || po.id != null) {
                return(false);
            }

            return(true);
        }

        return(false);
    }

    @Override
    public int hashCode() {

        // Uses the same three fields as equals, with null counting as 0, so equal passes hash
        // equally.
        int hc = 17;

        hc = 37 * hc + this.value;
        hc = 37 * hc + (this.name != null ? this.name.hashCode() : 0);
        hc = 37 * hc + (this.id != null ? this.id.hashCode() : 0);

        return(hc);
    }
}
