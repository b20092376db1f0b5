package onyx.cutters.languages.mhgl2;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.jai.RenderedOp;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * A bar of the Mutoh SC Pro mark frame: a solid 3 mm mark stretched to the width and height set
 * by the constraints. The cut file point of each bar is the centre of its first 3 mm square,
 * seen from the side of the frame it lies on.
 */
public class SCProRegistrationMark extends CutterRegistrationMark
{
	public enum Location
	{
		TOP, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM, SIDE_LEFT, SIDE_RIGHT
	}

	private static final Resolution origRes = new Resolution(2880.0, 2880.0);
	private static final Dimension origSize = new Dimension(340, 340);

	private final Location location;
	private int width;
	private int height;

	public SCProRegistrationMark(Location location)
	{
		super("resources/MutohUltima2880dpi_3mm.tiff", new ImageDimension(origRes, origSize), false);
		this.location = location;
		width = origRes.pixels2mmX(origSize.width);
		height = origRes.pixels2mmY(origSize.height);
	}

	public CutFile getCutData()
	{
		CutFile cutData = new CutFile();
		int mx = origRes.pixels2mmX(origSize.width) >> 1;
		int my = origRes.pixels2mmY(origSize.height) >> 1;
		switch (location)
		{
		case TOP_RIGHT:
		case SIDE_RIGHT:
			cutData.addRegistrationMark(new CutRegMark(width - mx, my, "Onyx"));
			break;
		case BOTTOM_LEFT:
			cutData.addRegistrationMark(new CutRegMark(mx, height - my, "Onyx"));
			break;
		case BOTTOM_RIGHT:
			cutData.addRegistrationMark(new CutRegMark(width - mx, height - my, "Onyx"));
			break;
		default:
			cutData.addRegistrationMark(new CutRegMark(mx, my, "Onyx"));
			break;
		}
		return cutData;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public ISourceImage getPreviewImage(Rectangle dirtyRect)
	{
		return scaled(imageLoader.getPreviewSourceImage(), dirtyRect);
	}

	public ISourceImage getPrintImage(Resolution res, Rectangle dirtyRect)
	{
		return scaled(imageLoader.getPrintSourceImage(), dirtyRect);
	}

	/**
	 * The mark image stretched to the mark's size, cropped to the dirty rectangle when one is given.
	 */
	private ISourceImage scaled(ISourceImage image, Rectangle dirtyRect)
	{
		ImageDimension imageSize = image.getSize();
		int w = imageSize.mm2pixelsX(width);
		int h = imageSize.mm2pixelsY(height);
		RenderedOp scaledImage = JAICreator.createScaleOp(image.getPlanarImage(), w, h, null, null);
		JAISourceImage markImage = new JAISourceImage(scaledImage, new ImageDimension(imageSize.getResolution(), new Dimension(w, h)), image.getCutFile());
		if (dirtyRect != null)
		{
			markImage = new JAISourceImage(markImage, dirtyRect);
		}
		return markImage;
	}

	@Override
	public Dimension getSize()
	{
		return new Dimension(width, height);
	}
}
