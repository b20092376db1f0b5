package onyx.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtils 
{
	/**
	 * Replace the literal pattern "\\n" with a line break "\n"
	 * 
	 * @param str text to convert;  may be null
	 * @return text with any \\n replaced with \n, or null if str is null
	 */
	public static String parseLineBreaks(String str)
	{
		if (str != null)
		{
			// The regex "\\\\n" matches a backslash followed by n. The replacement holds no $ or
			// backslash, so it is taken as plain text.
			return str.replaceAll("\\\\n", "\n");
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * If the charset name is not supported, str comes back unchanged instead of an error being
	 * raised.
	 */
	public static String encodeURL(String str, final String encoding)
	{
		try 
		{
			return URLEncoder.encode(str, encoding);
		} 
		catch (UnsupportedEncodingException e) 
		{
			return str;
		}
		
	}

	public static String encodeURL(String str)
	{
		return encodeURL(str, "UTF-8");
	}

	/**
	 * If the charset name is not supported, str comes back unchanged. Malformed % escapes still
	 * make URLDecoder throw.
	 */
	public static String decodeURL(String str, final String encoding)
	{
		try 
		{
			return URLDecoder.decode(str, encoding);
		} 
		catch (UnsupportedEncodingException e) 
		{
			return str;
		}
		
	}

	public static String decodeURL(String str)
	{
		return decodeURL(str, "UTF-8");
	}
}
