package onyx.core.process;

import java.awt.Dimension;
import java.io.File;

import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.framework.utils.ImageDimension;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Everything the RIP needs to rip one file: the printer settings, the file, the pixel size to rip
 * to and the colour settings.
 */
public class RipRequest
{
	/**
	 * The kind of image a rip makes.
	 */
	public static enum Type
	{
		STUB,
		PREVIEW,
		PRINT
	}

	private final Type type;
	private final IPrinter printer;
	private final IMediaGroup mediaGroup;
	private final IMedia media;
	private final IMode mode;
	private final File inputFile;
	private final Dimension ripSize;
	private final ImageDimension originalSize;
	private final String cutPrefix;
	private final int[] pageNums;
	private final boolean useColorTable;
	private final CCXData ccxData;
	private final FloodFillSettings floodFillSettings;

	public RipRequest(Type type, IPrinter printer, IMediaGroup mediaGroup, IMedia media, IMode mode,
			File inputFile, Dimension ripSize, ImageDimension originalSize, String cutPrefix, int[] pageNums,
			boolean useColorTable, CCXData ccxData)
	{
		this(type, printer, mediaGroup, media, mode, inputFile, ripSize, originalSize, cutPrefix, pageNums,
				useColorTable, ccxData, null);
	}

	/**
	 * @param originalSize the physical size of the image, or null to take it from the ripped file
	 * @param pageNums the pages to rip, counted from 1; -1 or null for all pages
	 */
	public RipRequest(Type type, IPrinter printer, IMediaGroup mediaGroup, IMedia media, IMode mode,
			File inputFile, Dimension ripSize, ImageDimension originalSize, String cutPrefix, int[] pageNums,
			boolean useColorTable, CCXData ccxData, FloodFillSettings floodFillSettings)
	{
		this.type = type;
		this.printer = printer;
		this.mediaGroup = mediaGroup;
		this.media = media;
		this.mode = mode;
		this.inputFile = inputFile;
		this.ripSize = ripSize;
		this.originalSize = originalSize;
		this.cutPrefix = cutPrefix;
		this.pageNums = pageNums;
		this.useColorTable = useColorTable;
		this.ccxData = ccxData;
		this.floodFillSettings = floodFillSettings;
	}

	public IPrinter getPrinter()
	{
		return printer;
	}

	public IMediaGroup getMediaGroup()
	{
		return mediaGroup;
	}

	public IMedia getMedia()
	{
		return media;
	}

	public IMode getMode()
	{
		return mode;
	}

	public File getInputFile()
	{
		return inputFile;
	}

	public Dimension getRipSize()
	{
		return ripSize;
	}

	public ImageDimension getOriginalSize()
	{
		return originalSize;
	}

	public String getCutPrefix()
	{
		return cutPrefix;
	}

	public int[] getPageNums()
	{
		return pageNums;
	}

	public boolean useColorTable()
	{
		return useColorTable;
	}

	public CCXData getCCXData()
	{
		return ccxData;
	}

	public FloodFillSettings getFloodFillSettings()
	{
		return floodFillSettings;
	}

	@Override
	public String toString()
	{
		return type + " " + inputFile + " " + ripSize.width + "x" + ripSize.height;
	}
}
