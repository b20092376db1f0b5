/*
 * Gives source tools the page manager's printer settings and its monitor soft-proof conversion.
 * Every call reads the current fields of the shared page manager, so changes there show up on the
 * next call.
 */
package onyx.preflight.job;

import java.awt.image.RenderedImage;

import onyx.core.printer.PrinterSettings;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.sourceimage.ColorToMonitorSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.JAICreator;

class SourceToolUtilities implements ISourceToolUtilities {

    final PageManager pageManager;

    SourceToolUtilities(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public PrinterSettings getPrinterSettings() {
        return pageManager.printerSettings;
    }

    public ISourceImage applySoftProof(ISourceImage src) {
        // Without a monitor conversion the same image is returned unwrapped.
        if (pageManager.monitorConvert != null) {
            return new ColorToMonitorSourceImage(src, pageManager.monitorConvert);
        } else {
            return src;
        }
    }

    public RenderedImage applySoftProof(RenderedImage src) {
        // Read on every call; only the text true, in any case, enables masking, and any other
        // value or the default leaves it off.
        boolean maskWhiteSpace = Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));
        // Unlike the ISourceImage overload, the conversion is passed even when it is null.
        RenderedImage dstImage = JAICreator.applySoftProof(
                src,
                pageManager.monitorConvert,
                maskWhiteSpace,
                CacheManager.getCacheHint("DEFAULT_CACHE"));
        return dstImage;
    }

    public IColorToMonitorConvert getColorToMonitorConvert() {
        return pageManager.monitorConvert;
    }
}
