package onyx.core.sourceimage;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;

import onyx.cutfile.ICutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * This object is a decorator class.  Source image decorator classes do not actually provide any
 * image data.  They wrap the ISourceImage that they are given and override the methods that they
 * change (like getImage()).
 */
public class SourceImageDecorator implements ISourceImage
{
  /**
   * This is the source image that we are decorating.
   */
  private final ISourceImage sourceImage;
  /**
   * May be null when the one-argument constructor is used; subclasses pass it on to JAI as is.
   */
  private final RenderingHints renderingHints;


  /**
   * Create a SourceImageDecorator that decorates the given source image.
   */
  public SourceImageDecorator(ISourceImage sourceImage)
  {
    this(sourceImage, null);
  }

  /**
   * Create a SourceImageDecorator that decorates the given source image.
   */
  public SourceImageDecorator(ISourceImage sourceImage, RenderingHints renderingHints)
  {
    this.sourceImage = sourceImage;
    this.renderingHints = renderingHints;
  }

  protected RenderingHints getRenderingHints() { return this.renderingHints; }

  /**
   * Give derived objects access to the image class that we are decorating.
   */
  protected ISourceImage getSourceImage()
  {
    return this.sourceImage;
  }

  public RenderableOp getImage()
  {
    return this.sourceImage.getImage();
  }

  @Override
  public BufferedImage getBufferedImage()
  {
    return this.sourceImage.getBufferedImage();
  }

  @Override
  public BufferedImage getBufferedImage(int x, int y, int width, int height)
  {
    return this.sourceImage.getBufferedImage(x, y, width, height);
  }

  @Override
  public PlanarImage getPlanarImage(int x, int y, int width, int height) {
    ImageDimension dim = this.sourceImage.getSize();

    // A start past the right edge collapses both x and width to the image width, so the crop
    // begins at the edge; otherwise width is trimmed so x + width never passes the edge. Example:
    // width 100, x 80, width 50 gives width 20.
    if (x > dim.getWidthmm()) {
      x = width = dim.getWidthmm();
    } else if (x + width > dim.getWidthmm()) {
      width = dim.getWidthmm() - x;
    }

    // Same clamping for the vertical axis against the image height.
    if (y > dim.getHeightmm()) {
      y = height = dim.getHeightmm();
    } else if (y + height > dim.getHeightmm()) {
      height = dim.getHeightmm() - y;
    }

    int pixelX=dim.mm2pixelsX(x);
    int pixelY=dim.mm2pixelsY(y);
    int pixelWidth=dim.mm2pixelsX(width);
    int pixelHeight=dim.mm2pixelsY(height);

    // The crop rectangle is built from the clamped millimetre values converted to pixels, and cuts
    // this decorator's own planar image, so subclasses that override getPlanarImage() are cropped
    // after their changes.
    return JAICreator.createCropOp(this.getPlanarImage(), new Rectangle(pixelX, pixelY, pixelWidth, pixelHeight), null);
  }

  public PlanarImage getPlanarImage()
  {
    return this.sourceImage.getPlanarImage();
  }

  /**
   * Get the size of this source image.
   */
  public ImageDimension getSize()
  {
    return this.sourceImage.getSize();
  }

  /**
   * Get resolution of the image
   * @return resolution of the image
   */
  @Override
  public Resolution getResolution()
  {
      // Resolution comes from getSize(), so a subclass that overrides getSize() also decides the
      // resolution reported here.
      return this.getSize().getResolution();
  }


  /**
   * Get the cut file for this source image.
   */
  public ICutFile getCutFile()
  {
    return this.sourceImage.getCutFile();
  }

  /**
   * Set the cut file for this source image.
   */
  public void setCutFile(ICutFile cutFile)
  {
    this.sourceImage.setCutFile(cutFile);
  }

  @Override
  public int getNumSamples()
  {
    return this.sourceImage.getNumSamples();
  }

  public File getFile()
  {
    return this.sourceImage.getFile();
  }

  /**
   * Dispose of this image and free resouces it is using.
   */
  @Override
  public void dispose()
  {
    // A null wrapped image is tolerated here only; every other method calls through without a
    // check.
    if(this.sourceImage != null)
    {
      this.sourceImage.dispose();
    }
  }
}
