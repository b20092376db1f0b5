package onyx.framework.utils;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import javax.media.jai.PlanarImage;

/**
 * Pairs a pixel size with a resolution so sizes can be read in pixels, millimetres or inches;
 * equality and hashing use both the resolution values and the pixel size.
 */
public class ImageDimension
{
    public static final double DEFAULT_RESOLUTION = 72.0;
	private Resolution resolution;
    private Dimension size;
	
	public ImageDimension(Resolution resolution, Dimension size) 
	{
		this.resolution = resolution;
		this.size = size;
	}
	
	/**
	 * The width and height arguments are converted to pixels through the given resolution, which
	 * is then replaced by the one derived from the rounded result.
	 */
	public ImageDimension(Resolution resolution, int widthMM, int heightMM)
	{
        int widthPixels = resolution.mm2PixelsX(widthMM);
        int heightPixels = resolution.mm2PixelsY(heightMM);
        // The resolution is recomputed from the rounded pixel counts so the stored resolution
        // matches the stored size exactly; the factor 2540.0 treats the mm argument as hundredths
        // of a millimetre, so 2540 units is one inch. Example: 500 pixels over 2540 units gives
        // 500 dpi. A zero width or height gives an infinite or NaN resolution.
        double resX = widthPixels*2540.0/(double)widthMM;
        double resY = heightPixels*2540.0/(double)heightMM;
        size = new Dimension(widthPixels, heightPixels);
        this.resolution = new Resolution(resX, resY);
	}
	
	/**
	 * Creates a default ImageDimension where the image size is the default screen size in mm at 72dpi.
	 * @param image
	 * @return an image dimension
	 */
	public static ImageDimension getDefault(PlanarImage image)
	{
	    // The image's pixel size is kept as is and only labelled with 72 dpi in both directions.
	    ImageDimension result = new ImageDimension(new Resolution(DEFAULT_RESOLUTION, DEFAULT_RESOLUTION), 
	            new Dimension(image.getWidth(), image.getHeight()));
	    return result;
	}

    /**
     * Returns the width in mm.
     */
	public int getWidthmm() {
        // The result comes from the resolution's own conversion, so the units follow those used in
        // the constructor rather than plain millimetres.
        return resolution.pixels2mmX(size.width);
	}

	/**
	 * Returns the height in mm.
	 */
	public int getHeightmm() {
        return resolution.pixels2mmY(size.height);
	}
	
	public Dimension getSizemm()
	{
	    return resolution.pixels2mm(size);
	}
	
	/**
	 * Returns the width in pixels.
	 */
    public int getWidthPixels() {
        return size.width;
    }

    /**
     * Returns the height in pixels.
     */
    public int getHeightPixels() {
        return size.height;
    }
    
    public Dimension getSizePixels()
    {
        // The stored Dimension is returned directly; changing it changes this object and its hash
        // code.
        return size;
    }
    
    public double getWidth()
    {
        return resolution.pixels2InchesX(size.width);
    }

    public double getHeight()
    {
        return resolution.pixels2InchesY(size.height);
    }
    
    public int mm2pixelsX(int mm) {
        return resolution.mm2PixelsX(mm);
    }

    public int mm2pixelsY(int mm) {
        return resolution.mm2PixelsY(mm);
    }
    
    public Resolution getResolution()
    {
        return resolution;
    }
    
    /**
     * if you want to take a pixel based value and display it on screen then you need to 
     * scale the value accordingly.
     * @return
     */
    public double 	getDisplayScaleX()
    {
        // Ratio of screen dpi to image dpi; example: a 144 dpi image on a 72 dpi screen gives 0.5,
        // so each image pixel covers half a screen pixel.
        return Resolution.getScreenResolution().getResX() / getResolution().getResX();
    }
    
    /**
     * if you want to take a pixel based value and display it on screen then you need to 
     * scale the value accordingly.
     * @return
     */
    public double 	getDisplayScaleY()
    {
        return Resolution.getScreenResolution().getResY() / getResolution().getResY();
    }
    /**
     * Returns a scale transform that transforms from this image to a displayed form of the image.1.0,1.0 will display the image at its proper for its pixel width and height.
     * The display scale will take into account the image's resolution to display the image for its size in mm.
     * @param scaleX the zoom level in the x direction.
     * @param scaleY the zoom level in the y direction.
     * @return
     */
    public AffineTransform getScaleInstance(double scaleX, double scaleY)
    {
        // The zoom factors multiply the display scale, so 1.0 shows the image at its physical size
        // on screen.
        return AffineTransform.getScaleInstance(getDisplayScaleX()* scaleX, getDisplayScaleY()*scaleY);
    }
    
    /**
     * Returns a scale transform that transforms the image to fit the display. 
     * @param displayWidth
     * @param displayHeight
     * @return
     */
    public AffineTransform getScaleInstance( int displayWidth, int displayHeight)
    {
        // Stretches each axis separately to fill the display, so the aspect ratio is not kept; a
        // zero pixel width or height gives an infinite scale.
        double scaleX = (double)displayWidth/(double)size.width;
        double scaleY = (double)displayHeight/(double)size.height;
        
        return AffineTransform.getScaleInstance(scaleX, scaleY);
    }
    
    /**
     * Returns a scale transform from this image to a display at a zoom level of 1.0 in both directions.
     * @return
     */
    public AffineTransform getScaleInstance()
    {
        return getScaleInstance(1.0, 1.0);
    }
	
