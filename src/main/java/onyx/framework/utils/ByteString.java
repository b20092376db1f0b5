package onyx.framework.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable string of bytes, used to build the commands sent to devices. The add methods append
 * and return this string, so calls can be chained. Text is stored one byte per character
 * (ISO-8859-1); an int or char is stored as the single byte of its low 8 bits.
 */
public class ByteString
{
	private byte[] data;
	private int length;

	/**
	 * An empty string.
	 */
	public ByteString()
	{
		this(16);
	}

	/**
	 * An empty string with room for the given number of bytes.
	 */
	public ByteString(int capacity)
	{
		data = new byte[Math.max(capacity, 1)];
		length = 0;
	}

	/**
	 * A string holding the characters of the text.
	 */
	public ByteString(String text)
	{
		this(text == null ? 0 : text.length());
		add(text);
	}

	/**
	 * A string holding the single byte.
	 */
	public ByteString(byte b)
	{
		this(1);
		add(b);
	}

	/**
	 * A string holding a copy of the bytes.
	 */
	public ByteString(byte[] bytes)
	{
		this(bytes == null ? 0 : bytes.length);
		add(bytes);
	}

	/**
	 * Appends the characters of the text; null appends nothing.
	 */
	public ByteString add(String text)
	{
		if (text != null)
			add(text.getBytes(StandardCharsets.ISO_8859_1));
		return this;
	}

	/**
	 * Appends the byte.
	 */
	public ByteString add(byte b)
	{
		ensureCapacity(length + 1);
		data[length++] = b;
		return this;
	}

	/**
	 * Appends the low 8 bits of the value as one byte.
	 */
	public ByteString add(int b)
	{
		return add((byte) b);
	}

	/**
	 * Appends the bytes; null appends nothing.
	 */
	public ByteString add(byte[] bytes)
	{
		if (bytes != null)
		{
			ensureCapacity(length + bytes.length);
			System.arraycopy(bytes, 0, data, length, bytes.length);
			length += bytes.length;
		}
		return this;
	}

	/**
	 * Appends the bytes of the other string; null appends nothing.
	 */
	public ByteString add(ByteString other)
	{
		if (other != null)
		{
			ensureCapacity(length + other.length);
			System.arraycopy(other.data, 0, data, length, other.length);
			length += other.length;
		}
		return this;
	}

	/**
	 * Empties the string.
	 */
	public void clear()
	{
		length = 0;
	}

	/**
	 * The number of bytes in the string.
	 */
	public int length()
	{
		return length;
	}

	/**
	 * A copy of the bytes of the string.
	 */
	public byte[] getBytes()
	{
		return Arrays.copyOf(data, length);
	}

	/**
	 * The bytes as text, one character per byte.
	 */
	@Override
	public String toString()
	{
		return new String(data, 0, length, StandardCharsets.ISO_8859_1);
	}

	private void ensureCapacity(int needed)
	{
		if (needed > data.length)
			data = Arrays.copyOf(data, Math.max(needed, data.length * 2));
	}
}
