/*
 * Keeps an image column's placement box, in millimetres, and its fit mode, and turns an
 * ImageAnnotationRipable into a positioned ImageAnnotation. getAnnotation starts from the preview
 * image and switches to the print image when the preview would be too coarse for the box. It then
 * scales, and for ORIG also crops, the image by the fit mode and works out its top-left corner in
 * pixels at the target resolution. The fields are public and mutable. The constructors,
 * setPlacement and setProperties copy the rectangle, but getPlacement returns the live one.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.media.jai.PlanarImage;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.ui.ImageFit;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class ImageAnnotationProperties implements IVariableDataFactory.IVariableDataProperty
{
    /**
     * 1 / mm2inches(1) gives 25.4 per inch in both directions.
     */
    private static Resolution pixelResolution = new Resolution(1/UnitConvert.mm2inches(1), 1/UnitConvert.mm2inches(1));

    /**
     * A box with width or height below 1 means there is no box: the image keeps its own size and
     * is only resampled to the target resolution.
     */
    public Rectangle placement = new Rectangle();

    public ImageFit fit = ImageFit.LONG;



    public ImageAnnotationProperties()
    {
    }

    /**
     * A null argument keeps the default. The rectangle is copied, so later edits by the caller do
     * not reach this object.
     */
    public ImageAnnotationProperties(Rectangle placement, ImageFit fit)
    {
        this();

        if (placement != null)
            this.placement = new Rectangle(placement);
        if (fit != null)
            this.fit = fit;
    }

    public  ImageAnnotationProperties(ImageAnnotationProperties properties)
    {
        this(properties == null ? null : properties.placement,
             properties == null ? null : properties.fit);
    }



    /**
     * Returns null when there is no image, when a BOTH scale comes out negative, or when an ORIG
     * crop misses the image entirely.
     */
    public Annotation getAnnotation(ImageAnnotationRipable ripable, Resolution res)
    {
        ISourceImage sImage;
        sImage = ripable.getPreviewImage(res, null);
        PlanarImage image = sImage.getPlanarImage();
        ImageDimension dim = sImage.getSize();

        Resolution pRes;
        // res may be null: the preview and print calls take it as it is, the size checks and the
        // placement below use one pixel per millimetre instead.
        pRes = res == null ? pixelResolution : res;

        if (ripable.hasPrintImage())
        {
            // LONG switches to the print image only when the preview is smaller than the box in
            // both directions. At 300 dpi a 50 mm wide box is about 590 pixels, so a 400-pixel
            // preview counts as too small.
            if (fit == ImageFit.LONG)
            {
                if (ripable.hasPrintImage() && image.getWidth() < pRes.mm2PixelsX(placement.width)
                        && image.getHeight() < pRes.mm2PixelsY(placement.height))
                {
                    sImage = ripable.getPrintImage(res, null);
                }
            }
            else if (fit == ImageFit.BOTH)
            {
                // && binds tighter than ||, and the outer check already needs a print image, so
                // this switches when the preview is narrower or shorter than the box.
                if (ripable.hasPrintImage() && image.getWidth() < pRes.mm2PixelsX(placement.width)
                        || image.getHeight() < pRes.mm2PixelsY(placement.height))
                {
                    sImage = ripable.getPrintImage(res, null);
                }
            }
            else if (fit == ImageFit.ORIG)
            {
                // ORIG compares resolutions instead: a preview coarser than the target in either
                // axis switches to the print image.
                if (ripable.hasPrintImage() && dim.getResolution().getResX() < pRes.getResX()
                        || dim.getResolution().getResY() < pRes.getResY())
                {
                    sImage = ripable.getPrintImage(res, null);
                }
            }
            image = sImage.getPlanarImage();
            dim = sImage.getSize();
        }

        if (image == null)
            return null;

        // The fields are public and may have been set to null from outside.
        if (placement == null)
            placement = new Rectangle();

        if (fit == null)
            fit = ImageFit.LONG;

        PlanarImage pImage = image;
        // Top-left corner of the box in pixels. The fit branches then add offsets that centre the
        // image in the box.
        Point loc = pRes.mm2Pixels(placement.getLocation());

        if (placement.getWidth() < 1 || placement.getHeight() < 1)
        {
            if (dim != null && dim.getResolution() != null && !dim.getResolution().equals(pRes))
            {
                pImage = JAICreator.createScaleOp(image, dim.getResolution(), pRes, null, null);
            }
        }
        else
        {
            Dimension imageDimension;
            // Scale factors are measured against the pixel size the source image reports, when it
            // is above 1 in both axes; otherwise the loaded image's own size is used.
            if (dim != null && dim.getWidthPixels() > 1 && dim.getHeightPixels() > 1)
                imageDimension = new Dimension(dim.getWidthPixels(), dim.getHeightPixels());
            else
                imageDimension = new Dimension(image.getWidth(), image.getHeight());
            Rectangle pPlacement = pRes.mm2Pixels(placement);

            if (fit == ImageFit.LONG)
            {
                float scale;
                // min fits the whole image inside the box: a 600x400 box with a 1200x600 image
                // gives min(0.5, 0.667) = 0.5, so the image becomes 600x300 and moves down 50
                // pixels.
                scale = (float) Math.min(pPlacement.getWidth()/imageDimension.getWidth(), pPlacement.getHeight()/imageDimension.getHeight());
                if (scale != 1 && scale > 0)
                    pImage = JAICreator.createScaleOp(image, scale, scale, null, null);
                loc.x += (int)((pPlacement.getWidth() - pImage.getWidth())/2);
                loc.y += (int)((pPlacement.getHeight() - pImage.getHeight())/2);
            }
            else if (fit == ImageFit.SHORT)
            {
                float scale;
                // max fills the box and lets the excess hang over evenly: the same numbers give
                // 0.667, so the image becomes 800x400 and x moves by -100.
                scale = (float) Math.max(pPlacement.getWidth()/imageDimension.getWidth(), pPlacement.getHeight()/imageDimension.getHeight());
                if (scale != 1 && scale > 0)
                    pImage = JAICreator.createScaleOp(image, scale, scale, null, null);
                loc.x += (int)((pPlacement.getWidth() - pImage.getWidth())/2);
                loc.y += (int)((pPlacement.getHeight() - pImage.getHeight())/2);
            }
            else if (fit == ImageFit.BOTH)
            {
                // Each axis is stretched on its own to fill the box exactly, so no centring offset
                // is needed.
                double scaleX, scaleY;

                scaleX = pPlacement.getWidth() / imageDimension.getWidth();
                scaleY = pPlacement.getHeight() / imageDimension.getHeight();

                if (scaleX < 0 || scaleY < 0)
                    return null;
                else if (scaleX != 1 || scaleY != 1)
                {
                    pImage = JAICreator.createScaleOp(image, (float)scaleX, (float)scaleY, null, null);
                }
            }
            else if (fit == ImageFit.ORIG)
            {
                if (dim != null && dim.getResolution() != null && !dim.getResolution().equals(pRes))
                {
                    pImage = JAICreator.createScaleOp(image, dim.getResolution(), pRes, null, null);
                }

                // The clip is the box placed centrally over the image: a 1000x500 image in a
                // 600x400 box gives clip (200,50,600,400). The crop keeps that part, and the
                // offsets then come out as 0.
                Rectangle clip = new Rectangle(0, 0, pPlacement.width, pPlacement.height);
                clip.x -= (int)((pPlacement.getWidth() - pImage.getWidth())/2);
                clip.y -= (int)((pPlacement.getHeight() - pImage.getHeight())/2);

                Rectangle imageRect;
                imageRect = new Rectangle(0, 0, pImage.getWidth(), pImage.getHeight());
                if (!imageRect.intersects(clip))
                    return null;

                Rectangle crop;
                crop = clip.intersection(imageRect);

                if (crop.getWidth() != pImage.getWidth() || crop.getHeight() != pImage.getHeight())
                {
                    pImage = JAICreator.createCropOp(pImage, crop, null);
                }
                loc.x += (int)((pPlacement.getWidth() - pImage.getWidth())/2);
                loc.y += (int)((pPlacement.getHeight() - pImage.getHeight())/2);
            }
        }


        return new ImageAnnotation(pImage, loc.x, loc.y);
    }





    public IVariableDataFactory.Type getType()
    {
        return IVariableDataFactory.Type.image;
    }



    /**
     * Returns the live rectangle, not a copy, so edits to the returned rectangle change this
     * object.
     */
    public Rectangle getPlacement()
    {
        if (placement == null)
            return new Rectangle();

        return placement;
    }



    public void setPlacement(Rectangle placement)
    {
        // Copies the argument; a null rectangle makes the Rectangle copy constructor throw
        // NullPointerException.
        this.placement = new Rectangle(placement);
    }



    public void setProperties(IVariableDataFactory.IVariableDataProperty properties)
    {
        if (properties == null)
            return;

        // Properties of any other class are ignored without notice. The rectangle is copied, while
        // the enum fit value is shared as it is.
        if (properties instanceof ImageAnnotationProperties)
        {
            ImageAnnotationProperties imageProperties;
            imageProperties = (ImageAnnotationProperties)properties;
            placement = new Rectangle(imageProperties.placement);
            fit = imageProperties.fit;
        }

    }
}