	@Override
	public String toString()
    {
        // The label "hmm" matches the hundredths-of-a-millimetre units implied by the 2540 factor.
        String mmStr = "[" + resolution.pixels2mmX(size.width)+"x"+resolution.pixels2mmY(size.height)+" hmm]";
        String inchesStr = "[" + resolution.pixels2InchesX(size.width) + "x" + resolution.pixels2InchesY(size.height) + "inches]";
        String dpiStr = "[" + resolution.toString() + " dpi]";
        String pixelsStr = "[" + size.width + "x" + size.height + " pixels]";
        return "ImageDimension: " + mmStr + inchesStr + dpiStr + pixelsStr;
    }
	
    
    @Override
    public boolean equals(Object other)
    {
        // The exact class is compared rather than instanceof, so a subclass never equals this
        // class.
        if(other == null || other.getClass() != this.getClass())
        {
            return false;
        }
        ImageDimension otherImageDimension = (ImageDimension)other;
        // Resolutions are compared with exact double equality; values from separate calculations
        // may differ in the last bit and compare unequal.
        if(resolution.getResY() !=otherImageDimension.resolution.getResY())
        {
            return false;
        }
        
        if(resolution.getResX() !=otherImageDimension.resolution.getResX())
        {
            return false;
        }
        
        if(size.width !=otherImageDimension.size.width)
        {
            return false;
        }
        
        if(size.height !=otherImageDimension.size.height)
        {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode()
    {
        int result = 17;
        if(resolution != null)
        {
            // Folds each double's bit pattern into an int the same way Double.hashCode does, so
            // values that are equal here hash alike.
            long resXLong = Double.doubleToLongBits(resolution.getResX());
        result = 37*result + ((int)(resXLong^(resXLong>>>32)));
            long resYLong = Double.doubleToLongBits(resolution.getResY());
        result = 37*result + ((int)(resYLong^(resYLong>>>32)));
        }
        
        result = 37* result +  (size == null? 0: size.hashCode());
        return result;
    }
    
    public static ImageDimension calculateCropSize(ImageDimension oldDimension, double scaleXmm, double scaleYmm)
    {
        // The scale factors multiply the current width and height and the product is truncated
        // toward zero before being passed back through the millimetre constructor.
        int calculatedWidth = (int)(oldDimension.getWidthmm()*scaleXmm);
        int calculatedHeight = (int)(oldDimension.getHeightmm()*scaleYmm);
        return new ImageDimension(oldDimension.getResolution(), calculatedWidth, calculatedHeight);
    }
    
    /**
     * The int arguments are taken directly as the new width and height, not as scale factors.
     */
    public static ImageDimension calculateCropSize(ImageDimension oldDimension, int scaleX, int scaleY)
    {
        int calculatedWidth = scaleX;
        int calculatedHeight = scaleY;
        return new ImageDimension(oldDimension.getResolution(), calculatedWidth, calculatedHeight);
    }
    
    public static ImageDimension calculateAdjustedSize(ImageDimension original, Dimension newSizeMmDim)
    {
        // Find out the new resolution of the image (after all the ops are done to it
        // if the pixels haven't changed, the only thing that "should" change is the resolution.
        double xRes = (double)original.getWidthPixels()*2540.0/newSizeMmDim.width;
        double yRes = (double)original.getHeightPixels()*2540.0/newSizeMmDim.height;
        
        // Passing back through the millimetre constructor rounds to pixels and recomputes the
        // resolution from that rounded count.
        return new ImageDimension(new Resolution(xRes, yRes), newSizeMmDim.width, newSizeMmDim.height);
    }
    /**
     * Calculates the image dimension of the new image. It seems like there is room for lots of optimization here
     * so we don't call all these methods ( aka method overhead ) 
     * 
     * @param oldDimension
     * @param newWidthPixels
     * @param newHeightPixels
     * @return ImageDimension
     */
    public static ImageDimension calculateImageDimension(ImageDimension oldDimension, 
            int newWidthPixels, int newHeightPixels)
    {
        double oldPixelWidth = oldDimension.getWidthPixels();
        double oldPixelHeight = oldDimension.getHeightPixels();
        
        double oldXRes = oldDimension.getResolution().getResX();
        double oldYRes = oldDimension.getResolution().getResY();
        
        // Resolution scales in proportion to the pixel count so the physical size stays the same;
        // example: halving 1000 pixels at 300 dpi to 500 pixels gives 150 dpi. An old pixel size
        // of zero divides by zero.
        double newXRes = (newWidthPixels * oldXRes)/oldPixelWidth;
        double newYRes = (newHeightPixels * oldYRes)/oldPixelHeight;
       
       Resolution newRes = new Resolution(newXRes,newYRes);
        
       return new ImageDimension(newRes, new Dimension(newWidthPixels, newHeightPixels));
    }
    
    /**
     * Returns the image dimension with the height & width swapped
     * 
     * @param oldDimension
     * @return ImageDimension
     */
    public static ImageDimension calculateRotated90ImageDimension(ImageDimension oldDimension)
    {
    	double oldXResolution = oldDimension.getResolution().getResX();
    	double oldYResolution = oldDimension.getResolution().getResY();
    	int oldWidthPixels = oldDimension.getWidthPixels();
    	int oldHeightPixels = oldDimension.getHeightPixels();
    	
    // Both the resolution axes and the pixel axes are swapped so each resolution stays with its
    // own pixel axis after a quarter turn.
    return new ImageDimension(new Resolution(oldYResolution, oldXResolution), 
    		new Dimension(oldHeightPixels, oldWidthPixels));
    }
}
