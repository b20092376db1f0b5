package onyx.core.printer;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.util.concurrent.Callable;

import javax.media.jai.PlanarImage;

/**
 * Produces the print data of one strip of an image: the interleaved bytes of its scanlines.
 */
class RasterDataProducer implements Callable<RasterData>
{
    private final PlanarImage image;
    private final Rectangle region;

    /**
     * @param image the image to print
     * @param region the strip of the image, in image coordinates
     */
    RasterDataProducer(PlanarImage image, Rectangle region)
    {
        this.image = image;
        this.region = region;
    }

    public RasterData call()
    {
        Raster raster = image.getData(region);
        assert (raster.getTransferType() == DataBuffer.TYPE_BYTE);

        // The data is copied out of the raster so exactly the strip's lines are sent, in order.
        byte[] data = new byte[region.width * region.height * raster.getNumBands()];
        raster.getDataElements(region.x, region.y, region.width, region.height, data);
        return new RasterData(data, raster.getHeight());
    }
}
