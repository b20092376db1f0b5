/*
 * Converts between URL-encoded text and plain strings. utfToAscii decodes percent escapes and '+'
 * signs by hand and reassembles UTF-8 byte sequences into chars. decode and encode wrap the JDK
 * URLDecoder and URLEncoder with UTF-8, return null for null input and give back the input when
 * the call fails.
 */
package onyx.dashboard.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class EncodingUtils
{
    /**
     * Converts a URL-encoded UTF-8 charset string into characters.
     */
    public static String utfToAscii(String encoded)
    {
        StringBuffer decoded = new StringBuffer();

        int ch;
        int hexChars;
        // state counts the continuation bytes still expected in the current sequence, and bodyRead
        // gathers their payload bits.
        int state = -1;
        int bodyRead = 0;

        int i = 0;
        final int len = encoded.length();
        while( i < len )
        {
            switch( ch = encoded.charAt(i) )
            {
                case '+': ch = ' '; break;

                case '%':
                    // A '%' at the end of the input stays a literal '%'; with only one character
                    // after it, ch is left as that character and not as a decoded byte.
                    if( i + 1 < len )
                    {
                        ch = encoded.charAt(++i);

                        if( Character.isDigit((char)ch) )
                            hexChars = ch - '0';
                        else
                            hexChars = 10 + Character.toLowerCase((char)ch) - 'a';

                        // Characters that are not hex digits are not rejected; the mask keeps only
                        // the low four bits of whatever was computed.
                        hexChars &= 0x0f;
                        hexChars <<= 4;

                        if( i + 1 < len )
                        {
                            ch = encoded.charAt(++i);

                            if( Character.isDigit((char)ch) )
                                hexChars |= (ch - '0') & 0x0f;
                            else
                                hexChars |= (10 + Character.toLowerCase((char)ch) - 'a') & 0x0f;

                            ch = hexChars;
                        }
                    }

                    break;

                default: break;
            }

            // Continuation byte 10xxxxxx shifts in six payload bits, and the char is appended once
            // state reaches zero. Example: %C3%A9 sets bodyRead to 0x03 with state 1, then A9 adds
            // 0x29, giving 0xE9, which is 'é'.
            if( ( ch & 0xC0 ) == 0x80 )
            {
                bodyRead <<= 6;
                bodyRead |= ch & 0x3f;

                state--;

                if( state == 0 )
                {
                    decoded.append( (char)bodyRead );
                }
            }
            else if( ( ch&0x80 ) == 0 )
            {
                decoded.append( (char)ch );
            }
            else if( ( ch & 0xE0 ) == 0xC0 )
            {
                bodyRead = ch & 0x1F;
                state = 1;
            }
            else if( ( ch&0xF0 ) == 0xE0 )
            {
                bodyRead = ch & 0x0F;
                state = 2;
            }
            else if( ( ch & 0xF8 ) == 0xF0 )
            {
                bodyRead = ch & 0x07;
                state = 3;
            }
            else if( ( ch & 0xFC ) == 0xF8 )
            {
                bodyRead = ch & 0x03;
                state = 4;
            }
            else
            {
                // Lead bytes 1111110x, and also 0xFE and 0xFF, fall here and expect five
                // continuation bytes.
                bodyRead = ch & 0x01;
                state = 5;
            }

            i++;
        }

        return decoded.toString();
    }

    public static String decode(String v)
    {
        String result = null;

        // Also undoes the '+' that encode produces for spaces, so decode(encode(s)) returns s.
        try
        {
            // convert the %2Fs, etc, back so we can get valid file paths, etc
            result = v != null ? URLDecoder.decode(v, "UTF-8") : null;
        }
        catch (UnsupportedEncodingException | IllegalArgumentException e)
        {
            // UTF-8 is always supported; a malformed escape (a name holding '%') gives back the
            // input unchanged.
            result = v;
        }

        return result;
    }

    public static String encode(String v)
    {
        String result = null;

        // Spaces become '+', and characters outside letters, digits and a few marks become UTF-8
        // %XX escapes.
        try
        {
            // convert special characters into %XX escapes
            result = v != null ? URLEncoder.encode(v, "UTF-8") : null;
        }
        catch (UnsupportedEncodingException e)
        {
            result = v;
        }

        return result;
    }
}
