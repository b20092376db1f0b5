package onyx.cutters.elitron;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CustomCutMark;
import onyx.core.source.BufferedSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.ui.Zoom;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * ElitronMark will paint a representation of its graphic, carrying a CutRegMark at its center for use on the cutter.
 */
public class ElitronMark extends CustomCutMark{

	private ElitronMarkCreator creator;
	private Dimension2D	originalSize;
	private Resolution originalRes;
	private Zoom zoom;
	private Color markColor;
	
	/**
	 * Creates a cut mark from an image.
	 * 
	 * @param img the image to use as the basis
	 * @param creator source for mark cut shape info
	 * @param dim original dimension of the Mark on a cutter
	 * @param res original resolution of the Mark on a cutter
	 * @param c Color to paint the mark
	 * @param zoomValue zoom value to use
	 */
	public ElitronMark(ISourceImage img, ElitronMarkCreator creator, Dimension2D dim,
			Resolution res, Color c, double zoomValue){
		
		super(img);
		this.creator = creator;
		originalSize = dim;
		originalRes = res;
		markColor = c;
		zoom = new Zoom(zoomValue);
		// Builds the displayed image at once so a new mark is never shown without one.
		regenerateImage();
	}

	
	/**
	 * Copy Constructor.
	 * 
	 * @param orig mark to copy
	 */
	public ElitronMark(ElitronMark orig){
		// Shares creator, size, resolution and color with the original rather than copying them.
		this(orig.getISourceImage(), orig.creator, orig.originalSize, orig.originalRes, orig.markColor, orig.zoom.getValue());
	}

	
	/**
	 * Change the basic properties of current mark.
	 * 
	 * @param img the image to use as the basis
	 * @param creator source for mark cut shape info
	 * @param dim original dimension of the Mark on a cutter
	 * @param res original resolution of the Mark on a cutter
	 * @param c Color to paint the mark
	 * @param zoomValue zoom value to use
	 */
	public void updateData(ISourceImage img, ElitronMarkCreator creator, Dimension2D dim,
			Resolution res, Color c, double zoomValue){
		
		setISourceImage(img);
		this.creator = creator;
		originalSize = dim;
		originalRes = res;
		markColor = c;
		zoom = new Zoom(zoomValue);
		regenerateImage();
	}
	
	
	/** 
	 * Returns an ISourceImage which can be used for print purposes.
	 * 
	 * @param res resolution to print the mark at
	 * @param crop region to crop for the mark
	 * @return ISourceImage to use to print
	 */
	public ISourceImage getPrintImage(Resolution res, Rectangle crop){
		// Scale is the ratio of target to original resolution, e.g. 600 dpi over 300 dpi gives 2,
		// doubling the pixel size.
		double xscale = res.getResX()/originalRes.getResX();
		double yscale = res.getResY()/originalRes.getResY();
		ISourceImage img = generateScaledImage(xscale, yscale);
		if(crop != null && img != null)
			img = new JAISourceImage(img,crop);
		return img;	
	}


	public void zoomChanged(double zoomValue){
		zoom = new Zoom(zoomValue);
		// Uses the same factor on both axes, unlike getPrintImage which may scale x and y
		// differently.
		setISourceImage(generateScaledImage(zoomValue, zoomValue));
	}
	
	private void regenerateImage(){
		// Falls back to a factor of 1 when no zoom has been set yet.
		zoomChanged(zoom == null ? 1 : zoom.getValue());
	}
	
	private ISourceImage generateScaledImage(double xscale, double yscale){
		double width = originalSize.getWidth()*xscale;
		double height = originalSize.getHeight()*yscale;
		// Truncates toward zero, e.g. 10 by 2.55 gives 25.5 and becomes 25 pixels.
		Dimension size = new Dimension((int)width, (int)height);

		// The x scale alone drives stroke width, so uneven scaling thickens strokes by the
		// horizontal factor only.
		BufferedImage bi = creator.getBufferedImage(size , markColor, Color.WHITE, xscale);
		Resolution r = Resolution.getResolutionScale(originalRes, xscale, yscale);
		Dimension dimPixel  = new Dimension(bi.getWidth(),bi.getHeight());
		ImageDimension dim = new ImageDimension(r,dimPixel);

		CutFile cf = new CutFile();
		// Places the registration mark at the centre of the image in millimetres, as the cutter
		// reads it.
		CutRegMark reg = new CutRegMark(dim.getWidthmm()/2, dim.getHeightmm()/2, "Onyx");
		cf.addRegistrationMark(reg);

		return new BufferedSourceImage(bi, dim, cf);
	}
}
/* vim: set ts=4 noexpandtab: */
