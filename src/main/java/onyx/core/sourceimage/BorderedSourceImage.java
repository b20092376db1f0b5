/*
 * Decorates a source image with padding: the image gets JAI Border padding, the size grows by the
 * padding, and the cut file is shifted by the left and top pads. Padding is given in mm and
 * converted to pixels with the wrapped image's resolution.
 */
package onyx.core.sourceimage;

import java.awt.RenderingHints;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.core.source.SourceBorder;
import onyx.cutfile.ICutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * Adds a border for a source image.
 */
public class BorderedSourceImage extends SourceImageDecorator {

    /**
     * Supplies both the padding in mm and the border extender that decides how the padded area is
     * filled.
     */
    private final SourceBorder sourceBorder;

    public BorderedSourceImage(final ISourceImage source, SourceBorder sourceBorder) {
        this(source, sourceBorder, null);
    }
    
    public BorderedSourceImage(final ISourceImage source, SourceBorder sourceBorder, RenderingHints renderingHints) {
        super(source, renderingHints);
        this.sourceBorder = sourceBorder;
    }

    public PlanarImage getPlanarImage() {
        final ISourceImage sourceImage = super.getSourceImage();
        // With no wrapped image there is nothing to pad, so the result is null.
        if (sourceImage == null) {
            return null;
        }

        final PlanarImage image = sourceImage.getPlanarImage();
        final Resolution imageResolution = sourceImage.getResolution();
        final BorderExtender borderExtender = this.sourceBorder.getBorderExtender(sourceImage.getPlanarImage());
        
        // With no extender the wrapped image is returned unpadded, while getSize and getCutFile
        // still apply the padding.
        if (borderExtender == null) {
            return sourceImage.getPlanarImage();
        }

        ParameterBlockJAI pbj = new ParameterBlockJAI("Border");
        pbj.setSource(image, 0);
        // The X resolution converts the left and right pads and the Y resolution the top and
        // bottom pads, so non-square pixels pad correctly.
        pbj.setParameter("leftPad", imageResolution.mm2PixelsX(this.sourceBorder.getPadding().getLeftPad()));
        pbj.setParameter("rightPad", imageResolution.mm2PixelsX(this.sourceBorder.getPadding().getRightPad()));
        pbj.setParameter("topPad", imageResolution.mm2PixelsY(this.sourceBorder.getPadding().getTopPad()));
        pbj.setParameter("bottomPad", imageResolution.mm2PixelsY(this.sourceBorder.getPadding().getBottomPad()));
        pbj.setParameter("type", borderExtender);

        // JAI's Border operation extends the image to negative coordinates, so the origin is moved
        // back to 0,0.
        return JAICreator.moveOriginTo(JAI.create("Border", pbj, getRenderingHints()), 0, 0, null);
    }

    public ImageDimension getSize() {
        final ImageDimension imageDimension = super.getSize();

        final Resolution resolution = imageDimension.getResolution();
        // The X and Y pads are added to the mm size; the resolution is kept unchanged.
        final int newWidth = imageDimension.getWidthmm() + this.sourceBorder.getPadding().getXPad();
        final int newHeight = imageDimension.getHeightmm() + this.sourceBorder.getPadding().getYPad();

        return new ImageDimension(resolution, newWidth, newHeight);
    }

    public ICutFile getCutFile() {
        final ICutFile sourceCutfile = super.getCutFile();
        if (sourceCutfile == null) {
            return null;
        }

        // The wrapped cut file is appended offset by the left and top pads, so cut lines stay
        // aligned with the shifted image. A null wrapped cut file gives null.
        final CutFile outputCutFile = new CutFile();
        outputCutFile.append(sourceCutfile, this.sourceBorder.getPadding().getLeftPad(),
                this.sourceBorder.getPadding().getTopPad());

        return outputCutFile;
    }
    
}
