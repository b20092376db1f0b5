/*
 * Provides a registration mark built from a fixed 340 by 340 pixel bitmap at a 2880 by 2880
 * resolution. Its size starts as that bitmap converted by pixels2mmX/Y and can be replaced through
 * setWidth and setHeight. getCutData, both image methods and getSize all read the current size.
 * getCutData places one mark point according to the chosen Location. The image methods scale the
 * loaded bitmap to the current size at the source image's own resolution.
 */
package onyx.cutters.mutoh.ultima;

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

public class UltimaRegistrationMark extends CutterRegistrationMark
{
	private Location location;

	public enum Location
	{
		TOP, BOTTOM, LEFT, RIGHT
	}

	/**
	 * Resolution and pixel size of the bundled mark bitmap. They are passed to the base class and
	 * used to derive the default mark size.
	 */
	private static final Resolution origRes = new Resolution(2880.0, 2880.0);
	private static final Dimension origSize = new Dimension(340, 340);
	/**
	 * Current mark size in the units pixels2mmX/Y return. The setters replace the derived
	 * defaults.
	 */
	private int width;
	private int height;
	
	public UltimaRegistrationMark(Location location)
	{
		super("resources/MutohUltima2880dpi_3mm.tiff",
			new ImageDimension(origRes, origSize),
			false);
		this.location = location;
		
		width = origRes.pixels2mmX(origSize.width);
		height = origRes.pixels2mmY(origSize.height);
	}

	public CutFile getCutData()
	{
		CutFile cutData = new CutFile();
		// mx >> 1 and my >> 1 are half the default size, rounded down, so a size of 3 gives 1.
		int mx = origRes.pixels2mmX(origSize.width);
		int my = origRes.pixels2mmY(origSize.height);
		CutRegMark regMark = null;
		
		// TOP and RIGHT both use the half-size offset. BOTTOM measures x back from the current
		// width. LEFT measures y back from the current height, so those two follow
		// setWidth/setHeight.
		if (location == Location.TOP)
		{
			regMark = new CutRegMark(mx >> 1, my >> 1, "Onyx");
		}
		else if (location == Location.BOTTOM)
		{
			regMark = new CutRegMark(width-(mx >> 1), my >> 1, "Onyx");
		}
		else if (location == Location.LEFT)
		{
			regMark = new CutRegMark(mx >> 1, height-(my >> 1), "Onyx");
		}
		else if (location == Location.RIGHT)
		{
			regMark = new CutRegMark(mx >> 1, my >> 1, "Onyx");
		}
		
		cutData.addRegistrationMark(regMark);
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
		ISourceImage previewImage = imageLoader.getPreviewSourceImage();
		
		ImageDimension imageSize = previewImage.getSize();
		
		// The target pixel count comes from the current size at the preview image's resolution.
		// regSize keeps that resolution for the scaled result.
		int w = imageSize.mm2pixelsX(width);
		int h = imageSize.mm2pixelsY(height);
						
		RenderedOp scaledImage = JAICreator.createScaleOp(previewImage
				.getPlanarImage(), w, h, null, null);
		
		ImageDimension regSize = new ImageDimension(imageSize.getResolution(),
				new Dimension(w, h));
				
		JAISourceImage regMarkImage = new JAISourceImage(scaledImage, regSize,
				previewImage.getCutFile());
				
		// With a dirty rectangle, the scaled image is wrapped again by the rectangle-taking
		// constructor. Without one, the whole scaled mark is returned.
		if (dirtyRect != null)
		{
			regMarkImage = new JAISourceImage(regMarkImage, dirtyRect);
		}

		return regMarkImage;
	}

	public ISourceImage getPrintImage(Resolution res, Rectangle dirtyRect)
	{
		ISourceImage previewImage = imageLoader.getPrintSourceImage();
		
		ImageDimension imageSize = previewImage.getSize();
		// Scales the same way as getPreviewImage, but from the print source image and at that
		// image's resolution.
		int w = imageSize.mm2pixelsX(width);
		int h = imageSize.mm2pixelsY(height);
		
		RenderedOp scaledImage = JAICreator.createScaleOp(previewImage.getPlanarImage(), w, h, null, null);
		
		ImageDimension regSize = new ImageDimension(imageSize.getResolution(),
				new Dimension(w, h));
		JAISourceImage regMarkImage = new JAISourceImage(scaledImage, regSize,
				previewImage.getCutFile());
		if (dirtyRect != null)
		{
			regMarkImage = new JAISourceImage(regMarkImage, dirtyRect);
		}
		return regMarkImage;
	}

	@Override
	public Dimension getSize()
	{
		// Reports the current width and height, not the bitmap's pixel size.
		return new Dimension(width, height);
	}
}
