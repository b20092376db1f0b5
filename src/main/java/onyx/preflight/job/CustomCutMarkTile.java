package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

import onyx.core.cutter.CustomCutMark;
import onyx.core.cutter.CustomCutMarkChangeListener;
import onyx.core.page.IPageTile;
import onyx.core.page.PreviewMode;
import onyx.core.placement.PlacementLocation;
import onyx.core.process.IRipable;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.preflight.source.TileCanvas;

/**
 * Page tile for a custom cut mark; it listens to the mark so its proxy visuals refresh when the
 * mark changes.
 */
public class CustomCutMarkTile implements CustomCutMarkChangeListener, IPageTile, ICutterMarkTile {
    private VisualProxyManager proxyManager = new VisualProxyManager();
    private PageManager pageManager;
    private CustomCutMark mark;
    /**
     * Placement index -1 at the origin until setPlacement is called.
     */
    private PlacementLocation location = new PlacementLocation(-1, new Point(0, 0));
    private boolean isSelectable = false;
    private AtomicBoolean selected = new AtomicBoolean(false);

    /**
     * Shared by every instance and read once, when the class loads.
     */
    private static String description = JobUtil.getString("reg_mark_description");

    private CustomCutMarkTile() {

    }

    /** Constructor.
     *
     * @param owningManager The page manager that controls this tile.
     * @param owningMark The mark this tile represents.
     */
    public CustomCutMarkTile(PageManager owningManager, CustomCutMark owningMark) {
        // The constructor registers this tile as a listener on the mark, so cleanup() must be
        // called when the tile is discarded or the mark keeps a reference to it.
        this();

        pageManager = owningManager;
        mark = owningMark;
        mark.addCustomCutMarkChangeListener(this);
    }

    /** Gets the mark this tile represents.
     *
     * @return The mark this tile represents.
     */
    public CustomCutMark getMark() {
        return mark;
    }

    /** Sets the placement location of this mark.
     *
     * @param placeLoc The placement location of this mark.
     */
    public synchronized void setPlacement(PlacementLocation placeLoc) {
        location = placeLoc;
    }

    /** Gets the current placement location of this mark.
     *
     * @return The current placement location of this mark.
     */
    public PlacementLocation getPlacement() {
        return location;
    }

    /** Gets the size of this mark. */
    public Dimension getSize() {
        // Size comes from the screen-resolution preview image, with width and height in
        // millimetres.
        ImageDimension id = mark.getPreviewImage(Resolution.getScreenResolution(), null).getSize();

        return new Dimension(id.getWidthmm(), id.getHeightmm());
    }

    /** Returns true if this mark can be moved. */
    public boolean isMoveable() {
        // Movability and selectability share one flag, so setMoveable and setSelectable overwrite
        // each other.
        return isSelectable;
    }

    /** Sets the flag which governs if this mark can be moved and selected. */
    public void setMoveable(boolean value) {
        isSelectable = value;
    }

    /** Returns true if this mark is able to overlap existing marks. */
    public boolean isAbleToOverlap() {
        return true;
    }

    /** Gets the PreviewMode this tile is being drawn in. */
    public PreviewMode getPreviewMode() {
        return pageManager.getPreviewMode();
    }

    /** Gets the current zoom level for this mark. */
    public double getCurrentZoom() {
        return pageManager.getZoom();
    }

    /** Sets the current zoom level for this mark. */
    public void setCurrentZoom(double zoom) {
        mark.zoomChanged(zoom);
    }

    /** Returns true if this mark can be selected. */
    public boolean isSelectable() {
        return isSelectable;
    }

    /** Sets the flag which governs if this mark can be selected. */
    public void setSelectable(boolean value) {
        isSelectable = value;
    }

    /** Returns true if this mark is currently selected. */
    public boolean isSelected() {
        // A stored selection is ignored while the tile is not selectable.
        if (isSelectable && selected.get()) {
            return true;
        } else {
            return false;
        }
    }

    /** Sets the current selection state of this mark. */
    public void setSelected(boolean isSelected) {
        // Calls are ignored while the tile is not selectable, so the stored state keeps its old
        // value.
        if (isSelectable()) {
            selected.set(isSelected);

            proxyManager.updateProxies();
        }
    }

    /** Gets the source image at the desired print resolution. */
    public ISourceImage getPrintSourceImage(Resolution printRes) {
        return mark.getPrintImage(printRes, null);
    }

    /** Gets the source image at screen resolution. */
    public ISourceImage getPreviewSourceImage() {
        return mark.getPreviewImage(Resolution.getScreenResolution(), null);
    }

    /** Gets the stub source image at screen resolution. */
    public ISourceImage getStubSourceImage() {
        // Returns the same preview image as getPreviewSourceImage.
        return mark.getPreviewImage(Resolution.getScreenResolution(), null);
    }

    public String getDescription() {
        return description;
    }

    public Collection<IRipable> getAllRipables() {
        // A new empty list on every call; this tile contributes nothing to rip.
        return new LinkedList<IRipable>();
    }

    /** Cleanup method. Stops listening for changes of this mark. */
    public void cleanup() {
        mark.removeCustomCutMarkChangeListener(this);
    }

    /** Gets the area this mark takes up. */
    public Rectangle getArea() {
        // Uses the current placement, so the area is only meaningful after setPlacement.
        return new Rectangle(location.getLocation(), getSize());
    }

    /** Creates the proxy visual for this mark. */
    public JComponent createProxy(UIProperty flag, UIType type) {
        // Only one proxy is kept at a time; any earlier proxy is dropped before the new canvas is
        // added.
        proxyManager.clearProxies();

        return proxyManager.addProxy(new TileCanvas(this));
    }

    public void customCutMarkChanged() {
        // Called by the mark on change; forces every proxy to redraw.
        proxyManager.updateProxies(Boolean.valueOf(true));
    }
}
