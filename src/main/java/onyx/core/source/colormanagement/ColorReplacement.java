package onyx.core.source.colormanagement;

import java.awt.color.ColorSpace;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import onyx.framework.color.spotcolor.ColorReplace;
import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.UIProperty;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

/**
 * Class to handle color substitution of an input value
 */
@LanguageResourceKey("core/sourcetool/colormanagment")
public class ColorReplacement implements Cloneable {

    /** Used to hold the available SpotColors */
    private static Vector<SpotColor> spots;

    /** Does the actual replacement responsibilities */
    private ColorReplace colorReplace;

    /** Dialog to use when loading the spot info */
    private static BasicDialog spotDialog;

    /** The title for the table element column */
    public static final UIProperty UI_TABLE_ELEMENT = new UIProperty("TABLE_ELEMENT");

    /** The JNI dll */
    private static final String NATIVE_LIBRARY = "OnxJNI";

    /* Static initialization block */
    static {
        // Try to load the JNI libraries
        if (DllLoader.load(NATIVE_LIBRARY)) {
            // Register the native methods, so they can be called
            try {
                // Runs only when the native library loaded. A failure is logged, and the native
                // spot lookup is then unavailable.
                RegisterNatives();
            } catch (Exception | LinkageError e) {
                ErrorLog.getInstance().logError(e.getMessage());
            }
        }
    }

    /**
     * Keeps a copy of the given data, so later changes to the caller's object do not affect this
     * replacement. A null argument leaves it empty, and every accessor except equals, hashCode and
     * clone then fails.
     */
    public ColorReplacement(ColorReplace colorReplace)
    {
        this.colorReplace = (colorReplace == null) ? null : colorReplace.clone();
    }
    
    public float[] getPixel()
    {
        return colorReplace.getPixel();
    }

    public ColorSpace getColorSpace()
    {
        return colorReplace.getColorSpace();
    }

    public SpotColor getReplacementColor()
    {
        return colorReplace.getReplacementColor();
    }

    public void setPixel(float[] pixel)
    {
        colorReplace.setPixel(pixel);
    }

    public void setReplacementColor(SpotColor sc)
    {
        colorReplace.setReplacementColor(sc);
    }
    
    /* Native function to register the dll's methods */
    private static native void RegisterNatives();

    /* Native function to return the available SpotColors */
    private static native SpotColor[] getSpotColorArray();

    /*
     * Load the spots from the JNI function into the spots vector which is then sorted.
     */
    static void loadSpots() 
    {
        // Load the spots
        spots = new Vector<SpotColor>();
        // Called on the loading thread when a dialog is shown, otherwise on the caller's thread.
        SpotColor[] tempArray = getSpotColorArray();

        // Sort the spot colors
        Arrays.sort(tempArray);

        // Add the elements to the spots vector
        Collections.addAll(spots, tempArray);
    }

    /**
     * Get the available SpotColor information from the JNI or from the cache if available 
     * 
     * @param showDialog   <code>true</code> displays a dialog while retrieving the spot color information 
     * @return The spot data in a <code>Vector</code> 
     */
    public static Vector<SpotColor> getSpots(boolean showDialog) {
        // An empty list counts as not loaded, so loading is retried on every call until spots are
        // found.
        if (spots == null || spots.size() <= 0)
        {
            if (showDialog)
            {
                if (spotDialog == null)
                {
                    spotDialog = new SpotLoadingDialog();
                }
                // The dialog is modal, so this call blocks until the loading thread disposes of
                // it.
                spotDialog.showDialog(true);
            }
            else
            {
                loadSpots();
            }
            
            // Never returns null, even when loading fails.
            if (spots == null)
                spots = new Vector<SpotColor>();
        }

        return spots;
    }

    public String getPixelDescription()
    {
        if(colorReplace.getPixel() == null) return "";
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < colorReplace.getPixel().length; i++)
        {
            // Components are taken to lie in 0..1 and shown as 0..255, truncated: 0.5 shows as
            // 127.
            s.append(colorReplace.getColorSpace().getName(i)).append(':').append((int) (colorReplace.getPixel()[i] * 255)).append(' ');
        }

        return s.toString();
    }

    public String getPixelDescriptionPercent()
    {
        if(colorReplace.getPixel() == null) return "";
        StringBuffer s = new StringBuffer();
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(0);
        float[] pixel = colorReplace.getPixel();
        for (int i = 0; i < pixel.length; i++)
        {
            // Whole percent, rounded with the default locale: 0.505 shows as 51%.
            String value = nf.format(pixel[i] * 100);
            s.append(colorReplace.getColorSpace().getName(i)).append(':').append(value).append("% ");
        }
        return s.toString();
    }

    /**
     * Validate the color replacement by testing to see if it has any data to replace
     * @return <code>true</code> if the replacement info in the data is valid, <code>false</code> otherwise 
     */
    public boolean isValid()
    {
        if (this.getPixel() == null || this.getReplacementColor() == null)
        {
            return false;
        }
        return true;
    }

    public float[] replace()
    {
        // Falls back to the original pixel when the spot color has no value in this color space.
        float pixelValues[] = colorReplace.getReplacementColor().getPixel(colorReplace.getColorSpace());
        if (pixelValues == null)
            pixelValues = colorReplace.getPixel();

        return pixelValues;
    }

    public ColorReplacement clone()
    {
        try
        {
            ColorReplacement copy = (ColorReplacement) super.clone();

            // Clone the colorReplace, because it has arrays in it
            if(this.colorReplace != null)
                copy.colorReplace = this.colorReplace.clone();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    public boolean equals(Object anObj)
    {
        if (this == anObj)
        {
            return true;
        }
        else if ((anObj == null) || (getClass() != anObj.getClass()))
        {
            return false;
        }
        else
        {
            ColorReplacement obj = (ColorReplacement) anObj;
            if (this.colorReplace != null)
                return this.colorReplace.equals(obj.colorReplace);
            else if (obj.colorReplace == null)
                return true;
            return false;
        }
    }

    public int hashCode()
    {
        if (this.colorReplace != null)
            return colorReplace.hashCode();
        else
            return 0;
    }
}
