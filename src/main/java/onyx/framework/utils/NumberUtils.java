package onyx.framework.utils;

public class NumberUtils {

	public NumberUtils() {
	}
	
	/**
	 * Checks if a value falls within a given domain.  If it is, then it returns the original value.
	 * If it is not within the domain, then it will return the given minimum or maximum, depending
	 * on which extreme it falls closer to
	 * @param value the value to check
	 * @param min the minimum in the domain
	 * @param max the maximum in the domain
	 * @return an int which is as close to value as possible
	 */
	public static int clipToRange(int value, int min, int max)
	{
		int result = value;
		// If min is greater than max, the second check wins and the result is max.
		if (value < min) result = min;
		if (value > max) result = max;
		return result;
	}
	
	/**
	 * Converts a list of bytes into a 2 byte short
	 * @param args the list of bytes to convert
	 * @return a short value representing the bytes
	 */
	public static short bytesToShort(byte... args)
	{
		if (args == null || args.length > 2) throw new IllegalArgumentException("Invalid bytes passed to bytesToShort");
		short result = 0;
		// Bytes are big-endian and masked with 0xff to prevent sign extension, so {0x01, 0xFF}
		// gives 511. An empty array gives 0, and fewer bytes than the type holds fill the low end.
		for (byte var : args) result = (short) (result << 8 | (var & 0x00ff));
		return result;
	}
	
	/**
	 * Converts a list of bytes into a 4 byte int
	 * @param args the list of bytes to convert
	 * @return an int value representing the bytes
	 */
	public static int bytesToInt(byte... args)
	{
		if (args == null || args.length > 4) throw new IllegalArgumentException("Invalid bytes passed to bytesToInt");
		int temp = 0;
		for (byte var : args) temp = (temp << 8 | (var & 0x00ff));
		return temp;
	}

	/**
	 * Converts a list of bytes into an 8 byte long
	 * @param args the list of bytes to convert
	 * @return a long value representing the bytes
	 */
	public static long bytesToLong(byte... args)
	{
		if (args == null || args.length > 8) throw new IllegalArgumentException("Invalid bytes passed to bytesToLong");
		long temp = 0;
		for (byte var : args) temp = (temp << 8 | (var & 0x00ff));
		return temp;
	}
}
