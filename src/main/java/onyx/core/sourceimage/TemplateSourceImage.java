/*
 * Renders the wrapped source image into every cell of an image template and composes the results
 * with the Annotator operation into one image the size of the template. getPlanarImage builds one
 * annotation per cell through getCellImageAnnotation, which rotates the image, scales it by the
 * template's fit rule, converts it to the rendering resolution, centers it in the cell and crops
 * whatever spills past the cell edges. getSize reports the template's size at the wrapped image's
 * resolution. The static block runs AnnotatorDescriptor.initialize at class load, before any
 * JAI.create call that names the Annotator operation.
 */
package onyx.core.sourceimage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.LinkedList;
import java.util.List;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.core.template.IImageTemplate;
import onyx.core.template.ITemplateCell;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

public class TemplateSourceImage extends SourceImageDecorator
{
  static
  {
      AnnotatorDescriptor.initialize();
  }

  /**
   * Supplies the size, cells, rotation, fit and background color; its sizes and cell placements
   * are in millimetres and are compared with getWidthmm and converted with mm2Pixels.
   */
  private final IImageTemplate template;
  
  public TemplateSourceImage(ISourceImage sourceImage, IImageTemplate template)
  {
      this(sourceImage, template, null);
  }
  
  public TemplateSourceImage(ISourceImage sourceImage, IImageTemplate template,
          RenderingHints renderingHints)
  {
    super(sourceImage, renderingHints);
    this.template = template;
  }

  public PlanarImage getPlanarImage()
  {
      ISourceImage sourceImage = super.getSourceImage();
      // Without a wrapped image there is nothing to place, so callers get null rather than an
      // empty canvas.
      if ( sourceImage == null )
        return null;

      PlanarImage img = sourceImage.getPlanarImage();

      // The wrapped image's resolution sets both the canvas size and the rendering of each cell,
      // so cells come out at the source's pixel density.
      Resolution res = sourceImage.getResolution();

      ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");

      pb.setParameter("size", res.mm2Pixels(template.getSize()));

      List annotationList = new LinkedList();

      for (ITemplateCell cell : template.getCells())
      {

          Annotation cellAnnotation = getCellImageAnnotation(sourceImage, res, cell);
          // getCellImageAnnotation returns null only for a null image or cell, and those cells are
          // skipped instead of failing the whole render.
          if (cellAnnotation != null)
              annotationList.add(cellAnnotation);
      }
    
      pb.setParameter("annotations", annotationList);

      // Fill with the template background color, converted to the image's color space
      Color jdkColor = template.getBackgroundColor();
      // The 0–255 RGB components go through HSV and into the image's own color space, so the fill
      // has as many values as that space returns.
      float[] floatColor = new float[]{jdkColor.getRed(), jdkColor.getGreen(), jdkColor.getBlue()};
      float[] hsvColor =
          ((OnxColorSpace)img.getColorModel().getColorSpace()).fromHSV(new RGBColorSpace().toHSV(floatColor));
      Number[] pbColor = new Number[hsvColor.length];
      for (int i=0; i< hsvColor.length; ++i)
          pbColor[i] = hsvColor[i];
      pb.setParameter("fillColor", pbColor);

      // Add a default image layout that matches the source image color model and sample model.
      ImageLayout imageLayout= new ImageLayout();
      // The layout makes the output use the source's color and sample models, so the fill and the
      // annotations land in the same pixel format as the source.
      imageLayout.setColorModel(img.getColorModel());
      imageLayout.setSampleModel(img.getSampleModel());
      RenderingHints rh= new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);
      rh.add(CacheManager.getCacheHint("DEFAULT_CACHE"));

