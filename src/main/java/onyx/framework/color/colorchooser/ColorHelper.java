package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.StringTokenizer;

import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

/**
 * ColorHelper class provides helpful string compositions to represent color
 * component values and persistence.
 */
@LanguageResourceKey("framework/colorchooser")
public class ColorHelper {

    public static class ColorWithName {

        /**
         * This is null unless the colors were read with restrictToGrayScale set.
         */
        public OnxColor color;

        public String name;

        public ColorWithName(OnxColor color, String name) {
            this.color = color;
            this.name = name;
        }
    }

    /**
     * Create a string of the component values from the given color.
     * 
     * @param c Host color for consideration.
     * @return A composed string contains the information of its color component
     * values.
     */
    public static String createComponentName(Color c) {
        if (c == null) {
            return "";
        }
        String newName = "";
        ColorSpace cs = c.getColorSpace();
        // sRGB colors use the localized r, g and b labels. Other spaces use the component names of
        // the color space.
        if (cs.isCS_sRGB()) {
            // Values are truncated, not rounded, so 0.5 gives (int) 127.5, which is 127.
            int int_c = percentToValue(getComponentPercent(c, 0));
            newName += getString("r") + ":" + int_c + " ";
            int_c = percentToValue(getComponentPercent(c, 1));
            newName += getString("g") + ":" + int_c + " ";
            int_c = percentToValue(getComponentPercent(c, 2));
            newName += getString("b") + ":" + int_c + " ";
        } else {
            for (int i = 0; i < cs.getNumComponents(); i++) {
                String colorName = cs.getName(i);
                int int_c = percentToValue(getComponentPercent(c, i));
                newName += colorName + ":" + int_c + " ";
            }
        }
        return newName;
    }

    /**
     * Create a string of the component percentage from the given color.
     * 
     * @param c Host color for consideration.
     * @return A composed string contains the information of its color component
     * percentage values.
     */
    public static String createComponentNamePercent(Color c) {
        if (c == null) {
            return "";
        }
        String newName = "";
        ColorSpace cs = c.getColorSpace();
        if (cs.isCS_sRGB()) {
            int int_percentage = percentToInt(getComponentPercent(c, 0));
            newName += getString("r") + ":" + int_percentage + "% ";
            int_percentage = percentToInt(getComponentPercent(c, 1));
            newName += getString("g") + ":" + int_percentage + "% ";
            int_percentage = percentToInt(getComponentPercent(c, 2));
            newName += getString("b") + ":" + int_percentage + "% ";
        } else {
            for (int i = 0; i < cs.getNumComponents(); i++) {
                String colorName = cs.getName(i);
                int int_percentage = percentToInt(getComponentPercent(c, i));
                newName += colorName + ":" + int_percentage + "% ";
            }
        }
        return newName;
    }

    /**
     * Get the ith component percentage value of the host color.
     * 
     * @param c Host color for consideration.
     * @param i index of the component in color space.
     * @return Given color's ith component percentage value.
     */
    public static float getComponentPercent(Color c, int i) {
        if (c == null) {
            return 0;
        }
        // The components are in the color's own space and exclude alpha. An index past the last
        // component throws.
        float[] f_array = c.getColorComponents(null);
        return f_array[i];
    }

    /**
     * Get the alpha percentage value of the host color.
     * 
     * @param c Host color for consideration.
     * @return Given color's alpha percentage value.
     */
    public static float getAlphaPercent(Color c) {
        if (c == null) {
            return 1f;
        }
        // For example, alpha 128 gives about 0.502.
        return c.getAlpha() / 255f;
    }

    /**
     * @param percent a float value in range 0.0f~1.0f.
     * @return an integer in range 0~255.
     */
    private static int percentToValue(float percent) {
        return (int) (255 * percent);
    }

    /**
     * @param percent a float value in range 0.0f~1.0f.
     * @return an integer in range 0~100.
     */
    private static int percentToInt(float percent) {
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(0);
        // The value is rounded to a whole number by the formatter, so 0.237 gives 23.7, which
        // becomes "24". The result never exceeds 100, so no grouping separator appears.
        return Integer.parseInt(formatter.format(percent * 100));
    }

    /**
     * Set the tag and the tag-related saved color collection using the given
     * values.
     * 
     * @param tagNumberString String representation of the tag number.
     * @param c A collection of saved colors.
     */
    public static void setSavedColorsProperty(
            String tagNumberString , 
            Collection <SavedColorsPanel.SavedColor> c, 
            boolean restrictToGrayScale
    ) {
        String tag = getSavedColorsTag(tagNumberString);
        String prop = "";
        for (SavedColorsPanel.SavedColor savedColor : c) {
            // Each color is written as "name|c1,c2,...,|alpha;", for example
            // "noColorName|1.0,0.0,0.0,|1.0;". A name containing "|" or ";" would split
            // differently when read back.
            prop = prop.concat(getColorNameValue(savedColor.getColorName(), restrictToGrayScale)).concat(
                    getComponentsValue(savedColor.getColor()));
        }
        setSavedColorsProperty(tag, prop);
    }
    
    
    /**
     * Set the tag and the tag-related saved color collection using the given
     * values.
     * 
     * @param tagNumberString String representation of the tag number.
     * @param c A collection of spotcolors that have names/values
     */
    public static void setSavedColorsPropertyFromSpots(
            String tagNumberString , 
            Collection <SpotColor> c, 
            boolean restrictToGrayScale
    ) {
        String tag = getSavedColorsTag(tagNumberString);
        String prop = "";
        for (SpotColor spot : c) {
            prop = prop.concat(getColorNameValue(spot.getName(), restrictToGrayScale)).concat(
                    getComponentsValue(spot.getColor()));
        }
        setSavedColorsProperty(tag, prop);
    }

