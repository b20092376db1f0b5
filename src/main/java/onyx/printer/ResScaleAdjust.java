package onyx.printer;

/**
 * Class ResScaleAdjust.
 * This class holds the X and Y scale adjustments for a named
 * entry together with measured page size information.
 */
public class ResScaleAdjust implements Cloneable {

    private String  name;

    // resolution mode fields
    private double  scaleX;
    /**
     * scaleX, scaleY and name make up the identity used by equals and hashCode; the page-size and
     * printed fields are data only.
     */
    private double  scaleY;

    private String  pageSizeName;
    private double  measuredWidth;
    private double  measuredHeight;

    private boolean widthPrinted;
    private boolean heightPrinted;

    /**
     * Basic constructor uses only name and scales.
     *
     * @param   name  used by table to identify.
     * @param   scaleX adjustement for X scaling.
     * @param   scaleY adjustement for Y scaling.
     */
     public ResScaleAdjust(String name, double scaleX, double scaleY) {
         // Page-size fields default to zero sizes, an empty size name and both printed flags
         // false.
         this(name, scaleX, scaleY, 0.0d, 0.0d, "", false, false);
     }

     /**
      * Full constructor initializes all fields.
      *
      * @param   name  used by table to identify.
      * @param   scaleX adjustement for X scaling.
      * @param   scaleY adjustement for Y scaling.
      * @param   width measured page width of test file.
      * @param   height measured page height of test file.
      * @param   size name of the size specified in the file.
      * @param   widthPrinted flag for whether width was printed.
      * @param   heightPrinted flag for whether height was printed.
      */
     public ResScaleAdjust(String name, double scaleX, double scaleY,
            double width, double height, String size,
            boolean widthPrinted, boolean heightPrinted) {
         this.name = name;

         // resolution mode set values
         this.scaleX  = scaleX;
         this.scaleY  = scaleY;

         // page size reference set values
         this.pageSizeName = size;
         this.measuredWidth = width;
         this.measuredHeight = height;
         this.widthPrinted = widthPrinted;
         this.heightPrinted = heightPrinted;
     }

    /**
     * Copy constructor.
     *
     * @param adjust the values of this instance to copy.
     */
     protected ResScaleAdjust(ResScaleAdjust adjust) {
         this.name = adjust.name;

         // resolution mode set values
         this.scaleX  = adjust.scaleX;
         this.scaleY  = adjust.scaleY;

         // page size reference set values
         this.pageSizeName = adjust.pageSizeName;
         this.measuredWidth = adjust.measuredWidth;
         this.measuredHeight = adjust.measuredHeight;
         this.widthPrinted = adjust.widthPrinted;
         this.heightPrinted = adjust.heightPrinted;
     }

    /**
     * Set the name.
     */
     public void setName(String n) {
         name = n;
     }

    /**
     * Get the name.
     */
     public String getName() {
         return name;
     }

    /**
     * Set the scale for the X axis.
     */
     public void setScaleX(double x) {
         scaleX = x;
     }

    /**
     * Get the scale for the X axis.
     */
     public double getScaleX() {
         return scaleX;
     }

     /**
      * Set the scale for the Y axis.
      */
     public void setScaleY(double y) {
         scaleY = y;
     }

    /**
     * Get the scale for the Y axis.
     */
     public double getScaleY() {
         return scaleY;
     }

    /**
     * Set the measured for the X axis.
     */
     public void setMeasuredWidth(double width) {
         measuredWidth = width;
     }

    /**
     * Get the measured for the X axis.
     */
     public double getMeasuredWidth() {
         return measuredWidth;
     }

     /**
      * Set the measured for the Y axis.
      */
     public void setMeasuredHeight(double height) {
         measuredHeight = height;
     }

    /**
     * Get the measured for the Y axis.
     */
     public double getMeasuredHeight() {
         return measuredHeight;
     }

    /**
     * Set the page size name.
     */
     public void setPageSizeName(String name) {
         pageSizeName = name;
     }

    /**
     * Get the page size name.
     */
     public String getPageSizeName() {
         return pageSizeName;
     }

    /**
     * Set whether the width is printed.
     */
    public void setWidthPrinted(boolean widthPrinted) {
        this.widthPrinted = widthPrinted;
    }

    /**
     * Get whether the width is printed.
     */
    public boolean getWidthPrinted() {
        return widthPrinted;
    }

    /**
     * Set whether the height is printed.
     */
    public void setHeightPrinted(boolean heightPrinted) {
        this.heightPrinted = heightPrinted;
    }

    /**
     * Get whether the height is printed.
     */
    public boolean getHeightPrinted() {
        return heightPrinted;
    }

    /**
     * Compare a ResScaleAdjust to another object.
     *
     * @param obj the Object to compare.
     *
     * @return <code>true</code> if the object is equal to this instance.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ResScaleAdjust)) {
            return false;
        }

        ResScaleAdjust r = (ResScaleAdjust) obj;

        // Doubles are compared with != so NaN never equals itself here, while hashCode treats NaN
        // bit patterns as equal; 0.0 and -0.0 compare equal but hash differently.
        if (this.scaleX != r.scaleX ||
            this.scaleY != r.scaleY) {
            return false;
        }

        if (this.name != null && r.name != null) {
            if (!(this.name.equals(r.name))) {
                return false;
            }

        } else if ((this.name != null || r.name != null)) {
            return false;
        }

        return true;
    }

    /** 
     * Returns a hash code for this instance.
     *
     * @return            hashcode value on the basis of scaleX, scaleY and name.
     */
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; the measured sizes, size name and
        // printed flags are left out on purpose to match.
        int result = 17;
        long temp = Double.doubleToLongBits(scaleX);
        result = 37*result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(scaleY);
        result = 37*result + (int) (temp ^ (temp >>> 32));

        result = 37*result + (name == null ? 0: name.hashCode());

        return result;
    }

    /** 
     * Gives a string representation of this ResScaleAdjust instance.
     * The text includes the name, scaleX, and scaleY.
     *
     * @return formatted text object information.
     */
    @Override
    public String toString() {

        // A null name prints as "null" through string concatenation.
        return name +
            ": " + "scaleX = " + scaleX  +
            ", scaleY = "+ scaleY;
    }

    /**
     * Creates and returns a copy of this ResScaleAdjust.
     *
     * @return            a copy of this ResScaleAdjust object.
     */
    @Override
    @SuppressWarnings("CloneDeclaresCloneNotSupported")
    public ResScaleAdjust clone() {
        try {
            // super.clone() has already copied every field; the assignments below repeat it and
            // keep the copy correct if fields are later made deep-copied. All fields are immutable
            // or primitive, so no sharing results.
            ResScaleAdjust result = (ResScaleAdjust) super.clone();
            result.name = this.name;

            // resolution mode set values
            result.scaleX  = this.scaleX;
            result.scaleY  = this.scaleY;

            // page size reference set values
            result.measuredWidth = this.measuredWidth;
            result.measuredHeight = this.measuredHeight;
            result.pageSizeName = this.pageSizeName;
            result.widthPrinted = this.widthPrinted;
            result.heightPrinted = this.heightPrinted;
            return result;

        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
