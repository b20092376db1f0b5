package onyx.core.sourceimage;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderContext;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.cutfile.ICutFile;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.RotateFlip;

/**
 * Decorator that can perform geometric manipulations on a source image 
 */
public class GeometricSourceImage extends SourceImageDecorator
{
	private Magnification magnification = new Magnification();
	private DoubleRect crop = new DoubleRect(0d, 0d, 1d, 1d);
	private RotateFlip rotateAndFlip = new RotateFlip();
	private int cutFileExpansion = 0;
	private boolean addCutWeedBorder = false;

	
	public GeometricSourceImage(ISourceImage sourceImage)
	{
		this(sourceImage, null);
	}

	public GeometricSourceImage(ISourceImage sourceImage, RenderingHints hints)
	{
		super(sourceImage, hints);
	}


	/**
	 * {@inheritDoc}
	 */
	public ImageDimension getSize()
	{
		// Start from the undecorated size, then apply crop, magnification and rotation in that
		// order, matching the order getPlanarImage builds its operations in.
		ImageDimension size = super.getSize();
		
		// Crop
		if(this.crop.top != 0 || this.crop.left != 0 || this.crop.right != 1d || this.crop.bottom != 1d) {
			// The kept fraction is 1 minus the cut from each side, so top 0.1 and bottom 0.9 keep
			// 0.8 of the height.
			double heightMod = 1d - (this.crop.top + (1d - this.crop.bottom));
			double widthMod = 1d - (this.crop.left + (1d - this.crop.right));
			size = ImageDimension.calculateCropSize(size, widthMod, heightMod);
		}

		// Apply magnification
		if(this.magnification.getX() != 1d || this.magnification.getY() != 1d) {
			// Millimetre sizes are truncated to whole mm, so a 105 mm width at 1.5x asks for 157
			// mm, not 157.5.
			Dimension requestedSizeMM = new Dimension(
					(int)(size.getWidthmm()*this.magnification.getX()),
					(int)(size.getHeightmm()*this.magnification.getY()));
			size = ImageDimension.calculateAdjustedSize(size, requestedSizeMM);
		}

		// If needed switch the width and height due to rotation
		if(this.rotateAndFlip.isRotated90_270()) {
			size = ImageDimension.calculateRotated90ImageDimension(size);
		}
		
		return size;
	}

	/**
	 * {@inheritDoc}
	 */
	public PlanarImage getPlanarImage() 
	{
		PlanarImage originalImage = super.getPlanarImage();
		RenderableOp op = JAICreator.createRenderableOp(originalImage, this.getRenderingHints());
		
		// Crop
		if(this.crop.top != 0 || this.crop.left != 0 || this.crop.right != 1d || this.crop.bottom != 1d) {
			double w = op.getWidth();
			double h = op.getHeight();
			double newWidth = w * (this.crop.right - this.crop.left);
			double newHeight = h * (this.crop.bottom - this.crop.top);
			double startX = w * this.crop.left;
			double startY = h * this.crop.top;
		    // Bounds are moved to integer millionths and back to float so the crop never reaches
		    // past the image. For w = 400 and a full-width crop, abswidth is 399999999, giving a
		    // width just under 400.
		    long abstw = (long)(w*1000000);
		    long absth = (long)(h*1000000);
		    long abstopx = (long)(startX*1000000);
		    float topx = abstopx/1000000f;
		    long abstopy = (long)(startY*1000000);
		    float topy = abstopy/1000000f;
		    long abswidth;
		    // A crop that reaches the right edge is trimmed by one millionth instead of landing
		    // exactly on w.
		    if (startX+newWidth >= w)
		      	abswidth = abstw-abstopx-1;
		    else
		      	abswidth = (long)(newWidth*1000000);
		    long absheight;
		    if (startY+newHeight >= h)
		      	absheight = absth-abstopy-1;
		    else
		      	absheight = (long)(newHeight*1000000);
		    
		    float width = abswidth/1000000f;
		    float height = absheight/1000000f;
			op = JAICreator.createCropOp(op, topx, topy, width, height, this.getRenderingHints());
		}

		// Magnification
		if(magnification.getX() != 1d || magnification.getY() != 1d) {
			op = JAICreator.createScaleOp(op, (float)magnification.getX(), (float)magnification.getY(), null, this.getRenderingHints());
		}
		
		// Rotate and Flip
		op = this.rotateAndFlip.getRotateFlipImage(op, this.getRenderingHints());
		
		// Scale the rendering so that it matches the computed size in pixels
		ImageDimension size = this.getSize();
		double scaleX;
		double scaleY;
		
		// getSize has already swapped width and height for rotation, as has the op, so they line
		// up with the op's axes.
		if(this.rotateAndFlip.isRotated90_270()) {
			scaleX = (double)size.getWidthPixels() / op.getWidth();
			scaleY = (double)size.getHeightPixels() / op.getHeight();
		} else {
			scaleX = (double)size.getWidthPixels() / op.getWidth();
			scaleY = (double)size.getHeightPixels() / op.getHeight();
		}
				
		RenderedImage ri = op.createRendering(
				new RenderContext(
					AffineTransform.getScaleInstance(scaleX, scaleY)
				)
		);
		// The fixed-size rendering is wrapped as a PlanarImage so callers get the same type as
		// from the undecorated image.
		return JAICreator.createNullOp(ri, null);
	}

