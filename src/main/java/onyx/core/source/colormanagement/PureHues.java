package onyx.core.source.colormanagement;

/**
 *  PureHue objects hold a flag for each pure hue.
 */
public class PureHues
{
    /**
     * Value signifying presence of red.
     */
    public boolean red = false;
    /**
     * Value signifying presence of green.
     */
    public boolean green = false;
    /**
     * Value signifying presence of blue.
     */
    public boolean blue = false;
    /**
     * Value signifying presence of cyan.
     */
    public boolean cyan = false;
    /**
     * Value signifying presence of magenta.
     */
    public boolean magenta = false;
    /**
     * Value signifying presence of yellow.
     */
    public boolean yellow = false;
    /**
     * Value signifying presence of white.
     */
    public boolean white = false;
    /**
     * Value signifying presence of black and gray.
     */
    public boolean blackGray = false;
    /**
     * Value signifying presence of black.
     */
    public boolean blackOnly = false;
    /**
     * Value signifying presence of hifi orange.
     */
    public boolean hifiOrange = false;
    /**
     * Value signifying presence of hifi red.
     */
    public boolean hifiRed = false;
    /**
     * Value signifying presence of hifi green.
     */
    public boolean hifiGreen = false;
    /**
     * Value signifying presence of hifi blue.
     */
    public boolean hifiBlue = false;

    /**
     * Create and return an exact copy of the current PureHues object.
     * 
     * @return the copy
     */
    public PureHues copy()
    {
        // Every flag must be copied here; a flag added to the class but left out of this list
        // resets to false in the copy.
        PureHues ph = new PureHues();

        ph.red = red;
        ph.green = green;
        ph.blue = blue;
        ph.cyan = cyan;
        ph.magenta = magenta;
        ph.yellow = yellow;
        ph.white = white;
        ph.blackGray = blackGray;
        ph.blackOnly = blackOnly;
        ph.hifiOrange = hifiOrange;
        ph.hifiRed = hifiRed;
        ph.hifiGreen = hifiGreen;
        ph.hifiBlue = hifiBlue;

        return ph;
    }
}
