package onyx.printer;

/**
 * Class ScreenData.
 * This is a adapter class for a ScreenSetting xml
 * element.
 */
public class ScreenData implements Cloneable {

    private String name;
    private double lpi;
    private double angle;
    /**
     * function, placement and shades are plain codes whose meaning lives outside this class;
     * equals compares them exactly.
     */
    private int function;
    private int placement;
    private int shades;
        
    /**
     * This constructor allows specification of all
     * attributes.
     *
     * @param   name screen identifier to use for the screen.
     * @param   lpi lines per inch of the screen setting.
     * @param   angle the angle of the screen setting.
     * @param   function the function mode of the screen setting.
     * @param   placement the placement mode of the screen setting.
     * @param   shades the number of shades of the screen setting.
     */
     public ScreenData(String name, double lpi, double angle, 
        int function, int placement, int shades) {
        this.name = name;
        this.lpi = lpi;
        this.angle = angle;
        this.function = function;
        this.placement = placement;
        this.shades = shades;
    }

    /**
     * Basic copy constructor.
     *
     * @param data the instance to base the new instance on.
     */
    protected ScreenData(ScreenData data) {
        // With a null argument copyFrom returns early, leaving a ScreenData with a null name and
        // all numeric fields zero.
        this.copyFrom(data);
    }

    /**
     * Copies all fields from another instance.
     *
     * @param data the instance to copy fields from.
     */
    protected void copyFrom(ScreenData data) {
        if (data == null) {
            return;
        }

        this.name = data.name;
        this.lpi = data.lpi;
        this.angle = data.angle;
        this.function = data.function;
        this.placement = data.placement;
        this.shades = data.shades;
    }
    
    /**
     * Make this type of entry cloneable.
     *
     * @return a copy of this instance.
     */
    @Override
    @SuppressWarnings("CloneDeclaresCloneNotSupported")
    public ScreenData clone() {
        try {
            // All fields are primitive or String, so copyFrom after super.clone() adds no deeper
            // copy; it keeps one place listing the copied fields.
            ScreenData result = (ScreenData) super.clone();
            result.copyFrom(this);
            return result;

        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLPI() {
        return lpi;
    }

    public void setLPI(double lpi) {
        this.lpi = lpi;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public int getPlacement() {
        return placement;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public int getShades() {
        return shades;
    }

    public void setShades(int shades) {
        this.shades = shades;
    }

    /**
     * This method returns a string representation of the ScreenData.
     * Overrides Object.toString().
     *
     * @return String screen setting values.
     */
     @Override
     public String toString() {
        return name + " lpi = " + lpi + " angle = " + angle;
    }

    /** 
     * Compares the specified Object with this ScreenData for equality.
     * Returns true if the given object is also a ScreenData and has the same values for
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
        if (!(o instanceof ScreenData)) {
            return false;
        }
        ScreenData s = (ScreenData) o;

        // lpi and angle are compared exactly; a recomputed value differing in the last bit makes
        // two screens unequal, and NaN never matches.
        if (this.lpi != s.lpi ||
            this.angle != s.angle ||
            this.function != s.function ||
            this.placement != s.placement ||
            this.shades != s.shades) {
            return false;
        }

        // name check
        if (this.name != null && s.name != null) {
            if (!(this.name.equals(s.name))) {
                return false;
            }
        } else if ((this.name != null || s.name != null)) {
            return false;
        }
        return true;
    }

    /** 
     * Returns the hash code value for this ScreenData.
     * The value is combined from the double representation values
     * for lpi and angle, the other numeric attributes
     * and the name hashCode value.
     *
     * @return  a hash code value for this ScreenData.
     */
    @Override
    public int hashCode() {
        // Covers every field equals compares, so equal ScreenData values always hash alike, except
        // 0.0 versus -0.0 in lpi or angle.
        int result = 17;
        long temp = Double.doubleToLongBits(lpi);
        result = 37*result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(angle);
        result = 37*result + (int) (temp ^ (temp >>> 32));
        result = 37*result + function;
        result = 37*result + placement;
        result = 37*result + shades;
        result = 37*result + (name == null ? 0: name.hashCode());
        return result;
    }
}
