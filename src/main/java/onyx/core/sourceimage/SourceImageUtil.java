package onyx.core.sourceimage;

import java.awt.RenderingHints;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * Helpers over source images.
 */
public class SourceImageUtil
{
    /**
     * Scale a source image to a pixel size. The physical size stays the same, so the resolution
     * changes with the scale.
     * 
     * @param image the image to scale
     * @param width the new width in pixels
     * @param height the new height in pixels
     * @param interpolation the interpolation, or null for bilinear
     * @param hints rendering hints, or null
     * @return the scaled image
     */
    public static ISourceImage scale(ISourceImage image, int width, int height, Interpolation interpolation, RenderingHints hints)
    {
        PlanarImage source = image.getPlanarImage();
        Resolution res = image.getResolution().getScaledInstance(
                (double) width / source.getWidth(), (double) height / source.getHeight());
        return scale(image, res, interpolation, hints);
    }

    /**
     * Scale a source image to a resolution. The physical size stays the same.
     * 
     * @param image the image to scale
     * @param resolution the new resolution
     * @param interpolation the interpolation, or null for bilinear
     * @param hints rendering hints, or null
     * @return the scaled image
     */
    public static ISourceImage scale(ISourceImage image, Resolution resolution, Interpolation interpolation, RenderingHints hints)
    {
        if (interpolation == null)
        {
            interpolation = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
        }
        ImageDimension size = image.getSize();
        RenderedOp op = JAICreator.createScaleOp(image.getPlanarImage(), image.getResolution(), resolution, interpolation, hints);
        return new JAISourceImage(op, new ImageDimension(resolution, size.getWidthmm(), size.getHeightmm()), image.getCutFile());
    }
}
