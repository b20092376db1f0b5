/*
 * Models an output resolution as three dpi pairs (print, processing and engine), each with a
 * display name, built from numbers or parsed from a string of the form process@print#engine with
 * an optional trailing -suffix. Only the print pair drives the conversions between pixels, inches
 * and hundredths of a millimetre, and the snapping of points to the pixel grid. After construction
 * the only mutator is setAlias. copyFrom does the copying for both the copy constructor and clone.
 * equals and hashCode cover the six dpi values and the display name; equals can also compare the
 * alias.
 */
package onyx.framework.utils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

public class Resolution implements Cloneable 
{
	/**
	 * Hundredths of a millimetre per inch (25.4 mm times 100). The methods named mm below all work
	 * in these hundredths, not in whole millimetres.
	 */
	public static final double IN_TO_HMM_CONV = 2540;

    private String displayName;     // the resolution string as passed in

    // print resolution x and y, in dpi
    private double printX;
    private double printY;

    // processing resolution x and y, in dpi
    private double processX;
    private double processY;

    private String processDisplayName;  // display name of the processing resolution
    private String engineDisplayName;   // display name of the engine resolution

    private double engineX;             // engine resolution x, in dpi
    private double engineY;             // engine resolution y, in dpi

    /**
     * Compared by equals(Object) and copied by copyFrom, but left out of hashCode.
     */
    private String aliasName;

    /**
     * Read once when the class is initialised and returned as the same shared instance to every
     * caller, so an alias set on it is seen by all of them.
     */
    private static final Resolution screenRes = new Resolution(
        Toolkit.getDefaultToolkit().getScreenResolution(),
        Toolkit.getDefaultToolkit().getScreenResolution());
    private static final Resolution imageRes = new Resolution(
        300, 300);

    /**
     * Returns the screen {@code Resolution}.
     */
    public static Resolution getScreenResolution() {
        return screenRes;
    }

    /**
     * Returns the image {@code Resolution}.
     */
    public static Resolution getImageResolution() {
        return imageRes;
    }

    /**
     * Returns an empty {@code Resolution} for use by a persistor.
     */
    public static Resolution getResolutionForPersistor() {
        return new Resolution();
    }

    /**
     * Create a {@code Resolution} with given resolution values in horizontal and
     * vertical, used for print, processing and engine resolution alike.
     * 
     *
     * @param processX the horizontal resolution.
     * @param processY the vertical resolution.
     */
    public Resolution(double processX, double processY) {
		this.processX = processX;
		this.engineX = processX;
		this.printX = processX;
		this.processY = processY;
		this.engineY = processY;
		this.printY = processY;
    	// String.valueOf keeps the decimal, so (300,300) gives "300.0" and (300,150) gives
    	// "300.0x150.0". The other constructors use the rounded simpleDoubleString instead.
    	if (processX == processY)
            this.displayName = String.valueOf(processX);
        else
            this.displayName = String.valueOf(processX) + 'x' + String.valueOf(processY);
    	this.engineDisplayName = this.processDisplayName = this.displayName;
    }

    /**
     * Leaves every dpi at 0 and every name null. The pixel-to-length conversions then divide by 1,
     * and isVirtualRes throws NullPointerException until the fields are filled.
     */
    private Resolution() { super(); }

    public Resolution(String displayName, double resX, double resY) {
    	// The caller's name replaces the numeric one for all three display names, while print,
    	// process and engine keep the same numbers.
    	this(resX, resY);
        this.displayName = displayName;
    	this.engineDisplayName = this.processDisplayName = this.displayName;
    }


    /**
     * Create a {@code Resolution} with given display name String, print 
     * resolution values in horizontal and vertical, process resolution values in horizontal 
     * and vertical.
     * 
     * 
     * @param displayName the resolution in display name format.
     * @param resX        the print horizontal resolution.
     * @param resY        the print vertical resolution.
     * @param processX the process resolution.
     * @param processY the process resolution.
     * 
     */
    public Resolution(String displayName, double resX, double resY, 
                      double processX, double processY) {
    	// Sets the print and engine pairs (and, briefly, the process pair) to resX/resY, so engine
    	// always equals print here and only process is overridden.
    	this(resX, resY);
		this.processX = processX;
		this.processY = processY;
		this.displayName = displayName;
    	if (processX == processY)
    		this.processDisplayName = Resolution.simpleDoubleString(processX);
        else
        	this.processDisplayName = Resolution.simpleDoubleString(processX) + 'x' + Resolution.simpleDoubleString(processY);
    	// The engine name is built from rounded numbers, e.g. engine 300.0 gives "300".
    	if(engineX == engineY)
            engineDisplayName = Resolution.simpleDoubleString(engineX);
        else
        	engineDisplayName = Resolution.simpleDoubleString(engineX) + 'x' + Resolution.simpleDoubleString(engineY);
    }

