/*
 * Decodes an ICO icon stream into a rendered image with a single tile. The constructor does all
 * the work at once: it checks the header, reads the directory entries, then decodes each image's
 * bitmap header, pixels and AND mask into an ABGR BufferedImage kept in a list. The first decoded
 * image sets the size, tile size, sample model and color model, and getTile serves tile (0, 0) of
 * that image, cached after the first call. The little-endian helpers all read from the shared
 * stream, so the constructor's read order must follow the file layout exactly.
 */
package onyx.framework.codec.ico;

import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codecimpl.SimpleRenderedImage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.util.Vector;

import onyx.framework.utils.IconFile.BitmapInfoHeader;
import onyx.framework.utils.IconFile.IconDirEntry;

class ICOImage extends SimpleRenderedImage
{
	/**
	 * Cached result of computeTile, filled on the first getTile call.
	 */
	private Raster theTile = null;
	/**
	 * Fully transparent black; its ARGB value is written for masked pixels.
	 */
	private static final Color transparent = new Color(0,0,0,0);

	/**
	 * Every decoded image, in file order; only the first is exposed through getTile.
	 */
	private Vector<BufferedImage> images;

	private SeekableStream input;

	/** Constructs an <code>ICOImage</code> from a <code>SeekableStream</code>. */
	public ICOImage(SeekableStream input)
	{
		this.input = input;
		images = new Vector<BufferedImage>();

		try
		{
			// The first four bytes are the reserved WORD 0 and the type WORD 1, little-endian,
			// which mark an icon file.
			byte[] buffer = new byte[4];
			input.readFully(buffer);
			if (buffer[0] != 0 || buffer[1] != 0 || buffer[2] != 1
					|| buffer[3] != 0)
				throw new RuntimeException("Invalid header");

			int count = readWORD();
			// All directory entries are read before any bitmap data, matching the file layout;
			// their fields are not used afterwards.
			IconDirEntry[] dirEntries = new IconDirEntry[count];

			for (int i = 0; i < count; i++)
			{
				IconDirEntry dirEntry = new IconDirEntry();
				dirEntry.width = readBYTE();
				dirEntry.height = readBYTE();
				dirEntry.colorCount = readBYTE();
				dirEntry.reserved = readBYTE();
				dirEntry.planes = readWORD();
				dirEntry.bitCount = readWORD();
				dirEntry.bytesInRes = readDWORD();
				dirEntry.imageOffset = readDWORD();
				dirEntries[i] = dirEntry;
			}

			for (int i = 0; i < count; i++)
			{
				BitmapInfoHeader header = new BitmapInfoHeader();

				header.size = readDWORD();
				header.width = readDWORD();
				header.height = readDWORD();
				header.planes = readWORD();
				header.bitCount = readWORD();
				header.compression = readDWORD();
				header.sizeImage = readDWORD();
				header.xPelsPerMeter = readDWORD();
				header.yPelsPerMeter = readDWORD();
				header.clrUsed = readDWORD();
				header.clrImportant = readDWORD();

				// The stored height covers both the colour bitmap and the AND mask, so it is twice
				// the real height; a 32x32 icon stores 64.
				if (header.width < 1 || header.width > 256
						|| header.height < 2 || header.height / 2 > 256)
					throw new IOException("Invalid ICO image size");

				if (header.bitCount != 1 && header.bitCount != 4
						&& header.bitCount != 8 && header.bitCount != 24
						&& header.bitCount != 32)
					throw new IOException("Unsupported ICO bit count");

				int width = (int) header.width;
				int height = (int) header.height / 2;
				int[][] values = new int[height][width];
				
				// ABGR is used so that masked pixels can carry zero alpha.
				BufferedImage image = new BufferedImage(width, height,
						BufferedImage.TYPE_4BYTE_ABGR);

				// True-colour pixels are stored as BGR or BGRA bytes; 24-bit pixels keep alpha
				// 255.
				if (header.bitCount == 24 || header.bitCount == 32)
				{
					char alpha = 0x000000FF;

					// Rows are stored bottom-up, so the first row read fills the last row of
					// values.
					for (int j = height - 1; j >= 0; j--)
					{
						for (int no = 0; no < width; no += 1)
						{
							char blue = readBYTE();
							char green = readBYTE();
							char red = readBYTE();
							if (header.bitCount == 32)
								alpha = readBYTE();

							Color c = new Color(red, green, blue, alpha);
							values[j][no] = c.getRGB();
						}
					}

					// Calc. what size of scanlines must be.
					int neededWidth = ((width + 31) >> 5) << 5;

					// Read in transparency mask
					for (int j = height - 1; j >= 0; j--)
					{
						// Each mask row is padded to a multiple of 32 bits; a 16-pixel row rounds
						// up to 32 bits, so four bytes are read and bits past the width are
						// skipped.
						for (int no = 0; no < neededWidth; no += 8)
						{
							byte b = (byte) readBYTE();
							if (no < width)
							{
								for (int a = 0; a < 8 && no + a < width; a += 1)
								{
									// Bits are taken most significant first, so bit 7 is the
									// leftmost pixel; a set bit marks the pixel transparent and
									// overrides its colour.
									if ((b & (1 << (7 - a))) != 0)
										values[j][no + a] = transparent.getRGB();
								}
							}
						}
					}

					for (int y = 0; y < height; y++)
					{
						for (int x = 0; x < width; x++)
						{
							image.setRGB(x,y,values[y][x]);
						}
					}
				}
				else
				{
					Color[] palette;

					// The palette holds 2^bitCount four-byte BGRx entries, so an 8-bit image reads
					// 256 entries; the fourth byte is skipped and alpha is fixed at 255.
					palette = new Color[1 << header.bitCount];

					for (int j = 0; j < 1 << header.bitCount; j++)
					{
						char blue = readBYTE();
						char green = readBYTE();
						char red = readBYTE();

						short alpha = 0x000000FF;
						readBYTE();

						palette[j] = new Color(red, green, blue, alpha);
					}

					for (int j = height - 1; j >= 0; j--)
					{
						int no;
						switch (header.bitCount)
						{
						case 1:
							// 1-bit rows read whole bytes up to the 32-bit padded width and set
							// index 1 for each set bit; unset bits keep the array's default index
							// 0.
							for (no = 0; no < (((width + 31) >> 5) << 5); no += 8)
							{
								byte b = (byte) readBYTE();
								for (int a = 0; a < 8 && no + a < width; a++)
								{
									if ((b & (1 << (7 - a))) != 0)
										values[j][no + a] = 1;
								}
							}
							break;
						case 4:
							// Two indices per byte, high nibble first; for an odd width the low
							// nibble of the last byte is ignored.
							for (no = 0; no < width; no += 2)
							{
								byte b = (byte) readBYTE();
								values[j][no] = (byte) ((b & 0xF0) >> 4);
								if (no + 1 < width)
									values[j][no + 1] = (byte) (b & 0x0F);
							}
							break;
						case 8:
							for (no = 0; no < width; no++)
							{
								values[j][no] = readBYTE();
							}
							break;
						}
					}

					// Calc. what size of scanlines must be.
					int neededWidth = ((width + 31) >> 5) << 5;

					// Read in transparency mask
					for (int j = height - 1; j >= 0; j--)
					{
						for (int no = 0; no < neededWidth; no += 8)
						{
							byte b = (byte) readBYTE();
							if (no < width)
							{
								for (int a = 0; a < 8 && no + a < width; a += 1)
								{
									if ((b & (1 << (7 - a))) != 0)
										values[j][no + a] = 0xFFFFFFFF;
								}
							}
						}
					}

					// Map palette indices to colours, masked pixels become transparent
					for (int y = 0; y < height; y++)
					{
						for (int x = 0; x < width; x++)
						{
							if (values[y][x] == 0xFFFFFFFF)
								image.setRGB(x,y,transparent.getRGB());
							else
								image.setRGB(x, y, palette[values[y][x]]
										.getRGB());
						}
					}
				}
				
				images.add(image);
				// Only the first image sets the geometry and models, so the rendered image always
				// describes that one.
				if (images.size() == 1)
				{
					this.width = width;
					this.height = height;
					tileWidth = width;
					tileHeight = height;
					sampleModel = image.getSampleModel();
					colorModel = image.getColorModel();
				}
			}
		} catch (IOException e)
		{
			// I/O errors, including the size and bit-count checks above, are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	private Raster computeTile(int tileX, int tileY)
	{
		// With no images decoded, null is returned, and getTile will call this again on each
		// request.
		if ( images.size() == 0 )
			return null;
		
		return images.get(0).getTile( tileX, tileY );
	}

	/**
	 * Returns tile (<code>tileX</code>, <code>tileY</code>) of this image.
	 * The returned tile is a cached reference rather than a copy, so
	 * modifying it also modifies the image tile data.
	 * 
	 * <p>
	 * Only tile (0, 0) exists; for any other indices an
	 * IllegalArgumentException is thrown.
	 * 
	 * @param tileX
	 *            The X index of the requested tile in the image.
	 * @param tileY
	 *            The Y index of the requested tile in the image.
	 */
	@Override
	public synchronized Raster getTile(int tileX, int tileY)
	{
		if (tileX != 0 || tileY != 0)
			throw new IllegalArgumentException("Invalid ICO Tile"); //$NON-NLS-1$

		if (theTile == null)
		{
			// The tile is computed once and the same Raster is returned from then on.
			theTile = computeTile(tileX, tileY);
		}
		return theTile;
	}

	/** Reads a <code>BYTE</code> which is an 8-bit unsigned value. */
	private char readBYTE() throws IOException { return (char)(input.readByte() & 0xff); }

	/** Reads a <code>WORD</code> which is a 16-bit unsigned value. */
	private int readWORD() throws IOException
	{
		char b0 = readBYTE();
		char b1 = readBYTE(); // Little endian.

		// The low byte comes first: bytes 0x10 0x00 give 16.
		return b1 << 8 | b0;
	}

	/** Reads a <code>DWORD</code> which is a 32-bit unsigned value. */
	private long readDWORD() throws IOException
	{
		char b0 = readBYTE();
		char b1 = readBYTE();
		char b2 = readBYTE();
		char b3 = readBYTE();

		// Little-endian: bytes 0x28 0x00 0x00 0x00 give 40.
		return b3 << 24 | b2 << 16 | b1 << 8 | b0;
	}
}
