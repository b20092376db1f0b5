/*
 * Wraps the string-based OnyxApp system properties in typed getters and setters for boolean, int,
 * double, float, long and short. Each setter turns the value into a string with the wrapper type's
 * toString. Each type has two getters: the defaulted getter passes the default through
 * OnyxApp.getProperty(key, default), which saves it when the key is missing, and the getter
 * without a default returns null when the key is missing or its value cannot be parsed.
 */
package onyx.framework.ui;

/**
 * Typed accessors for the application properties.
 */
public class OnyxAppHelper {

    public static void setBoolProperty (String propertyName, boolean value)
    {
        onyx.framework.ui.OnyxApp.setProperty ( propertyName, Boolean.toString ( value ) );
    }

    /**
     * parseBoolean accepts only "true", in any letter case, so a stored "yes" or "1" reads as
     * false.
     */
    public static Boolean getBoolProperty (String propertyName, boolean defaultValue)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName, Boolean.toString ( defaultValue ) );
        return Boolean.parseBoolean (value);
    }

    /**
     * Returns null only when the key is missing; any stored text other than "true" reads as false.
     */
    public static Boolean getBoolProperty (String propertyName)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName );
        if ( value == null ) return null;

        return Boolean.parseBoolean (value);
    }

    public static void setIntProperty (String propertyName, int value)
    {
        onyx.framework.ui.OnyxApp.setProperty ( propertyName, Integer.toString ( value ) );
    }
    
    /**
     * The default is saved on a miss; a stored value is handed to DefaultParser with the default
     * as its fallback.
     */
    public static Integer getIntProperty (String propertyName, int defaultValue)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName, Integer.toString( defaultValue ) );

        return onyx.framework.utils.DefaultParser.parseIntDefault (value, defaultValue);
    }

    /**
     * A stored "12.5" or a value outside the int range throws NumberFormatException and comes back
     * as null.
     */
    public static Integer getIntProperty (String propertyName)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName );

        if ( value == null ) return null;

        try
        {
            return Integer.parseInt (value);
        }
        catch ( NumberFormatException ex)
        {
            return null;
        }
    }

    public static void setDoubleProperty (String propertyName, double value)
    {
        onyx.framework.ui.OnyxApp.setProperty ( propertyName, Double.toString ( value ) );
    }

    /**
     * A missing key stores the default, written with Double.toString, before the parse.
     */
    public static Double getDoubleProperty (String propertyName, double defaultValue)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName, Double.toString( defaultValue ) );

        return onyx.framework.utils.DefaultParser.parseDoubleDefault (value, defaultValue);
    }

    /**
     * Malformed stored text such as "abc" gives null rather than an exception.
     */
    public static Double getDoubleProperty (String propertyName)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName );

        if ( value == null ) return null;

        try
        {
            return Double.parseDouble (value);
        }
        catch ( NumberFormatException ex)
        {
            return null;
        }
    }

    public static void setFloatProperty (String propertyName, float value)
    {
        onyx.framework.ui.OnyxApp.setProperty ( propertyName, Float.toString ( value ) );
    }

    /**
     * Like the double version, with Float.toString used to write the default.
     */
    public static Float getFloatProperty (String propertyName, float defaultValue)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName, Float.toString( defaultValue ) );

        return onyx.framework.utils.DefaultParser.parseFloatDefault (value, defaultValue);
    }

    /**
     * Float.parseFloat also accepts "NaN" and "Infinity", so those stored values come back as
     * floats.
     */
    public static Float getFloatProperty (String propertyName)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName );

        if ( value == null ) return null;

        try
        {
            return Float.parseFloat (value);
        }
        catch ( NumberFormatException ex)
        {
            return null;
        }
    }

    public static void setLongProperty (String propertyName, long value)
    {
        onyx.framework.ui.OnyxApp.setProperty ( propertyName, Long.toString ( value ) );
    }

    /**
     * The default is written with Long.toString, so the saved text can be parsed back.
     */
    public static Long getLongProperty (String propertyName, long defaultValue)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName, Long.toString( defaultValue ) );

        return onyx.framework.utils.DefaultParser.parseLongDefault (value, defaultValue);
    }

    /**
     * Stored text outside the long range, or with a decimal point, gives null.
     */
    public static Long getLongProperty (String propertyName)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName );

        if ( value == null ) return null;

        try
        {
            return Long.parseLong (value);
        }
        catch ( NumberFormatException ex)
        {
            return null;
        }
    }

    public static void setShortProperty (String propertyName, short value)
    {
        onyx.framework.ui.OnyxApp.setProperty ( propertyName, Short.toString ( value ) );
    }

    /**
     * Short covers -32768 to 32767; the default is saved on a miss and the parsed result comes
     * from DefaultParser.
     */
    public static Short getShortProperty (String propertyName, short defaultValue)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName, Short.toString( defaultValue ) );

        return onyx.framework.utils.DefaultParser.parseShortDefault (value, defaultValue);
    }

    /**
     * A stored "40000" is outside the short range, so parseShort throws and null is returned.
     */
    public static Short getShortProperty (String propertyName)
    {
        String value = null;
        value = onyx.framework.ui.OnyxApp.getProperty( propertyName );

        if ( value == null ) return null;

        try
        {
            return Short.parseShort (value);
        }
        catch ( NumberFormatException ex)
        {
            return null;
        }
    }
}
