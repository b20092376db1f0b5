package onyx.security.provider.haspsrm;

/**
 * Conversions between numbers and the byte layout of the key memory (most significant byte first,
 * like MemoryLocation).
 */
public final class KeyUtils
{
	private KeyUtils()
	{
	}

	/**
	 * @param data two bytes
	 */
	public static short getShort(byte[] data)
	{
		return (short) (((data[0] & 0xff) << 8) | (data[1] & 0xff));
	}

	/**
	 * @param data up to four bytes; fewer give the smaller number they hold
	 */
	public static int getInteger(byte[] data)
	{
		int value = 0;
		for (int i = 0; i < data.length && i < 4; i++)
		{
			value = (value << 8) | (data[i] & 0xff);
		}
		return value;
	}

	public static byte[] getBytes(short value)
	{
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/**
	 * Copies length bytes of source, from sourceOffset on, into target at targetOffset.
	 */
	public static void copyArray(byte[] target, int targetOffset, byte[] source, int sourceOffset, int length)
	{
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}
}
