/*
 * Supplies an XY registration mark for cutting. Its cut data is one mark, labelled XY, at the
 * centre of the mark's size. Its preview and print images are the loaded mark image scaled to the
 * width and height held here. The two image methods repeat the same steps from different loader
 * images and wrap the result in the target bounds when bounds are given.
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

public class SummaXYMark extends CutterRegistrationMark {

    /**
     * Both fields default to 340, the same size passed to the superclass. They are read only by
     * the image methods, because getCutData uses getSize().
     */
    private int width = 340;
    private int height = 340;

    public SummaXYMark() {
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
        // The halves are truncated to int. A 340 by 340 size puts the mark at (170, 170), and an
        // odd width such as 341 also yields 170.
        cutFile.addRegistrationMark(new CutRegMark((int)(size.width / 2.0), (int)(size.height / 2.0), "XY"));

        return cutFile;
    }

    public ISourceImage getPreviewImage(Rectangle targetBounds) {
        ISourceImage sourceImage = imageLoader.getPreviewSourceImage();

        ImageDimension sourceImageSize = sourceImage.getSize();

        // The conversion uses the source image's size and resolution, so the same width gives
        // different pixel counts for the preview and print sources.
        int pixelsX = sourceImageSize.mm2pixelsX(width);
        int pixelsY = sourceImageSize.mm2pixelsY(height);

        RenderedOp image = JAICreator.createScaleOp(sourceImage.getPlanarImage(), pixelsX, pixelsY, null, null);

        ImageDimension dimension = new ImageDimension(sourceImageSize.getResolution(), new Dimension(pixelsX, pixelsY));
        JAISourceImage jaiSourceImage = new JAISourceImage(image, dimension, sourceImage.getCutFile());

        // A non-null target wraps the scaled image again. A null target returns the scaled image
        // itself.
        if (targetBounds != null) {
            return new JAISourceImage(jaiSourceImage, targetBounds);
        }

        return jaiSourceImage;

    }

    @Override
    public ISourceImage getPrintImage(Resolution resolution, Rectangle targetBounds) {
        ISourceImage sourceImage = imageLoader.getPrintSourceImage();

        ImageDimension sourceImageSize = sourceImage.getSize();

        // The resolution parameter is unused. The pixel sizes follow the print source image,
        // exactly as the preview method does.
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
