package onyx.core.sourceimage;

import onyx.core.cutfile.CutFileUtils;
import onyx.cutfile.ICutFile;

/**
 * Expands the cut file of a source image by the specified number of MMs.
 */
public class ExpandCutFileSourceImage extends SourceImageDecorator {
    /**
     * Distance to expand our source cf.
     */
    private final int expansion;

    /**
     * Creates a new instance of <code>ExpandCutFileSourceImage</code>.
     * 
     * @param sourceImage
     *            Base source image
     * @param expansion
     *            Number of MMs to expand the cutfile by
     */
    public ExpandCutFileSourceImage(ISourceImage sourceImage, int expansion) {
        // The expansion is in millimetres. A value of 0 leaves the cut file untouched.
        super(sourceImage);
        this.expansion = expansion;
    }

    @Override
    public ICutFile getCutFile() {
        ICutFile cutFile = super.getCutFile();
        // A missing cut file or zero expansion is passed through unchanged.
        if (cutFile == null || expansion == 0) {
            return cutFile;
        }

        cutFile = CutFileUtils.expandCutFile(cutFile, expansion);

        return cutFile;
    }
}