    public Resolution(Resolution r) {
    	super();
    	// copyFrom returns at once on null, so new Resolution(null) keeps the all-zero, all-null
    	// state of the private constructor.
    	copyFrom(r);
    }

    private static Point2D.Double parseResString(String displayName) {
        // Lowercase x is searched first, so "300x150" and "300X150" both split, and a string
        // holding both uses the lowercase one. Empty or non-numeric parts such as in "x150" make
        // Double.valueOf throw NumberFormatException.
        int n;
        if( (n = displayName.indexOf("x")) == -1  )
        	n = displayName.indexOf("X");
        
        Point2D.Double sizef = new Point2D.Double();
        
        // if no x or X, resolution is square
        if(n == -1){
           	sizef.x = Double.valueOf(displayName);
           	sizef.y = sizef.x;
            return sizef;
        }
        
        String dpot = displayName.substring(0, n);
        sizef.x = Double.valueOf(dpot); 

        dpot = displayName.substring(n + 1);
        sizef.y = Double.valueOf(dpot);
        return sizef;
    }
    
    public Resolution(String displayName) {
        // The full string, suffix and separators included, is kept as the name. For example,
        // "600@300x150#300-hq" gives process 600x600, print 300x150 and engine 300x300.
        this.displayName = displayName;
        boolean parsed = false;
		int n;
        // Everything from the first '-' is ignored for parsing but stays in displayName.
        if( (n = displayName.indexOf("-")) >= 0 )  
        	displayName = displayName.substring(0, n);
        
        // check for process @ res
        if( (n = displayName.indexOf("@")) >= 0) { 
        	String ppc = displayName.substring(0, n);
        	// The raw substring is kept as the process name, so "600.0@300" keeps "600.0", whereas
        	// the fallback below stores a rounded name.
        	this.processDisplayName = ppc;
       		Point2D.Double ppcp = Resolution.parseResString(ppc);
       		processX = ppcp.x;
       		processY = ppcp.y;
       		parsed = true;
       		displayName = displayName.substring(n + 1);
        }
        
        // check for print # engine resolution
        Point2D.Double resPairPoint;
        // '#' is searched only after the process part has been cut away, so the process@ part must
        // come first.
        if( (n = displayName.indexOf("#")) >= 0) { 
        	resPairPoint = Resolution.parseResString(displayName.substring(0, n));
            printX = resPairPoint.x;
            printY = resPairPoint.y;
            resPairPoint = Resolution.parseResString(displayName.substring(n + 1));
            engineX = resPairPoint.x;
            engineY = resPairPoint.y;
        } else {
        	resPairPoint = Resolution.parseResString(displayName);
 	    	printX = resPairPoint.x;
            printY = resPairPoint.y;
            engineX = printX;
            engineY = printY;
        }
        
        if(engineX == engineY)
        	engineDisplayName = Resolution.simpleDoubleString(engineX);
        else
        	engineDisplayName = Resolution.simpleDoubleString(engineX) + 'x' + Resolution.simpleDoubleString(engineY);
        
        // if no process resolution was given, use the print resolution
        if (!parsed) {
        	processX = printX;
            processY = printY;
            if (processX == processY)
            	processDisplayName = Resolution.simpleDoubleString(processX);
            else
            	processDisplayName = Resolution.simpleDoubleString(processX) + 'x' + Resolution.simpleDoubleString(processY);
        }
        
    }
	private static String simpleDoubleString(double res) 
	{
		// Rounds half up to a whole number, so 299.6 gives "300" and 150.0 gives "150".
		return String.valueOf(Math.round(res));
	}

