package onyx.framework.utils;

/**
 * A Windows icon (.ico) file: a directory of entries, each pointing at a bitmap image.
 * The nested structures hold the fields as they are stored in the file.
 */
public class IconFile
{
	/**
	 * One entry of the icon directory (ICONDIRENTRY).
	 */
	public static class IconDirEntry
	{
		/** Width in pixels (BYTE; 0 means 256). */
		public char width;
		/** Height in pixels (BYTE; 0 means 256). */
		public char height;
		/** Number of colours of the palette (BYTE; 0 when there is none). */
		public char colorCount;
		/** Reserved (BYTE). */
		public char reserved;
		/** Colour planes (WORD). */
		public int planes;
		/** Bits per pixel (WORD). */
		public int bitCount;
		/** Size of the image data in bytes (DWORD). */
		public long bytesInRes;
		/** Offset of the image data from the start of the file (DWORD). */
		public long imageOffset;
	}

	/**
	 * The header of an icon's bitmap (BITMAPINFOHEADER); the height covers both the colour and the
	 * mask bitmaps, so it is twice the icon height.
	 */
	public static class BitmapInfoHeader
	{
		public long size;
		public long width;
		public long height;
		public int planes;
		public int bitCount;
		public long compression;
		public long sizeImage;
		public long xPelsPerMeter;
		public long yPelsPerMeter;
		public long clrUsed;
		public long clrImportant;
	}
}
