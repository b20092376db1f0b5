/*
 * Reads an input stream to its end as UTF-8 text in 1024-char chunks and then closes it; a null
 * stream yields an empty string.
 */
package onyx.framework.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils
{
	public static String readInputStream(InputStream inStream) throws IOException
	{
		if (inStream == null)
			return "";
		char[] buff = new char[1024];
		StringBuffer outBuff = new StringBuffer();
		InputStreamReader in = new InputStreamReader(inStream, "UTF-8");
		int read;
		while((read = in.read(buff)) > 0) 
		{ 
			outBuff.append(buff, 0, read);
		}
		in.close();
		return outBuff.toString();
	}
}
