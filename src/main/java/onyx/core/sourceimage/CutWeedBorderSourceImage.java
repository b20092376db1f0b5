package onyx.core.sourceimage;

import onyx.core.cutfile.CutFile;
import onyx.cutfile.ICutFile;
import onyx.framework.utils.ImageDimension;

/**
 * Add a new weed border around the cut file.
 */
public class CutWeedBorderSourceImage extends SourceImageDecorator {
    /**
     * Creates an instance of <code>CutWeedBorderSourceImage</code>.
     * 
     * @param sourceImage
     *            Base source image
     */
    public CutWeedBorderSourceImage(ISourceImage sourceImage) {
        // Wraps the image and adds a weed layer covering its full extent.
        super(sourceImage);
    }

    @Override
    public ICutFile getCutFile() {
        final ICutFile sourceCutFile = super.getCutFile();
        final ImageDimension imageDimension = super.getSize();

        ICutFile cutFile = sourceCutFile == null ? new CutFile() : sourceCutFile;

        // The weed rectangle spans the whole image in millimetres, starting at (0,0).
        cutFile.addWeedLayer(0, 0, imageDimension.getWidthmm(), imageDimension.getHeightmm());

        return cutFile;
    }

}
