/*
 * Supplies one registration mark for cutting. Its cut data is a single mark at the centre of the
 * mark's size, and its preview and print images are the loaded mark image scaled to the width and
 * height held here. Both image methods run the same steps and differ only in which loader image
 * they start from. Each wraps the result in the target bounds when bounds are given.
 */
package onyx.cutters.summa;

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

public class SummaRegistrationMark extends CutterRegistrationMark {

    /**
     * Width and height start at 340, matching the dimension given to the superclass. The setters
     * affect only the scaled images, because getCutData reads getSize() instead of these fields.
     */
    private int width = 340;
    private int height = 340;

    public SummaRegistrationMark() {
        super("resources/summa.tiff", new ImageDimension(new Resolution(2880.0,2880.0), new Dimension(340,340)), false);

    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    @Override
    public CutFile getCutData() {
        CutFile cutFile = new CutFile();

        Dimension size = getSize();
        // The centre is computed in floating point and then truncated. A 340 by 340 size gives
        // (170, 170), and a width of 341 also gives 170.
        cutFile.addRegistrationMark(new CutRegMark((int)(size.width / 2.0), (int)(size.height / 2.0), "Onyx"));

        return cutFile;
    }

    public ISourceImage getPreviewImage(Rectangle targetBounds) {
        ISourceImage sourceImage = imageLoader.getPreviewSourceImage();

        ImageDimension sourceImageSize = sourceImage.getSize();

        // Pixel counts come from the source image's own mm2pixels conversion, so the scale target
        // depends on that image's resolution.
        int pixelsX = sourceImageSize.mm2pixelsX(width);
        int pixelsY = sourceImageSize.mm2pixelsY(height);

        RenderedOp image = JAICreator.createScaleOp(sourceImage.getPlanarImage(), pixelsX, pixelsY, null, null);

        ImageDimension dimension = new ImageDimension(sourceImageSize.getResolution(), new Dimension(pixelsX, pixelsY));
        JAISourceImage jaiSourceImage = new JAISourceImage(image, dimension, sourceImage.getCutFile());

        // With bounds, the scaled image is wrapped in a second JAISourceImage. With null, the
        // scaled image is returned unchanged.
        if (targetBounds != null) {
            return new JAISourceImage(jaiSourceImage, targetBounds);
        }

        return jaiSourceImage;

    }

    @Override
    public ISourceImage getPrintImage(Resolution resolution, Rectangle targetBounds) {
        ISourceImage sourceImage = imageLoader.getPrintSourceImage();

        ImageDimension sourceImageSize = sourceImage.getSize();

        // The resolution argument is not read here. As in the preview path, the pixel sizes come
        // from the print source image.
        int pixelsX = sourceImageSize.mm2pixelsX(width);
        int pixelsY = sourceImageSize.mm2pixelsY(height);

        RenderedOp image = JAICreator.createScaleOp(sourceImage.getPlanarImage(), pixelsX, pixelsY, null, null);

        ImageDimension dimension = new ImageDimension(sourceImageSize.getResolution(), new Dimension(pixelsX, pixelsY));
        JAISourceImage jaiSourceImage = new JAISourceImage(image, dimension, sourceImage.getCutFile());

        if (targetBounds != null) {
            return new JAISourceImage(jaiSourceImage, targetBounds);
        }

        return jaiSourceImage;

    }

}
