package onyx.core.printer;

import java.nio.ByteBuffer;

/**
 * A scanline lent a slice of the memory block shared with the native print layer; the index names
 * the slice to that layer.
 */
class JNIPrintService$Scanline implements IScanline
{
	private final int index;
	private final ByteBuffer buffer;

	JNIPrintService$Scanline(int index, ByteBuffer buffer)
	{
		this.index = index;
		this.buffer = buffer;
	}

	/** @return the index of the slice in the memory block */
	public int index()
	{
		return index;
	}

	public void write(byte[] data, int offset, int length)
	{
		buffer.put(data, offset, length);
	}

	/** Fills the rest of the slice with zeros. */
	public void fillToEnd()
	{
		while (buffer.hasRemaining())
			buffer.put((byte) 0);
	}

	/** Empties the scanline so it can be filled again. */
	public void reset()
	{
		buffer.clear();
	}
}