	public String getName() {
        return this.displayName;
    }
    public String getProcessName() {
        return this.processDisplayName;
    }
    public String getEngineResName() {
        return this.engineDisplayName;
    }
    public double getResX() {
        return this.printX;
    }
    public double getResY() {
        return this.printY;
    }
    public double getProcessResX() {
        return this.processX;
    }
    public double getProcessResY() {
        return this.processY;
    }
    public double getEngineResX() {
        return this.engineX;
    }
    public double getEngineResY() {
        return this.engineY;
    }
    /**
     * Scales the print value only; processing and engine values play no part.
     */
    public double getResX(double scale) {
        return printX * scale;
    }
    public double getResY(double scale) {
        return printY * scale;
    }

    public int getScanlineHeight() {
    	// The height of one pixel row in hundredths of a millimetre: at 300 dpi, 2540/300 = 8.47,
    	// which rounds to 8.
    	return pixels2mmY(1);
    }

    public boolean isVirtualRes() {
    	// Judged from the name string, not from whether the three pairs differ. A null name throws
    	// NullPointerException.
    	if(displayName.contains("@") || displayName.contains("#"))
    		return true;
    	return false;
    }
    
    public int inches2PixelsX(double inches) {
    	if (inches == 0.0)
    		return 0;
        // For example, 8.5 inches at 300 dpi gives 2550 pixels.
        return (int)Math.round(inches * printX);
    }

    public int inches2PixelsY(double inches) {
    	if (inches == 0.0)
    		return 0;
        return (int)Math.round(inches * printY);
    }

    public double pixels2InchesX(int pixels) {
    	if (pixels == 0)
    		return 0.0;
        // A zero dpi divides by 1, so the pixel count comes back unchanged as inches.
        return ((double)pixels) / ((printX == 0.0) ? 1 : printX);
    }
    
    @Override
    public String toString()
    {
        return simplifyResString(this.getName());
    }

    public double pixels2InchesY(int pixels) {
    	if (pixels == 0)
    		return 0.0;
        return ((double)pixels) / ((printY == 0.0) ? 1 : printY);
    }

    public int pixels2mmX(int pixels) {    	
    	if (pixels == 0)
    		return 0;
        // Returns hundredths of a millimetre: 300 px at 300 dpi gives 300*2540/300 = 2540.
        return (int)Math.round(pixels * IN_TO_HMM_CONV / ((printX == 0.0) ? 1 : printX));
    }

    public int pixels2mmY(int pixels) {
    	if (pixels == 0)
    		return 0;
        return (int)Math.round(pixels * IN_TO_HMM_CONV / ((printY == 0.0) ? 1 : printY));
    }

    public int mm2PixelsX(int hMmtr) {
    	if (hMmtr == 0)
    		return 0;
        // At 300 dpi, 2540 gives 300 pixels, while 1 gives 0.118, which rounds to 0. Any nonzero
        // input that rounds below 1 comes out as 1.
        return Math.max(1, (int)Math.round(hMmtr * printX / IN_TO_HMM_CONV));
    }

    public int mm2PixelsY(int hMmtr) {
    	if (hMmtr == 0)
    		return 0;
        return Math.max(1, (int)Math.round(hMmtr * printY / IN_TO_HMM_CONV));
    }

    public Point mm2Pixels(Point org) {
    	return new Point(mm2PixelsX(org.x), mm2PixelsY(org.y));
    }

    public Point pixels2Hmm(Point org) {
        return new Point(pixels2mmX(org.x), pixels2mmY(org.y));
    }

    public Dimension mm2Pixels(Dimension org) {
    	int calcX = mm2PixelsX(org.width);
    	int calcY = mm2PixelsY(org.height);
        return new Dimension(calcX, calcY);
    }


    public Dimension pixels2mm(Dimension org) {
        int calcX = pixels2mmX(org.width);
        int calcY = pixels2mmY(org.height);
        return new Dimension(calcX, calcY);
    }

    /**
     * Width and height are rounded apart from x and y, so the converted right edge can differ by a
     * pixel from converting x+width.
     */
    public Rectangle mm2Pixels(Rectangle org) {
    	Rectangle r = new Rectangle();
    	r.x = mm2PixelsX(org.x);
    	r.y = mm2PixelsY(org.y);
    	r.width = mm2PixelsX(org.width);
    	r.height = mm2PixelsY(org.height);
        return r;
    }