    /**
     * Retrieve the tag-suffixed saved color collection using the given argument.
     * If the tag or the color space is null, an empty collection is returned.
     * 
     * @param tag Name of the tag.
     * @return A collection of saved colors.
     */
    public static Collection<ColorWithName> getSavedColorsProperty(
            String tag , 
            ColorSpace colorSpace , 
            boolean restrictToGrayScale 
    ) {
        Collection<ColorWithName> savedColors = new LinkedList<ColorWithName>();
        // Unlike the setters, a null tag here yields an empty list instead of reading the default
        // tag.
        if (tag == null || colorSpace == null) { return savedColors; }
        String savedColorsProp = OnyxApp.getProperty(getSavedColorsTag(tag), "");
        StringTokenizer componentsST = new StringTokenizer(savedColorsProp, ";");
        int numComponents = colorSpace.getNumComponents();
        // This one array is refilled for every entry read.
        float[] componentValues = new float[numComponents];
        float alpha;
        
        String colorName;
        StringTokenizer infoST;
        
        while (componentsST.hasMoreTokens()) {
            
        	colorName = null;
        	
            String componentsString = componentsST.nextToken();
            infoST = new StringTokenizer(componentsString, "|");
            
            if (infoST.hasMoreTokens()) {
            	
            	colorName = infoST.nextToken();
            	
            	// Names are kept only when reading with restrictToGrayScale. An empty name or the
            	// "noColorName" placeholder becomes null.
            	if (!restrictToGrayScale || colorName.length() <= 0 || colorName.equals("noColorName")) {
            		
            		colorName = null;
            	
            	}
            	
            }
            
            if (infoST.hasMoreTokens()) {
        	
				StringTokenizer valueST = new StringTokenizer(infoST.nextToken(), ",");
	            int index = 0;
	            float value = 0;
	            // Extra components are ignored. The trailing comma adds no empty token. A value
	            // outside 0 to 1 stops the loop, and a non-numeric value throws
	            // NumberFormatException.
	            while (valueST.hasMoreTokens() && index < numComponents) {
	            	value = Float.valueOf(valueST.nextToken());
	                if (value < 0.0f || 1.0f < value) { break; }
	                componentValues[index++] = value;
	            }
	            // An entry is skipped if it has fewer components than the color space needs or has
	            // no alpha part.
	            if (index != numComponents || !infoST.hasMoreTokens()) { continue; }
	            alpha = Float.valueOf(infoST.nextToken());
	            if (alpha < 0.0f || 1.0f < alpha) { continue; }
	            OnxColor savedColor = new OnxColor(colorSpace, componentValues, alpha);
	            savedColors.add(new ColorWithName(savedColor, colorName));
            	
            }
        }
        return savedColors;
    }

    private static String getSavedColorsTag(String tagNumberString) {
        // A null tag selects the base key. Otherwise the tag text is appended, so "3" reads the
        // base key followed by "3".
        if (tagNumberString == null) {
        // Default tag
            return getString("savedColorsTag");
        } else {
            return getString("savedColorsTag") + tagNumberString;
        }
    }
    
    private static String getColorNameValue(String colorName, boolean restrictToGrayScale) {
    	// A real name is written only for grayscale-restricted colors, which mirrors the check on
    	// reading.
    	if (!restrictToGrayScale || colorName == null) {
    		return "noColorName|";
    	} else {
    		return colorName + "|";
    	}
    }

    /**
     * Encodes the color as "c1,c2,...,|alpha;".
     */
    private static String getComponentsValue(Color savedColor) {
        String componentsAndAlpha = "";
        for (float c : savedColor.getColorComponents(null)) {
        	componentsAndAlpha = componentsAndAlpha.concat(Float.toString(c) + ",");
        }
        componentsAndAlpha = componentsAndAlpha.concat("|");
        float alpha = getAlphaPercent(savedColor);
        componentsAndAlpha = componentsAndAlpha.concat(Float.toString(alpha) + ";");
        return componentsAndAlpha;
    }

    private static void setSavedColorsProperty(String tag, String prop) {
        OnyxApp.setProperty(tag, prop);
    }

    /**
     * Convenience function to get a UI string from its ID in the resource file.
     */
    public static String getString(String id) {
        return ResourceProvider.Factory.getInstance().getString(ColorHelper.class, id);
    }
}
