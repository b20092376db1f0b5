package onyx.framework.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

/**
 * Wrapper class for parsing strings.
 */
public final class DefaultParser {
    
    /**
     * Parses the specified string as if it were a short, 
     * returning 0 if anything goes wrong.  Falls back
     * to parsing with the locale's number format and then casting to short, 
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @return The short value represented by the string.
     */    
    public static short parseShort(String s) {
        // Delegates with 0 as the failure value. A null string returns the default without
        // logging.
        return parseShortDefault(s, (short) 0);
    }
    
    /**
     * Parses the specified string as if it were a short, 
     * returning the default value if anything goes wrong.  Falls back
     * to parsing with the locale's number format and then casting to short, 
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @param def The default short value to return in case of failure.
     * @return The short value represented by the string.
     */
    public static short parseShortDefault(String s, short def) {
        if (s == null)
            return def;
        try {
            return Short.parseShort(s);
        } 
        catch (NumberFormatException nfe) {
        }   
        
        // Fall back to using DecimalFormat and then casting.
        try {
            // The locale fallback accepts grouping separators, and it stops at the first character
            // it cannot use. In a US locale "1,234" gives 1234 and "12abc" gives 12. A value out
            // of the short range, such as 40000, gives def.
            Number n = DecimalFormat.getNumberInstance().parse(s);
            if (n.longValue() == n.shortValue())
                return n.shortValue();
        } catch (ParseException pe) {
            // Logged only when both parses fail. An empty string ends up here and returns def.
            ErrorLog.getInstance().logError("Failed to parse " + s + " as short");
        }
        return def;
    }

    /**
     * Parses the specified string as if it were a short in the given radix, 
     * returning 0 if anything goes wrong.
     * 
     * @param s The string to parse.
     * @param radix The radix (number base) to use in parsing (such as base 10).
     * @return The short value represented by the string.
     */    
    public static short parseShort(String s, int radix) {
        return parseShortDefault(s, radix, (short) 0);
    }
    
    /**
     * Parses the specified string as if it were a short in the given radix, 
     * returning the default value if anything goes wrong.
     * 
     * @param s The string to parse.
     * @param radix The radix (number base) to use in parsing (such as base 10).
     * @param def The default short value to return in case of failure.
     * @return The short value represented by the string.
     */
    public static short parseShortDefault(String s, int radix, short def) {
        if (s == null)
            return def;
        try {
            // The radix variants have no locale fallback. Any NumberFormatException, including one
            // from a radix outside the allowed range, returns def after logging.
            return Short.parseShort(s, radix);
        } 
        catch (NumberFormatException nfe) {
        }   
        ErrorLog.getInstance().logError("Failed to parse " + s + " as short");
        return def;
    }


    /**
     * Parses the specified string as if it were an integer, 
     * returning 0 if anything goes wrong.  Falls back
     * to parsing with the locale's number format and then casting to int, 
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @return The integer value represented by the string.
     */    
    public static int parseInt(String s) {
        return parseIntDefault(s, 0);
    }
    
    /**
     * Parses the specified string as if it were an integer, 
     * returning the default value if anything goes wrong.  Falls back
     * to parsing with the locale's number format and then casting to int, 
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @param def The default integer value to return in case of failure.
     * @return The integer value represented by the string.
     */
    public static int parseIntDefault(String s, int def) {
        if (s == null)
            return def;
        try {
            return Integer.parseInt(s);
        } 
        catch (NumberFormatException nfe) {
        }   
        
        // Fall back to using DecimalFormat and then casting.
        try {
            // intValue truncates any fraction. In a US locale "3.9" gives 3. A value out of the
            // int range gives def.
            Number n = DecimalFormat.getNumberInstance().parse(s);
            if (n.longValue() == n.intValue())
                return n.intValue();
        } catch (ParseException pe) {
            ErrorLog.getInstance().logError("Failed to parse " + s + " as int");
        }
        return def;
    }    

    /**
     * Parses the specified string as if it were an integer in the given radix, 
     * returning 0 if anything goes wrong.
     * 
     * @param s The string to parse.
     * @param radix The radix (number base) to use in parsing (such as base 10).
     * @return The integer value represented by the string.
     */    
    public static int parseInt(String s, int radix) {
        return parseIntDefault(s, radix, 0);
    }
    
    /**
     * Parses the specified string as if it were an integer in the given radix, 
     * returning the default value if anything goes wrong.
     * 
     * @param s The string to parse.
     * @param radix The radix (number base) to use in parsing (such as base 10).
     * @param def The default integer value to return in case of failure.
     * @return The integer value represented by the string.
     */
    public static int parseIntDefault(String s, int radix, int def) {
        if (s == null)
            return def;
        try {
            return Integer.parseInt(s, radix);
        } 
        catch (NumberFormatException nfe) {
        }   
        ErrorLog.getInstance().logError("Failed to parse " + s + " as int");
        return def;
    }    

    /**
     * Parses the specified string as if it were a long, 
     * returning 0 if anything goes wrong.  Falls back
     * to parsing with the locale's number format and then casting to long, 
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @return The long value represented by the string.
     */    
    public static long parseLong(String s) {
        return parseLongDefault(s, 0);
    }
    