    public Rectangle pixels2mm(Rectangle org) {
    	Rectangle r = new Rectangle();
    	r.x = pixels2mmX(org.x);
    	r.y = pixels2mmY(org.y);
    	r.width = pixels2mmX(org.width);
    	r.height = pixels2mmY(org.height);
        return r;
    }

    /**
     * The remainder is taken modulo the step, which is one pixel in hundredths of a
     * millimetre. Only the X remainder decides the rounding direction for both axes.
     */
    public Point adjustToPixelBoundaries(Point org, Rectangle cliprect) {
    	// Each step is one pixel in hundredths of a millimetre. At 300 dpi both steps are 8, so
    	// (21,30) leaves remainders 5 and 6; since 5 > 4 it rounds up to (24,32).
    	int incrementX = pixels2mmX(1);
    	int incrementY = pixels2mmY(1);
    	int originX = (int)(org.x % (double)incrementX);
    	int originY = (int)(org.y % (double)incrementY);
    	int x, y;
    	
    	if (originX > incrementX / 2.0) {
    		x = org.x + (incrementX - originX);
    		y = org.y + (incrementY - originY);
    	} else {
    		x = org.x - originX;
    		y = org.y - originY;
    	}
    	
    	// modify pt to be inside the cliprect
    	while(x < cliprect.x) x += incrementX;
    	while(y < cliprect.y) y += incrementY;
    	while(x > (cliprect.x + cliprect.width)) x -= incrementX;
    	while(y > (cliprect.y + cliprect.height)) y -= incrementY;
    	
        return new Point(x, y);
    }


    public Resolution getScaledInstance(double dx, double dy) {
        // Only exact 1.0 on both axes returns this instance. Otherwise the two-argument
        // constructor makes processing and engine equal the scaled print values, drops the alias,
        // and builds a numeric name such as "600.0".
        if((Double.compare(dx, 1.0) == 0) && (Double.compare(dy, 1.0) == 0)) {
            return this;
        } else {
            return new Resolution(printX * dx, printY * dy);
        }
    }


    /**
     * Like getScaledInstance, but it always returns a new object, even for a scale of 1.0.
     */
    public static Resolution getResolutionScale(Resolution resolutionSource, double dx, double dy) {
        return new Resolution(resolutionSource.getResX() * dx,
                              resolutionSource.getResY() * dy);
    }


    /**
     * Gives the same result as the instance method mm2Pixels(Rectangle) on the given resolution.
     */
    public static Rectangle getmm2pixelRectangle(Resolution resolution, Rectangle rectangle) {
    	Rectangle r = new Rectangle();
    	r.x = resolution.mm2PixelsX(rectangle.x);
    	r.y = resolution.mm2PixelsY(rectangle.y);
    	r.width = resolution.mm2PixelsX(rectangle.width);
    	r.height = resolution.mm2PixelsY(rectangle.height);
        return r;
    }

    /**
     * Returns the numerator and denominator of the rational form of the double
     *
     * @return a long[] containing the numerator and denominator of the rational
     *         conversion.
     */
    public static long[] getRational(double dpi, double dpi2) {
        // The cast truncates toward zero, so 299.7 gives {299, 1}.
        return new long[] { (long) dpi , 1 };
    }
    
    /**
     * does a deep copy from the specified resolution into this one.
     * subclasses may want to override this.  if you do so, please call super.copyFrom(Resolution)
     */
    protected void copyFrom(Resolution other) {
    	if (other == null)
    		return;
		// The strings are copied by reference; the doubles are copied by value.
		this.displayName = other.displayName;
		this.printX = other.printX;
		this.processX = other.processX;
		this.printY = other.printY;
		this.processY = other.processY;
		this.engineX = other.engineX;
		this.engineY = other.engineY;
		this.processDisplayName = other.processDisplayName;
		this.engineDisplayName = other.engineDisplayName;
        this.aliasName = other.aliasName;
    }
    @Override
    public Resolution clone() {
        try {
            // super.clone already copies every field. copyFrom then runs through the overridable
            // method, so a subclass override takes part in cloning. The catch cannot be reached
            // because the class implements Cloneable.
            Resolution resolution = (Resolution) super.clone();
            resolution.copyFrom(this);
            
            return resolution;
        } catch (CloneNotSupportedException e) {
            // this should never happen
            throw new InternalError();
        }
    }
    