      return JAI.create("Annotator", pb, rh);
  }

  public ImageDimension getSize()
  {
      ImageDimension size = super.getSize();

      if ( size == null )
        return null;

      Dimension templateSize = template.getSize();

      Resolution templateResolution = size.getResolution();

      // Only the template's millimetre size is kept; the wrapped image's own size is replaced.
      Dimension dim = size.getResolution().mm2Pixels(templateSize);

      return new ImageDimension(templateResolution, dim);
  }

  /**
   * Get the ImageAnnotation that will place the given source image into this cell.
   *
   * @param sourceImage the original source image for this cell.
   * @param renderingResolution the resolution this template was requested to be rendered at.
   * @param cell the cell to position the image in.
   * @return the image annotation to place this image in the cell.
   */
  public Annotation getCellImageAnnotation(ISourceImage sourceImage, Resolution renderingResolution,
      ITemplateCell cell)
  {
      if (sourceImage != null && cell != null)
      {
          // Do rotation
          ISourceImage resultImage = getRotatedSourceImage(sourceImage, this.template.getRotation(), cell);

          // Do scaling and fit
          resultImage = getSizedSourceImage(resultImage, this.template.getFit(), cell);

          // Convert units for Pixel size and rendering resolution.
          ISourceImage pixelImage =
              new PixelScaleSourceImage(resultImage, new Magnification(), renderingResolution);

          // Do positioning and crop
          Rectangle cellRect = cell.getPlacement();
          int width = pixelImage.getSize().getWidthmm();
          int height = pixelImage.getSize().getHeightmm();
          // Integer centering: a cell at x=10 with width 100 and an image width of 120 gives x =
          // (100-120)/2+10 = 0, so the image overhangs by 10 on each side.
          int x = (cellRect.width - width) / 2 + cellRect.x; // center it
          int y = (cellRect.height - height) / 2 + cellRect.y;

          Rectangle imageRect = new Rectangle(x, y, width, height);
          // The intersection is the part of the image that stays visible inside the cell; an image
          // smaller than the cell keeps its whole rectangle.
          Rectangle croppedRect = imageRect.intersection(cellRect);

          // Crop edges are fractions of the image size; with the example above, left = 10/120 ≈
          // 0.083 and right = 110/120 ≈ 0.917.
          double left = (croppedRect.getX() - imageRect.getX()) / imageRect.getWidth();
          double right = (croppedRect.getX() - imageRect.getX() + croppedRect.getWidth()) / imageRect.getWidth();
          double top = (croppedRect.getY() - imageRect.getY()) / imageRect.getHeight();
          double bottom = (croppedRect.getY() - imageRect.getY()
              + croppedRect.getHeight()) / imageRect.getHeight();

          ISourceImage croppedImage = new CropSourceImage(pixelImage, new DoubleRect(left, top, right, bottom));

          // Convert to pixels and create basic annotation
          Rectangle annotatorRect = renderingResolution.mm2Pixels(croppedRect);

          // The annotation is placed at the cropped rectangle's top-left corner converted to
          // pixels, not at the uncropped image position.
          ImageAnnotation returnAnnotation =
              new ImageAnnotation(croppedImage.getPlanarImage(), annotatorRect.x, annotatorRect.y);

          return returnAnnotation;
      }
      else
          return null;
  }

  private ISourceImage getSizedSourceImage(ISourceImage sourceImage,
      IImageTemplate.Fit fit, ITemplateCell cell)
  {
      Rectangle cellRect = cell.getPlacement();

      int width = sourceImage.getSize().getWidthmm();
      int height = sourceImage.getSize().getHeightmm();
      double magX = 1;
      double magY = 1;

      switch (fit)
    {
    case TO_BOTH_SIDES :
      {
        // Each axis is scaled on its own, so the aspect ratio can change: a 200x200 image in a
        // 100x50 cell gets 0.5 by 0.25.
        magX = cellRect.getWidth() / width;
        magY = cellRect.getHeight() / height;
        sourceImage = new ScaleSourceImage(sourceImage, new Magnification(magX, magY));
      }
      break;

    case TO_LONG_SIDE :
      {
        // The smaller ratio makes the whole image fit inside the cell: 200x200 in 100x50 scales by
        // 0.25 to 50x50.
        double scale = Math.min(cellRect.getWidth() / width, cellRect.getHeight() / height );
        magX = magY = scale;
        sourceImage = new ScaleSourceImage(sourceImage, new Magnification(magX, magY));
      }
      break;
    case TO_SHORT_SIDE :
      {
        // The larger ratio makes the image cover the cell: 200x200 in 100x50 scales by 0.5 to
        // 100x100, and the excess is cropped later.
        double scale = Math.max(cellRect.getWidth() / width, cellRect.getHeight() / height );
        magX = magY = scale;
        sourceImage = new ScaleSourceImage(sourceImage, new Magnification(magX, magY));
      }
      break;
    }

      // Any other fit value returns the image unscaled.
      return sourceImage;
  }

  private ISourceImage getRotatedSourceImage(ISourceImage sourceImage,
      IImageTemplate.Rotation rotate, ITemplateCell cell)
  {
      RotateFlip rotateFlip = new RotateFlip();

      if (rotate.equals(IImageTemplate.Rotation.ROTATE_AUTO))
      {
        Rectangle cellRect = cell.getPlacement();

        int width = sourceImage.getSize().getWidthmm();
        int height = sourceImage.getSize().getHeightmm();

        double cellRatio = cellRect.getWidth() / cellRect.getHeight();
        double imageRatio = (double) width / height;

        /**
         * If the height and width are different and the length/width ratio of the image and the cellRectangle are not both &gt;1 or &lt;&eq;1
         * (portrait or landscape), rotate the image to fit.
         */
        if (cellRatio != imageRatio)
        {
            // Rotation happens only when one shape is wider than tall and the other taller than
            // wide: a cell ratio of 2 with an image ratio of 0.5 gives ROTATE_90; a ratio of
            // exactly 1 matches both tests, so square shapes never rotate.
            if ((cellRatio >= 1 && imageRatio >= 1) || (cellRatio <= 1 && imageRatio <= 1))
            {
                rotate = IImageTemplate.Rotation.ROTATE_0;
            }
            else
                rotate = IImageTemplate.Rotation.ROTATE_90;
        }
        else
        {
            rotate = IImageTemplate.Rotation.ROTATE_0;
        }
      }

      // rotate is called once for ROTATE_90, twice for ROTATE_180 and three times for ROTATE_270.
      switch (rotate)
    {
      case ROTATE_90 :

        rotateFlip.rotate();
        break;

      case ROTATE_180 :

        rotateFlip.rotate();
        rotateFlip.rotate();
        break;

      case ROTATE_270 :

        rotateFlip.rotate();
        rotateFlip.rotate();
        rotateFlip.rotate();
        break;

      default :
          // ROTATE_0 returns the image as it is, without a RotateFlipSourceImage wrapper.
          return sourceImage;
    }

      return new RotateFlipSourceImage(sourceImage, rotateFlip);
  }
}
