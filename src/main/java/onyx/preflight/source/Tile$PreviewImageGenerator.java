/*
 * Builds a tile's stub and preview renderings off the calling thread and stores them on the Tile.
 * The constructor decides which images to build, so later changes to the tile do not alter that
 * choice. run builds the stub first, if one is wanted. It then builds the zoom-scaled preview and
 * a monitor-converted onscreen copy, and queues a CutFileGenerator on the shared pool for that
 * preview. Last, it refreshes the proxy and notifies listeners once, and only when something was
 * built.
 */
package onyx.preflight.source;

import java.awt.Rectangle;

import onyx.core.sourceimage.BorderedSourceImage;
import onyx.core.sourceimage.CachingSourceImage;
import onyx.core.sourceimage.ColorToMonitorSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.MemoryRGBSourceImage;
import onyx.core.sourceimage.RotateFlipSourceImage;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;

class PreviewImageGenerator implements Runnable {
    private final boolean doStub;
    private final boolean doPreview;
    private final boolean clearCache;
    final Tile tile;

    public PreviewImageGenerator(Tile tile, boolean clearCache) {
        this.tile = tile;
        // A stub is built only when the tile lacks one and the page image offers one. The
        // "enable_stub_previews" property can turn stubs off; it defaults to true.
        doStub = tile.stub == null && tile.sourcePageImage.hasStubImage() && Boolean.parseBoolean(OnyxApp.getProperty("enable_stub_previews", Boolean.toString(true)));
        doPreview = tile.preview == null && tile.sourcePageImage.hasPreviewImage();
        this.clearCache = clearCache;
    }

    public void run() {
        boolean change = false;
        if (doStub) {
        	ISourceImage stubsi = getStubRendering();
            tile.setStub(stubsi);
            change = true;
        }
        
        if (doPreview) {
            // turn the rendering into a source image
            ISourceImage sourceImage = getRendering(Resolution.getScreenResolution().getScaledInstance(tile.pageManager.getZoom(), tile.pageManager.getZoom()));
            ISourceImage onscreen = getOnscreen(sourceImage);
            tile.setPreview(sourceImage);
            tile.setOnscreen(onscreen, clearCache);
            change = true;

            // Cut paths are derived later, on the pool, from this same preview image, so the
            // preview must be stored before the generator is queued.
            Tile.previewPool.submitRunnable(tile, new Tile.CutFileGenerator(tile, sourceImage), true);
        }
        
        if (change) {
            tile.updateProxy(tile);
            // imageChanged is true only when a preview was built; a run that built only a stub
            // reports false.
            tile.notifyListeners(doPreview);
        }
    }

    private ISourceImage getStubRendering() {
        if (tile.sourcePageImage == null) {
            return null;
        }
        Rectangle bounds = new Rectangle(tile.offset, tile.size);
        ISourceImage psi;
        psi = tile.sourcePageImage.getStubImage(null, bounds);
        if (psi == null) {
            return null;
        }
        
        // Rotation and flip are applied before the border, so the border and marks surround the
        // already rotated image.
        psi = new RotateFlipSourceImage(psi, tile.rotateAndFlip, Tile.yesCacheHint);
        ISourceImage aisi = new BorderedSourceImage(psi, tile.getSource().getSourceBorder());
        aisi = tile.applyMarks(aisi, true);
        IColorToMonitorConvert ctm = tile.pageManager.getMonitorConvert();
        aisi = new ColorToMonitorSourceImage(aisi, ctm, Tile.hints);
        // Keep the rendering in memory
        aisi = new MemoryRGBSourceImage(aisi, false, Tile.hints);
        // Cache
        return new CachingSourceImage(aisi);
    }

    private ISourceImage getRendering(Resolution printRes) {
        // Always true, so applyMarks sizes mark padding at the screen resolution scaled by page
        // zoom rather than at the image resolution.
        final boolean preview = true; 
        if (tile.sourcePageImage == null) {
            return null;
        }
        Rectangle bounds = new Rectangle(tile.offset, tile.size);
        ISourceImage psi;
        psi = tile.sourcePageImage.getPreviewImage(printRes, bounds);
        if (psi == null) {
            return null;
        }
        psi = new RotateFlipSourceImage(psi, tile.rotateAndFlip, Tile.yesCacheHint);
        //TODO: cache?
        ISourceImage aisi = new BorderedSourceImage(psi, tile.getSource().getSourceBorder(), Tile.hints);
        aisi = tile.applyMarks(aisi, preview);
        return new CachingSourceImage(aisi, Tile.hints);
    }

    private ISourceImage getOnscreen(ISourceImage source) {
        IColorToMonitorConvert ctm = tile.pageManager.getMonitorConvert();
        ISourceImage sourceNoBorder = source;
        // The onscreen image differs from the preview only by monitor color conversion; the
        // preview itself keeps its unconverted colors.
        ISourceImage monitorSourceImage = new ColorToMonitorSourceImage(sourceNoBorder, ctm);
        // Need to cache this
        return new CachingSourceImage(monitorSourceImage);
    }
}
