package onyx.core.sourceimage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.source.SourceRenderHint;
import onyx.core.template.IImageTemplate;
import onyx.core.template.IImageTemplate.Fit;
import onyx.core.template.IImageTemplate.Rotation;
import onyx.core.template.ITemplateCell;
import onyx.core.template.ITemplateImageProvider;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

public class TemplateUtils
{
    /**
     * Apply a template to a source image
     * @param inputImage the image to put through the template
     * 
     * @param provider the image provider to use to get the cell images
     * 
     * @param template the template to use
     * 
     * @param inputRes the resolution to render the images at
     * 
     * @param preview set if we should render the cell images for preview or for print
     * 
     * @param hints RenderingHints to use during processing
     * 
     * @return a new source image with the template image layed upon it.  
     */
    public static ISourceImage applyTemplate(ISourceImage inputImage,
            ITemplateImageProvider provider,
            IImageTemplate template,
            Resolution inputRes,
            boolean preview,
            RenderingHints hints)
    {
        PlanarImage img = inputImage.getPlanarImage();
        ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");

        Dimension templateSize = template.getSize();
        pb.setParameter("size", inputRes.mm2Pixels(templateSize));

        // Cells of equal size share one rendered image, so each distinct size is rendered only
        // once.
        HashMap<Dimension, ISourceImage> templateImages = createImageMap(template, provider, inputRes, preview);

        List<Annotation> annotationList = new LinkedList<Annotation>();

        for (ITemplateCell cell : template.getCells())
        {
            //get the image
            ISourceImage cellImage = templateImages.get(cell.getPlacement().getSize());

            Rectangle cellRect = inputRes.mm2Pixels(cell.getPlacement());

            //center it
            ImageDimension size = cellImage.getSize();
            // Centres in pixels; the cell image was already cropped to fit the cell in
            // getCellImage.
            int x = (cellRect.width - size.getWidthPixels()) / 2 + cellRect.x;
            int y = (cellRect.height - size.getHeightPixels()) / 2 + cellRect.y;

            annotationList.add(new ImageAnnotation(cellImage.getPlanarImage(), x, y));
        }

        pb.setParameter("annotations", annotationList);

        // Fill with the template background color, converted to the image's color space
        Color jdkColor = template.getBackgroundColor();
        float[] floatColor = new float[]{jdkColor.getRed(), jdkColor.getGreen(), jdkColor.getBlue()};
        float[] hsvColor =
            ((OnxColorSpace)img.getColorModel().getColorSpace()).fromHSV(new RGBColorSpace().toHSV(floatColor));
        Number[] pbColor = new Number[hsvColor.length];
        for (int i=0; i< hsvColor.length; ++i)
            pbColor[i] = hsvColor[i];
        pb.setParameter("fillColor", pbColor);

        // Add a default image layout that matches the source image color model and sample model.
        ImageLayout imageLayout= new ImageLayout();
        imageLayout.setColorModel(img.getColorModel());
        imageLayout.setSampleModel(img.getSampleModel());
        RenderingHints rh= new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);
        // The caller's hints are added to the layout hint; a clash on the layout key replaces the
        // one set above.
        rh.add(hints);

        RenderedOp op = JAI.create("Annotator", pb, rh);

