package onyx.core.sourceimage;

import java.awt.RenderingHints;

import javax.media.jai.PlanarImage;

import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.JAICreator;

/**
 * Shows a source image as it will print: its colours are converted through the print profile to
 * the monitor (soft proof).
 */
public class ColorToMonitorSourceImage extends SourceImageDecorator
{
    private final IColorToMonitorConvert convert;
    private PlanarImage cachedImage;

    public ColorToMonitorSourceImage(ISourceImage sourceImage, IColorToMonitorConvert convert)
    {
        this(sourceImage, convert, null);
    }

    public ColorToMonitorSourceImage(ISourceImage sourceImage, IColorToMonitorConvert convert, RenderingHints hints)
    {
        super(sourceImage, hints);
        this.convert = convert;
    }

    @Override
    public synchronized PlanarImage getPlanarImage()
    {
        if (cachedImage == null)
        {
            // Whitespace masking is off unless the property is set, as for the other soft proofs.
            boolean maskWhiteSpace = Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));
            cachedImage = JAICreator.applySoftProof(super.getPlanarImage(), convert, maskWhiteSpace, getRenderingHints());
        }
        return cachedImage;
    }
}