    @Override
    public boolean equals(Object o) {
      return equals(o, true);
    }
  
    public boolean equals(Object o, boolean compareAlias) {
        if (o == this) return true;
        if (!(o instanceof Resolution))
            return false;
        Resolution r = (Resolution) o;
        // Doubles are compared with !=, so NaN never matches and 0.0 matches -0.0. The process and
        // engine display names are not compared.
        if (r.printX != printX || r.printY != printY ||
            r.processX != processX || r.processY != processY ||
            r.engineX != engineX || r.engineY != engineY )
            return false;

        if (displayName != null && r.displayName != null) {
            if (!displayName.equals(r.displayName))
                return false;
        } else if (displayName != null || r.displayName != null) {
            return false;
        }

        // Passing false lets two resolutions that differ only by alias compare equal.
        if(compareAlias){
        	if (aliasName != null && r.aliasName != null) {
        		if (!aliasName.equals(r.aliasName))
        			return false;
        	} else if (aliasName != null || r.aliasName != null) {
        		return false;
        	}
        }
       
        return true;
    }
 
    @Override
    public int hashCode() {
        // Each double is folded to an int by XOR-ing the high and low halves of its bits, then
        // mixed with factor 37. The alias is left out, so the hash agrees with both equals
        // variants.
        int result = 17;
        long tmp = Double.doubleToLongBits(printX);
	    result = 37 * result + (int)(tmp ^ (tmp >>> 32));
        tmp = Double.doubleToLongBits(printY);
	    result = 37 * result + (int)(tmp ^ (tmp >>> 32));

        tmp = Double.doubleToLongBits(processX);
	    result = 37 * result + (int)(tmp ^ (tmp >>> 32));
        tmp = Double.doubleToLongBits(processY);
	    result = 37 * result + (int)(tmp ^ (tmp >>> 32));
        tmp = Double.doubleToLongBits(engineX);
	    result = 37 * result + (int)(tmp ^ (tmp >>> 32));
        tmp = Double.doubleToLongBits(engineY);
	    result = 37 * result + (int)(tmp ^ (tmp >>> 32));

        result = 37 * result + (this.displayName == null ? 0 : this.displayName.hashCode());
        return result;
    }
    
	/**
	 * Normalises a name for display: "300.0x150.0-hq" gives "300x150-hq", and null gives an empty
	 * string.
	 */
	private static String simplifyResString(String resString)
	{
		String suffix = null;
		String result;
		if(resString == null) return "";
		
		int index = resString.indexOf('-');
		if(index >= 0)
		{
			suffix = resString.substring(index);
			resString = resString.substring(0, index);
		}
		// '#' is mapped to '@', so "150#300" comes out as "150@300". A name using both separators
		// splits into three parts, and only the first two are rejoined.
		String[] parts = resString.replace('#', '@').split("@");
		assert parts.length <= 2;
		for(int i = 0; i < parts.length; i++)
		{
			parts[i] = parts[i].replace('X', 'x');
			String[] subParts = parts[i].split("x");
			assert subParts.length <= 2;
			for(int j = 0; j < subParts.length; j++)
			{
				// Each number is parsed by DefaultParser.parseDouble and rounded to a whole value,
				// so "300.0" becomes "300".
				subParts[j] = String.valueOf(Math.round(DefaultParser.parseDouble(subParts[j])));
			}
			if(subParts.length > 1)
					parts[i] = subParts[0] + 'x' + subParts[1];
			else
				parts[i] = subParts[0];
		}
		if(parts.length > 1)
			result = parts[0] + '@' + parts[1];
		else
			result = parts[0];
		if(suffix != null)
			result += suffix;
		return result;
	}

    public String getAlias() {
        return aliasName;
    }

    /**
     * No check is made; null clears the alias, and equals then requires the other alias to be null
     * too.
     */
    public void setAlias(String aliasName) {
        this.aliasName = aliasName;
    }
}
