package onyx.framework.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Base64 encoding and decoding (RFC 2045 alphabet) of bytes and files.
 */
public class Base64
{
	/**
	 * The bytes as Base64 text, without line breaks.
	 */
	public static String encodeBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Reads the file and decodes its Base64 text; line breaks and other characters outside the
	 * alphabet are skipped.
	 * @throws IOException when the file cannot be read or is not Base64 text
	 */
	public static byte[] decodeFromFile(String filename) throws IOException
	{
		byte[] text = Files.readAllBytes(Paths.get(filename));
		try
		{
			return java.util.Base64.getMimeDecoder().decode(text);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("Invalid Base64 data in " + filename + ": " + e.getMessage());
		}
	}
}