        // The result size is the template size at the input resolution, matching the "size"
        // parameter above.
        return new JAISourceImage(op, new ImageDimension(inputRes, inputRes.mm2Pixels(templateSize)), null);
    }
    
    /**
     * Create a mapping between the cell size and the resolutioned images
     * @param template the template to create the map from
     * @param imageProvider the provider to grab the images from
     * @param inputRes the desired input resolution
     * @param preview set if we should render for preview or for print
     * @return a mapping between the cell size and the image
     */
    public static HashMap<Dimension, ISourceImage> createImageMap(
            IImageTemplate template,
            ITemplateImageProvider imageProvider,
            Resolution inputRes,
            boolean preview) 
    {
        HashMap<Dimension, ISourceImage> map = new HashMap<Dimension, ISourceImage>();
        for (ITemplateCell cell : template.getCells())
        {
            // Dimension keys compare by width and height, so only the first cell of each size
            // decides that size's image.
            if (!map.containsKey(cell.getPlacement().getSize()))
            {
                ISourceImage cellImage = getCellImage(
                        imageProvider,
                        inputRes,
                        template.getRotation(),
                        template.getFit(),
                        cell,
                        preview
                        );
                map.put(cell.getPlacement().getSize(), cellImage);
            }
        }
        
        return map;
    }
    
    /**
     * Create the final cell image
     * @param imageProvider the provider to grab the image from
     * @param inputRes the requested rendering resolution
     * @param rotation the rotation to apply to the image in the cell
     * @param fit the algorithm that dictates if the image expands to fill the cell, shrinks, to the short side, etc...
     * @param cell the cell to place the image in
     * @param preview set if we are rendering for a preview or not.
     * @return the image that will be used as an annotation for the template
     * 
     * TODO: This code uses a very similar algorithm to the function 
     *       TemplateSourceImage.getCellImageAnnotation.  We should merge the two.
     */
    public static ISourceImage getCellImage(ITemplateImageProvider imageProvider,
            Resolution inputRes,
            Rotation rotation,
            Fit fit,
            ITemplateCell cell,
            boolean preview)
    {
        Dimension cellSize = cell.getPlacement().getSize();
        ImageDimension size = imageProvider.getSize();
        // Ratios use the cell size before any rotation; the provider ratio is width over height in
        // millimetres.
        double cellRatio = cellSize.getWidth() / cellSize.getHeight();
        double providerRatio = (double)size.getWidthmm() / (double)size.getHeightmm();
        boolean rotate = false;
        
        /**
         * If the height and width are different and the length/width ratio of the image and the cellRectangle are not both &gt;1 or &lt;&eq;1
         * (portrait or landscape), rotate the image to fit.
         */
        if (rotation == Rotation.ROTATE_AUTO)
        {
            // Exactly equal ratios never rotate.
            if (Double.compare(cellRatio, providerRatio) != 0)
            {
                if ((cellRatio >= 1 && providerRatio >= 1) || (cellRatio <= 1 && providerRatio <= 1))
                {
                    rotate = false;
                }
                else
                {
                    rotate = true;
                }
            }
            else
            {
                rotate = false;
            }
        }
        
        double magX = 1;
        double magY = 1;
        switch (fit)
        {
            case TO_BOTH_SIDES:
                if (rotate)
                {
                    // When rotating, the provider's height lies along the cell's width, so the
                    // sides are swapped in each factor.
                    magX = cellSize.getWidth() / size.getHeightmm();
                    magY = cellSize.getHeight() / size.getWidthmm();
                }
                else
                {
                    magX = cellSize.getWidth() / size.getWidthmm();
                    magY = cellSize.getHeight() / size.getHeightmm();
                }
                break;
            case TO_LONG_SIDE:
                if (rotate)
                {
                    magX = magY = Math.min(cellSize.getWidth() / size.getHeightmm(),
                            cellSize.getHeight() / size.getWidthmm());
                }
                else
                {
                    magX = magY = Math.min(cellSize.getWidth() / size.getWidthmm(),
                            cellSize.getHeight() / size.getHeightmm());
                    
                }
                break;
            case TO_SHORT_SIDE:
                if (rotate)
                {
                    magX = magY = Math.max(cellSize.getWidth() / size.getHeightmm(),
                            cellSize.getHeight() / size.getWidthmm());
                }
                else
                {
                    magX = magY = Math.max(cellSize.getWidth() / size.getWidthmm(),
                            cellSize.getHeight() / size.getHeightmm());
                    
                }
                break;
        }
        
       
        Resolution renderingRes;
        if (rotate)
            renderingRes = inputRes.getScaledInstance(magY, magX);
        else
            renderingRes = inputRes.getScaledInstance(magX, magY);

        ISourceImage returnImage;
        
        if (preview)
        {
            returnImage = imageProvider.createRendering(SourceRenderHint.PREVIEW,
                    renderingRes,
                    null);
        }
        else
        {
            returnImage = imageProvider.createRendering(SourceRenderHint.PRINT,
                    renderingRes,
                    null);

        }

        // Rotation comes after rendering, so the provider always renders in its own orientation.
        if (rotate)
        {
            RotateFlip flip = new RotateFlip();
            flip.rotate();
            returnImage = new RotateFlipSourceImage(returnImage, flip, null);
        }
        
        returnImage = new PixelScaleSourceImage(returnImage, new Magnification(), renderingRes);
        
        
        Rectangle cellRect = cell.getPlacement();
        // The rendered pixels are turned back to millimetres at the input resolution so they can
        // be centred and cropped against the cell rectangle, which is in millimetres.
        int width = inputRes.pixels2mmX( returnImage.getSize().getWidthPixels());
        int height = inputRes.pixels2mmY(returnImage.getSize().getHeightPixels());
        int x = (cellRect.width - width) / 2 + cellRect.x; // center it
        int y = (cellRect.height - height) / 2 + cellRect.y;

        Rectangle imageRect = new Rectangle(x, y, width, height);
        Rectangle croppedRect = imageRect.intersection(cellRect);
        
        // Crop edges are fractions of the image. Example: image height 120, cell height 100
        // centred, gives top about 0.083 and bottom about 0.917.
        double left = (croppedRect.getX() - imageRect.getX()) / imageRect.getWidth();
        double right = (croppedRect.getX() - imageRect.getX() + croppedRect.getWidth()) / imageRect.getWidth();
        double top = (croppedRect.getY() - imageRect.getY()) / imageRect.getHeight();
        double bottom = (croppedRect.getY() - imageRect.getY()
            + croppedRect.getHeight()) / imageRect.getHeight();
        
        CropSourceImage finalImage = new CropSourceImage(returnImage, new DoubleRect(left, top, right, bottom));
        
        // Wrapped in a cache because one image may be placed in many cells of the same size.
        return new CachingSourceImage(finalImage);
    }
}
