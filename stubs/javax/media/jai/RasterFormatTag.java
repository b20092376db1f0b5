// Stand-in for Java Advanced Imaging (javax.media.jai.RasterFormatTag): the data format a RasterAccessor works in.
package javax.media.jai;

import java.awt.image.SampleModel;

public final class RasterFormatTag {

    private final SampleModel sampleModel;

    private final int formatTagID;

    public RasterFormatTag(SampleModel sampleModel, int formatTagID) {
        this.sampleModel = sampleModel;
        this.formatTagID = formatTagID;
    }

    public int getFormatTagID() {
        return formatTagID;
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }
}