    /**
     * Parses the specified string as if it were a long, 
     * returning the default value if anything goes wrong.  Falls back
     * to parsing with the locale's number format and then casting to long, 
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @param def The default long value to return in case of failure.
     * @return The long value represented by the string.
     */
    public static long parseLongDefault(String s, long def) {
        if (s == null)
            return def;
        try {
            return Long.parseLong(s);
        } 
        catch (NumberFormatException nfe) {
        }   
        
        // Fall back to using DecimalFormat and then casting.
        try {
            // longValue truncates any fraction, so "7.5" gives 7 in a US locale.
            return DecimalFormat.getNumberInstance().parse(s).longValue();
        } catch (ParseException pe) {
            ErrorLog.getInstance().logError("Failed to parse " + s + " as long");
        }
        return def;
    }    
    
    /**
     * Parses the specified string as if it were a long in the given radix, 
     * returning 0 if anything goes wrong.
     * 
     * @param s The string to parse.
     * @param radix The radix (number base) to use in parsing (such as base 10).
     * @return The long value represented by the string.
     */    
    public static long parseLong(String s, int radix) {
        return parseLongDefault(s, radix, 0);
    }
    
    /**
     * Parses the specified string as if it were a long in the given radix, 
     * returning the default value if anything goes wrong.
     * 
     * @param s The string to parse.
     * @param radix The radix (number base) to use in parsing (such as base 10).
     * @param def The default long value to return in case of failure.
     * @return The long value represented by the string.
     */
    public static long parseLongDefault(String s, int radix, long def) {
        if (s == null)
            return def;
        try {
            return Long.parseLong(s, radix);
        } 
        catch (NumberFormatException nfe) {
        }   
        ErrorLog.getInstance().logError("Failed to parse " + s + " as long");
        return def;
    }    
    
    /**
     * Parses the specified string as if it were a float, 
     * returning 0 if anything goes wrong.  Falls back
     * to parsing with the locale's number format and then casting to float, 
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @return The float value represented by the string.
     */    
    public static float parseFloat(String s) {
        return parseFloatDefault(s, 0.0f);
    }
    
    /**
     * Parses the specified string as if it were a float, 
     * returning the default value if anything goes wrong.  Falls back
     * to parsing with the locale's number format and then casting to float, 
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @param def The default float value to return in case of failure.
     * @return The float value represented by the string.
     */
    public static float parseFloatDefault(String s, float def) {
        if (s == null)
            return def;
        try {
            return Float.parseFloat(s);
        } 
        catch (NumberFormatException nfe) {
        }   
        
        // Fall back to using DecimalFormat and then casting.
        try {
            // Float.parseFloat accepts '.' only. A locale decimal comma, such as "3,5" in a German
            // locale, succeeds here and gives 3.5.
            return DecimalFormat.getNumberInstance().parse(s).floatValue();
        } catch (ParseException pe) {
            ErrorLog.getInstance().logError("Failed to parse " + s + " as float");
        }
        return def;
    }    

    /**
     * Parses the specified string as if it were a double, 
     * returning 0 if anything goes wrong.  Falls back
     * to using a NumberFormat to parse,
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @return The double value represented by the string.
     */    
    public static double parseDouble(String s) {
        return parseDoubleDefault(s, 0.0);
    }
    
    /**
     * Parses the specified string as if it were a double, 
     * returning the default value if anything goes wrong.  Falls back
     * to using a NumberFormat to parse,
     * to attempt to handle alternate locales.
     * 
     * @param s The string to parse.
     * @param def The default double value to return in case of failure.
     * @return The double value represented by the string.
     */
    public static double parseDoubleDefault(String s, double def) {
        if (s == null)
            return def;        
        try {
            // Replace ',' as the decimal point with '.' if necessary.
            return Double.parseDouble(s.replace(',', '.'));
        } 
        catch (NumberFormatException nfe) {
        }   
        
        // Fall back to using DecimalFormat and then casting.
        try {
            // Reached only when the comma-replaced text still fails, for example text with several
            // separators or trailing characters.
            return DecimalFormat.getNumberInstance().parse(s).doubleValue();
        } catch (ParseException pe) {
            ErrorLog.getInstance().logError("Failed to parse " + s + " as double");
        }
        
        return def;
    }    
    
    /**
     * Returns a number string that uses '.' as the decimal separator.
     * @param s The string to format.
     * @return The string with the locale's decimal separator replaced by '.'.
     */
    public static String standardizeFloat(String s) {
        DecimalFormatSymbols           dfSymbols;
        char                           dSep;
  
        // Replace the locale's decimal separator with a period in the number.
        dfSymbols = new DecimalFormat().getDecimalFormatSymbols();
        if (dfSymbols == null)
            return s;
        dSep = dfSymbols.getDecimalSeparator();
        if (dSep == '.')
            return s;
        // Only the decimal separator is replaced; grouping separators are left as they are. In a
        // German locale "3,5" becomes "3.5".
        return s.replace(dSep, '.');        
    }
}