	/**
	 * {@inheritDoc}
	 */
	public ICutFile getCutFile()
	{
		ICutFile cutFile = super.getCutFile();
		// Weed border and crop are measured in the undecorated image's millimetres, before crop
		// and magnification.
		ImageDimension size = super.getSize(); // Use the original underlying size
		
		// With no cut file and no weed border, null is returned unchanged; every other path
		// returns a transformed cut file.
		if(cutFile == null && this.addCutWeedBorder == false) {
			return cutFile;
		}
		// Expansion grows the matte only; the weed border added below is not expanded.
		if(this.cutFileExpansion != 0 && cutFile != null) {
			cutFile = CutFileUtils.expandCutFile(cutFile, this.cutFileExpansion);
		}
		if(this.addCutWeedBorder) {
			if(cutFile == null) {
				cutFile = new CutFile();
			}
			cutFile.addWeedLayer(0, 0, size.getWidthmm(), size.getHeightmm());
		}

		// Crop
		int cropX, cropY, cropWidth, cropHeight;
		double heightMod = 1d - (this.crop.top + (1d - this.crop.bottom));
		double widthMod = 1d - (this.crop.left + (1d - this.crop.right));
		cropX = (int)(this.crop.left * size.getWidthmm());
		cropY = (int)(this.crop.top * size.getHeightmm());
		cropWidth = (int)(size.getWidthmm()*widthMod);
		cropHeight = (int)(size.getHeightmm()*heightMod);
		// When there is a weed border, cutFile is never null here, so a fresh empty CutFile
		// appears only if that border was not asked for.
		if(cutFile == null) {
			cutFile = new CutFile();
		}
		else {
			// Crop box corners are truncated to whole mm, so fractional crop edges can differ by
			// up to 1 mm from the image crop.
			cutFile = cutFile.cropToBox(new Rectangle(cropX, cropY, cropWidth, cropHeight));
		}
		
		// Scale is applied first; each later rotate, scale and translate is concatenated after it,
		// so it acts on coordinates before the magnification.
		AffineTransform at = this.rotateAndFlip.isRotated90_270()
				? AffineTransform.getScaleInstance(this.magnification.getY(), this.magnification.getX())
				: AffineTransform.getScaleInstance(this.magnification.getX(), this.magnification.getY());

		// Each branch translates the rotated or mirrored box back to the origin using the cropped
		// size in mm.
		switch(this.rotateAndFlip.getRotation()) {
			case ROTATE_90:
				at.rotate(Math.PI / 2d);
				if(this.rotateAndFlip.isFlipped()) {
					at.scale(-1, 1);
					at.translate(-cropWidth, -cropHeight);
				}
				else {
					at.translate(0, -cropHeight);
				}
				break;
			case ROTATE_180:
				at.rotate(Math.PI);
				if(this.rotateAndFlip.isFlipped()) {
					at.scale(-1, 1);
					at.translate(0, -cropHeight);
				}
				else {
					at.translate(-cropWidth, -cropHeight);
				}
				break;
			case ROTATE_270:
				at.rotate(3 * Math.PI / 2d);
				if(this.rotateAndFlip.isFlipped()) {
					at.scale(-1, 1);
				}
				else {
					at.translate(-cropWidth, 0);
				}
				break;
			default:
				if(this.rotateAndFlip.isFlipped()) {
					at.scale(-1, 1);
					at.translate(-cropWidth, 0);
				}
				break;
		};

		return cutFile.createTransformedCutFile(at);
	}

	/**
	 * Set the magnification (scale)
	 * 
	 * @param magnification The Magnification specifying the desired scale of this image
	 */
	public void setMagnification(Magnification magnification)
	{
		this.magnification = magnification;
	}

	/**
	 * Set the crop region
	 * 
	 * @param crop The DoubleRect specifying the final cropped bounds of this image as pcts of a unit square
	 */
	public void setCrop(DoubleRect crop)
	{
		this.crop = new DoubleRect(crop);
	}
	
	/**
	 * Set the source image rotate and flip
	 * 
	 * @param rotateFlip The RotateFlip object that specifies the final rotate and flip of this image
	 */
	public void setRotateAndFlip(RotateFlip rotateFlip) 
	{
		this.rotateAndFlip = new RotateFlip(rotateFlip);
	}
	
	/**
	 * Expand the image<->cutfile matte by cutFileExpansion mm
	 * 
	 * @param cutFileExpansion The int specifying the expansion in mm
	 */
	public void setCutFileExpansion(int cutFileExpansion)
	{
		this.cutFileExpansion = cutFileExpansion;
	}

	/**
	 * Decide whether to add a weed border to the underlying image
	 * 
	 * @param addCutWeedBorder The boolean that specifies if we will add a weed border
	 */
	public void setAddCutWeedBorder(boolean addCutWeedBorder)
	{
		this.addCutWeedBorder = addCutWeedBorder;
	}
}
