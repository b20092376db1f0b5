/*
 * Represents one rectangular region of a source page image, placed on a page, with its marks,
 * label, border padding and rotate/flip setting. Tile computes the padded size from those parts
 * and builds preview, stub and print renderings by wrapping source images in rotate, border,
 * annotation, color and caching layers. Preview and stub images are produced asynchronously on a
 * static shared pool by PreviewImageGenerator, followed by CutFileGenerator. Each of these writes
 * its results back through the package-private setters. Mutable fields are guarded by the single
 * lock object, and listeners and the Swing proxy are told of each change. The constructor
 * registers with the page image and the messenger; cleanup removes both registrations.
 */
package onyx.preflight.source;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import onyx.core.cutfile.CutFile;
import onyx.core.labels.ITextSourceLabel;
import onyx.core.marks.CustomCropMarkFactory;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.marks.OverlapMarkInfo;
import onyx.core.marks.TileDottedOverlapMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.page.PreviewMode;
import onyx.core.placement.PlacementLocation;
import onyx.core.process.IRipable;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.source.SourcePageImageChangeListener;
import onyx.core.source.SourceTileChangeListener;
import onyx.core.sourceimage.BorderedSourceImage;
import onyx.core.sourceimage.CachingSourceImage;
import onyx.core.sourceimage.ColorToMonitorSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.RotateFlipSourceImage;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutShape;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.concurrency.SharedThreadPoolExecutor;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.WeakReferenceTileCache;
import onyx.framework.undomanager.ICommand;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;
import onyx.preflight.job.PageManager;

@LanguageResourceKey(value = "preflight/source")
public class Tile implements ISourceTile, SourcePageImageChangeListener, ISubscriber {
    /**
     * Format string for getDescription, filled with the input file name and the toString text.
     */
    private static final String TILE_DESCRIPTION_FMT = ResourceProvider.Factory.getInstance().getString(Tile.class, "tile_description_fmt");

    /**
     * Cache hint for the "Tile" cache created in the static block; it is used for the rotate/flip
     * layer of each rendering.
     */
    static final RenderingHints yesCacheHint;
    /**
     * Transient, so it can be null after deserialization; addSourceTileChangeListener and
     * removeSourceTileChangeListener recreate it lazily.
     */
    private transient LinkedList<SourceTileChangeListener> listeners = new LinkedList<SourceTileChangeListener>();
    /**
     * Single monitor for every synchronized accessor, the setters used by the generators, and the
     * flip commands.
     */
    final TileChangeLock lock = new TileChangeLock();
    /**
     * Handed to the TileCanvas proxy; setOnscreen clears it when asked to, so stale screen tiles
     * are dropped.
     */
    private final transient WeakReferenceTileCache tileCache = new WeakReferenceTileCache(320);
    transient PageManager pageManager;
    final ISourcePageImage sourcePageImage;
    /**
     * offset and size form the bounds rectangle requested from sourcePageImage; size excludes
     * padding, while paddedSize includes it.
     */
    final Point offset;
    final Dimension size;
    /**
     * Column and row shown by toString; it may be null.
     */
    private final Point tileIndex;

    private PlacementLocation location;
    private int copy;
    private boolean selected;
    private boolean moveable;
    private OverlapMarkInfo overlapMarkInfo;
    private ArrayList<ISourceMarkFactory> marks;
    private ITextSourceLabel label;
    private Padding padding;  // total padding: label padding + marks padding + border padding
    private boolean doBorderOverMarks;
    /**
     * size plus the horizontal and vertical padding, recomputed by updatePadding and returned by
     * getSize and getArea.
     */
    private Dimension paddedSize;

    /**
     * Mutated in place by the flip commands under lock; readResolve and setRotateFlip replace a
     * null value with a default RotateFlip.
     */
    RotateFlip rotateAndFlip = new RotateFlip();

    /**
     * preview, onscreen and stub are volatile so generatePreviewImages, getPixel and getNumSamples
     * can read them without taking the lock.
     */
    transient volatile ISourceImage preview;
    private transient volatile ISourceImage onscreen;
    transient volatile ISourceImage stub;
    /**
     * Filled by CutFileGenerator after each preview build, and reset to null when the zoom or the
     * page image changes.
     */
    private volatile Collection<ICutShape> cutPaths;
    private volatile boolean hasWeedBorder;
    private transient TileCanvas proxy;
    /**
     * Read from "allow_source_tile_overlap", which defaults to false, at construction and again on
     * each admin-settings message.
     */
    private boolean ableToOverlap = false;
    private boolean scalable = true;

    // Hint for the default cache
    public static RenderingHints hints;
    static {
        // Creates the cache behind yesCacheHint with a size argument of 128*1024*1024, i.e.
        // 134217728.
        CacheManager.createCache("Tile", 128*1024*1024);
        yesCacheHint = CacheManager.getCacheHint("Tile");
        hints = CacheManager.getCacheHint("DEFAULT_CACHE");
    }

    /**
     * The order matters: marks and label must be set before updatePadding reads them. The
     * pageManager listener is added before generatePreviewImages, so it receives the notification
     * from the first background build.
     */
    public Tile(PageManager pm, ISourcePageImage spi, Point p, Dimension d, Point index, Collection<ISourceMarkFactory> markList, ITextSourceLabel label,
                RotateFlip rotateflip) {
        pageManager = pm;
        sourcePageImage = spi;
        offset = p;
        size = d;
        paddedSize = new Dimension(size);
        rotateAndFlip = rotateflip;
        tileIndex = index;
        location = new PlacementLocation(-1, 0, 0);
        copy = 1;
        selected = false;
        moveable = true;
        // The overlap size starts from the source page's tiling overlap size and can be changed
        // later through setOverlapSize.
        overlapMarkInfo = new OverlapMarkInfo(spi.getSourcePage().getTilingOverlapSize());
        marks = new ArrayList<ISourceMarkFactory>();
        this.label = label;
        // make a copy of the marks
        if (markList != null) {
            marks.addAll(markList);
        }
        ableToOverlap = Boolean.parseBoolean(OnyxApp.getProperty("allow_source_tile_overlap", "false"));

        updatePadding();
        
        spi.addSourcePageImageChangeListener(this);
        addSourceTileChangeListener(pageManager);

        // false: there is no tile cache to clear on the first build.
        generatePreviewImages(false);
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

    /**
     * Serialization hook: a deserialized tile whose rotate/flip setting is null gets the default
     * one.
     */
    private Object readResolve() {
        if (rotateAndFlip == null) {
            rotateAndFlip = new RotateFlip();
        }
        return this;
    }

    public WeakReferenceTileCache getTileCache() {
        synchronized (lock) {
            return tileCache;
        }
    }

    /**
     * Adding a listener that is already registered has no effect.
     */
    public void addSourceTileChangeListener(SourceTileChangeListener listener) {
        if (listeners == null) {
            listeners = new LinkedList<SourceTileChangeListener>();
        }
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    
    public void removeSourceTileChangeListener(SourceTileChangeListener listener) {
        if (listeners == null) {
            listeners = new LinkedList<SourceTileChangeListener>();
        }
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * The flip runs as an undoable command; undoing it flips again, which relies on a second flip
     * restoring the first.
     */
    public void flipTileHorizontal() {
        UndoManager.getInstance().addCommand(this, new FlipHorizontalCommand(this));
    }

    public void flipTileVertical() {
        UndoManager.getInstance().addCommand(this, new FlipVerticalCommand(this));
    }

    public int getCopy() {
        synchronized (lock) {
            return copy;
        }
    }

    public void setCopy(int c) {
        synchronized (lock) {
            copy = c;
        }
    }

    public Point getIndex() {
        return new Point(tileIndex);
    }
    
    /**
     * Shifts the region offset by the left and top padding. For example, offset (100,50) with left
     * pad 10 and top pad 5 gives (110,55).
     */
    public Point getOffset() {
        Point o = new Point(offset);
        o.x += padding.getLeftPad();
        o.y += padding.getTopPad();
        return o;
    }

    public ISource getSource() {
        return getSourcePage().getSource();
    }
    
    public ISourcePage getSourcePage() {
        return sourcePageImage.getSourcePage();
    }
    
    /**
     * The stub and the tile cache are kept; the onscreen image, preview and cut paths are dropped,
     * and the weed-border flag is preserved. Regeneration then builds only the preview, because
     * the generator skips the stub while one exists.
     */
    public void zoomChanged() {
        setOnscreen(null, false);
        setPreview(null);
        setCutPaths(null, hasWeedBorder);
        updateProxy(this);
        notifyListeners(false);
        generatePreviewImages(false);
    }
    
    /**
     * Unlike a zoom change, this also drops the stub, clears the tile cache and re-reads the
     * weed-border flag from the source, then rebuilds with clearTileCache true.
     */
    public void sourcePageImageChanged(ISourcePageImage spi) {
        assert spi.equals(sourcePageImage);
        setStub(null);
        setOnscreen(null, true);
        setPreview(null);
        setCutPaths(null, getSource().hasCutImageBorder());
        updateProxy(this);
        notifyListeners(false);
        generatePreviewImages(true);
    }

    public double getCurrentZoom() {
        return pageManager.getZoom();
    }
    
    /**
     * With a tile at index (1,2) on page 3, the second argument is "Pg 3:1,2".
     */
    public String getDescription() {
        StringBuffer buf = new StringBuffer();
        Formatter f = new Formatter(buf);
        f.format(TILE_DESCRIPTION_FMT, 
                getSource().getInputFile().getName(),
                toString());

        f.close();
        return buf.toString();
    }

    public PreviewMode getPreviewMode() {
        return pageManager.getPreviewMode();
    }
    
    public void setPageManager(PageManager pm) {
        pageManager = pm;
    }
    
    /**
     * The proxy is created once, under lock, and then refreshed on the Swing event thread. From
     * another thread this call blocks until the update finishes, and any exception from that wait
     * is ignored.
     */
    public JComponent createProxy(final UIProperty property, final UIType type) {
        final TileCanvas proxy;

        synchronized (lock) {
            // Create it if it's not created yet
            if (this.proxy == null) {
                this.proxy = new TileCanvas(this, tileCache);
            }
            proxy = this.proxy;
        }

        // invokeAndWait throws when called on the event thread, so that case updates directly.
        if (SwingUtilities.isEventDispatchThread()) {
            proxy.updateProxy(this);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        proxy.updateProxy(this);
                    }
                });
            } catch (Exception e) {}
        }
        return proxy.getComponent();
    }

    public void setMoveable(boolean yes) {
        synchronized (lock) {
            moveable = yes;
        }
    }

    public void setSelected(boolean yes) {
        synchronized (lock) {
            selected = yes;
        }
    }

    public boolean isMoveable() {
        synchronized (lock) {
            return moveable;
        }
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isSelected() {
        synchronized (lock) {
            return selected;
        }
    }

    public PlacementLocation getPlacement() {
        synchronized (lock) {
            return location;
        }
    }

    public void setPlacement(PlacementLocation loc) {
        synchronized (lock) {
            location = loc;
        }
    }


    public Collection<IRipable> getAllRipables() {
        return getSource().getAllRipables();
    }

    /**
     * Returns null until a placement exists; the rectangle uses the padded size, not the image
     * size.
     */
    public Rectangle getArea() {
        synchronized (lock) {
            if (location == null) {
                return null;
            }
            return new Rectangle(location.getX(), location.getY(), paddedSize.width, paddedSize.height);
        }
    }

    public Dimension getSize() {
        synchronized (lock) {
            return new Dimension(paddedSize);
        }
    }

    public Dimension getImgSize() {
        synchronized (lock) {
            return new Dimension(size);
        }
    }
    
    // overlapping information
    public void setTopOverlap(boolean overlap) {
        synchronized (lock) {
            overlapMarkInfo.setOverlapTop(overlap);
        }
    }

    public void setBottomOverlap(boolean overlap) {
        synchronized (lock) {
            overlapMarkInfo.setOverlapBottom(overlap);
        }
    }

    public void setLeftOverlap(boolean overlap) {
        synchronized (lock) {
            overlapMarkInfo.setOverlapLeft(overlap);
        }
    }

    public void setRightOverlap(boolean overlap) {
        synchronized (lock) {
            overlapMarkInfo.setOverlapRight(overlap);
        }
    }

    public void setOverlapSize(double size) {
        synchronized (lock) {
            overlapMarkInfo.setOverlapSize(size);
        }
    }

    public double getOverlapSize() {
        synchronized (lock) {
            return overlapMarkInfo.getOverlapSize();
        }
    }
    
    public OverlapMarkInfo getOverlapMarkInfo() {
        synchronized (lock) {
            return overlapMarkInfo;
        }
    }


    public void refreshRequested() {
        getSource().refreshRequested();
    }

    public boolean isAbleToOverlap() {
        return ableToOverlap;
    }

    /**
     * Returns 0 until the background generator has stored a preview.
     */
    public int getNumSamples() {
        if (preview != null) {
            return preview.getNumSamples();
        }
        return 0;
    }

    /**
     * Replacing a null value goes through setRotateFlip, which also triggers regeneration and
     * notifies listeners.
     */
    public RotateFlip getRotateFlip() {
        synchronized (lock) {
            if (rotateAndFlip == null && listeners != null) {
                setRotateFlip(new RotateFlip());
            }
            return rotateAndFlip;
        }
    }

    /**
     * Runs under lock, so listeners are notified while the lock is held. generatePreviewImages
     * submits work only when the preview or stub is missing.
     */
    public void setRotateFlip(RotateFlip rf) {
        synchronized (lock) {
            if (rf == null) {
                rf = new RotateFlip();
            }
            rotateAndFlip = rf;
            generatePreviewImages(false);
            notifyListeners(true);
        }
    }

    /**
     * x and y are relative to the preview's origin, so they are shifted by its min coordinates
     * before the JAI tile is found. For example, minX = -10 and x = 5 give sx = -5. Returns null
     * when there is no preview or the tile raster is null.
     */
    public int[] getPixel(int x, int y) {
        if (preview != null) {
            PlanarImage pim = preview.getPlanarImage();
            int sx = x+pim.getMinX();
            int sy = y+pim.getMinY();
            int tx = pim.XToTileX(sx);
            int ty = pim.YToTileY(sy);
            int[] pixel = new int[pim.getSampleModel().getNumDataElements()];
            Raster raster = pim.getTile(tx, ty);
            if (raster != null) {
                raster.getPixel(sx, sy, pixel);
                return pixel;
            }
        }
        return null;
    }

    public void cleanup() {
        sourcePageImage.removeSourcePageImageChangeListener(this);
        Messenger.unsubscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

    /**
     * Returns the monitor-converted onscreen image, not the unconverted preview.
     */
    public ISourceImage getPreviewSourceImage() {
        synchronized (lock) {
            return onscreen;
        }
    }

    /**
     * The print rendering is built afresh on each call and is not stored on the tile.
     */
    public ISourceImage getPrintSourceImage(Resolution printRes) {
        if (!sourcePageImage.hasPrintImage()) {
            return null;
        }
        return getRendering(printRes, false);
    }

    public Collection<ICutShape> getCutPaths() {
        synchronized (lock) {
            return cutPaths;
        }
    }

    public boolean hasWeedBorder() {
        synchronized (lock) {
            return hasWeedBorder;
        }
    }

    @Override
    public boolean isScalable() {
        synchronized (lock) {
            return scalable;
        }
    }
    
    @Override
    public void setScalable(boolean b) {
        synchronized (lock) {
            scalable = b;
        }
    }

    public ISourceImage getStubSourceImage() {
        synchronized (lock) {
            return stub;
        }
    }

    /**
     * Within this class it is called only from getPrintSourceImage, with preview false. Monitor
     * color conversion is applied only in the preview case.
     */
    private ISourceImage getRendering(Resolution printRes, boolean preview) {
        
        if (sourcePageImage == null) {
            return null;
        }
        Rectangle bounds = new Rectangle(offset, size);
        ISourceImage si = null;
        if (preview) {
            si = sourcePageImage.getPreviewImage(printRes, bounds);
        } else {
            si = sourcePageImage.getPrintImage(printRes, bounds);
        }
        
        if (si == null) {
            return null;
        }
        si = new RotateFlipSourceImage(si, rotateAndFlip, yesCacheHint);
        //TODO: cache?
        ISourceImage aisi = new BorderedSourceImage(si, getSource().getSourceBorder());
        aisi = applyMarks(aisi, preview);
        if (preview) {
            IColorToMonitorConvert ctm = pageManager.getMonitorConvert();
            aisi = new ColorToMonitorSourceImage(aisi, ctm);
        }
        return new CachingSourceImage(aisi);
    }
    
    /**
     * First sets the image's resolution on the crop-mark factories. It then sizes mark padding at
     * a resolution chosen by mode and removes the part the border already covers. Label padding is
     * added on top. If any annotations result, the image is redrawn by the JAI "Annotator" into a
     * larger canvas with the image at the padding offset, and the cut file is shifted to match.
     * With no annotations, the input is returned unchanged; null input gives null.
     */
    final ISourceImage applyMarks(ISourceImage si, boolean preview) {
        if (si == null) {
            return null;
        }
        ArrayList annotations = new ArrayList();
        // First, get the padding
        // Re-populate the resolution on the crop mark factories
        ImageDimension siDim = si.getSize();
        Resolution res = siDim.getResolution();
        for (ISourceMarkFactory mark : marks) {
            if (mark instanceof CustomCropMarkFactory) {
                ((CustomCropMarkFactory) mark).setPrintResolution(res);
            }
        }
        double pageZoom = getSource().getPlacementTarget().getZoom();
        Resolution fakeRes;
        // Preview padding uses the screen resolution scaled by page zoom; print padding uses the
        // image's own resolution.
        if (preview) {
            Resolution screenResolution = Resolution.getScreenResolution();
            fakeRes = screenResolution.getScaledInstance(pageZoom, pageZoom);
        } else {
            fakeRes = res;
        }
        
        
        // Set other padding for marks annotations
        Padding markPadding; 
        markPadding = ISourceMarkFactory.Factory.getPadding(marks, fakeRes, !preview);
        
        Padding totalPadding;
        /*
         * if we are drawing border, overlap marks
         * goes over border. so no need to pad this
         * up because we will always adjust the tile
         * 
         * Need to remove the portion of padding that is for the marks.
         * eg. if the mark padding is top = 2 bottom = 2 left = 0 and right = 0
         * while the border is top = 4 bottom = 4 left = 4 and right = 4, need to remove 2 from top and bottom while
         * removing 0 from left and right.
         */
        {
            // Stays zero unless the source border is drawn over the marks, in which case the
            // border's padding counts toward the total.
            Padding borderPadding = new Padding(0,0,0,0);
            if (getSource().getSourceBorder().getOverlapMarks()) {
                borderPadding = getSource().getSourceBorder().getPadding();
            }
            totalPadding = getPreLabelPadding(markPadding, borderPadding);
            // The label is sized against the image plus the pre-label padding, in millimetres.
            ImageDimension imgDim = new ImageDimension(res, siDim.getWidthmm()+totalPadding.getXPad(), siDim.getHeightmm()+totalPadding.getYPad());
            Padding labelPadding = new Padding(0,0,0,0);
            if (label != null) {
                labelPadding = labelPadding.maxPadding(label.getPadding(imgDim, this));
                annotations.add(label.getAnnotation(imgDim, this, new Padding(0,0,0,0)));
            }
            // Label padding is stacked outside the mark and border padding.
            totalPadding = labelPadding.addPadding(totalPadding);
            // Now we compute all the annotations, adjusting the image dimension to make space for the border
            ImageDimension annoImgDim = new ImageDimension(res, new Dimension(siDim.getWidthPixels()-res.mm2PixelsX(borderPadding.getXPad()), siDim.getHeightPixels()-res.mm2PixelsY(borderPadding.getYPad())));
            for (ISourceMarkFactory mark : marks) {
                // The factory is shared, so its lengths are changed and read under its own lock.
                synchronized (mark) {
                int dashLength = 0, spaceLength = 0;
                // For print, dotted overlap marks get five times their dash and space lengths for
                // this call only; dash 3 and space 2 become 15 and 10, and the originals are
                // restored afterwards.
                if (!preview) {
                    if (mark instanceof TileDottedOverlapMarkFactory) {
                        dashLength = ((TileDottedOverlapMarkFactory)mark).getDashLength();
                        spaceLength = ((TileDottedOverlapMarkFactory)mark).getSpaceLength();
                        ((TileDottedOverlapMarkFactory)mark).setDashLength(dashLength*5);
                        ((TileDottedOverlapMarkFactory)mark).setSpaceLength(spaceLength*5);
                    }
                }

                // Marks are placed using the total padding plus the border padding.
                annotations.addAll(mark.getAnnotations(annoImgDim, getOverlapMarkInfo(), totalPadding.addPadding(borderPadding), true, pageZoom));
                if (!preview) {
                    if (mark instanceof TileDottedOverlapMarkFactory) {
                        ((TileDottedOverlapMarkFactory)mark).setDashLength(dashLength);
                        ((TileDottedOverlapMarkFactory)mark).setSpaceLength(spaceLength);
                    }
                }
                }
            }
        }
        if (annotations.size() > 0) {
            // Create the annotator based on the padding and size
            ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
            pb.setSource(si.getPlanarImage(), 0);
            pb.setParameter("annotations", annotations);
            // RGB images get a fill colour of 255
            if (si.getPlanarImage().getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB) {
                pb.setParameter("fillcolor", new Number[] { 255 });
            }
            // We put the image itself into the padded area, so the point is same as the padding values
            pb.setParameter("sourcePlacements", new Point[] {new Point(res.mm2PixelsX(totalPadding.getLeftPad()), res.mm2PixelsY(totalPadding.getTopPad()))});
            // The output covers the image plus the padding
            pb.setParameter("size", new Dimension(res.mm2PixelsX(totalPadding.getXPad()+siDim.getWidthmm()), res.mm2PixelsY(totalPadding.getYPad()+siDim.getHeightmm())));
            // Do the annotation
            PlanarImage pi = JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE"));
            
            // The source cut file is offset by the left and top padding so the cut shapes stay
            // aligned with the image inside the padded output.
            CutFile cf = new CutFile();
            cf.append(si.getCutFile(), totalPadding.getLeftPad(), totalPadding.getTopPad());
            // Now we recreate the source image, which will have a new size
            ImageDimension fullSize = new ImageDimension(res, new Dimension(pi.getBounds().width, pi.getBounds().height));
            si = new JAISourceImage(pi, fullSize, cf);
            
        }
        return si;
    }

    /**
     * When the border is drawn over the marks, each side becomes the mark padding minus the border
     * padding, floored at 0. For example, mark top 6 and border top 4 give 2, while mark top 2 and
     * border top 4 give 0. Otherwise the mark padding is returned unchanged.
     */
    private Padding getPreLabelPadding(Padding markPadding, Padding borderPadding) {
        /*
         * Remove the part of the mark padding that the border padding already covers
         */
        Padding preLabelPadding = markPadding;
        if (getSource().getSourceBorder().getOverlapMarks()) {
            int paddingTop    = markPadding.getTopPad();
            int paddingBottom = markPadding.getBottomPad();
            int paddingLeft   = markPadding.getLeftPad();
            int paddingRight  = markPadding.getRightPad();

            int previewPaddingTop    = 0;
            int previewPaddingBottom = 0;
            int previewPaddingLeft   = 0;
            int previewPaddingRight  = 0;

            if (borderPadding.getTopPad() > paddingTop) {
                previewPaddingTop = 0;
            } else {
                previewPaddingTop =  paddingTop - borderPadding.getTopPad();
            }

            if (borderPadding.getBottomPad() > paddingBottom) {
                previewPaddingBottom = 0;
            } else {
                previewPaddingBottom = paddingBottom - borderPadding.getBottomPad();
            }

            if (borderPadding.getLeftPad() > paddingLeft) {
                previewPaddingLeft = 0;
            } else {
                previewPaddingLeft = paddingLeft - borderPadding.getLeftPad();
            }

            if (borderPadding.getRightPad() > paddingRight) {
                previewPaddingRight = 0;
            } else {
                previewPaddingRight = paddingRight - borderPadding.getRightPad();
            }

            preLabelPadding = new Padding(previewPaddingTop, previewPaddingBottom, previewPaddingLeft, previewPaddingRight);
            }
        return preLabelPadding;
    }

    public Padding getPadding() {
        return padding;
    }

    /**
     * One executor shared by every tile, for both preview generation and cut-file generation.
     */
    static final SharedThreadPoolExecutor previewPool;
    static {
        String threadStr = OnyxApp.getProperty("num_shared_threadpool_threads");
        // With the property unset, machines with 2 or more processors get 1.5 times the processor
        // count, truncated: 4 gives 6, and 3 gives 4. A set but unparsable value falls back to 2.
        int numThreads = 2; // If we don't have many processors, have at least 2 threads, or more if we detect more CPU cores.
        if (threadStr == null) {
            int processors = Runtime.getRuntime().availableProcessors();        
            if (processors >= 2) {
                numThreads = (int)(processors * 1.5);
            }
        } else {
            numThreads = DefaultParser.parseIntDefault(threadStr, 2);
        }
        // The core and maximum sizes are equal, so the pool size is fixed.
        previewPool = new SharedThreadPoolExecutor(numThreads, numThreads, 1L, TimeUnit.SECONDS);
    }


    /**
     * Computes padding at the screen resolution scaled by page zoom, using the marks' preview
     * padding. The total is label padding, plus the pre-label padding, plus the border padding.
     * The border padding is always included here, unlike in applyMarks. For example, size 200×100
     * with an X pad of 10 and a Y pad of 6 gives a padded size of 210×106.
     */
    public void updatePadding() {
        double pageZoom = getSource().getPlacementTarget().getZoom();
        Resolution res = Resolution.getScreenResolution().getScaledInstance(pageZoom, pageZoom);
        ImageDimension siDim = new ImageDimension(res, size.width, size.height);
        doBorderOverMarks = getSource().getSourceBorder().getOverlapMarks();
        // Set other padding for marks annotations
        Padding markPadding = ISourceMarkFactory.Factory.getPadding(marks, res, false);

        Padding totalPadding = new Padding(0,0,0,0);

        Padding borderPadding = getSource().getSourceBorder().getPadding();

        totalPadding = getPreLabelPadding(markPadding, borderPadding);
        // The label is sized against the image plus the pre-label and border padding in both axes.
        ImageDimension imgDim = new ImageDimension(res, siDim.getWidthmm() + totalPadding.getXPad() + borderPadding.getXPad(), siDim.getHeightmm()+totalPadding.getYPad() + borderPadding.getYPad());
        Padding labelPadding = new Padding(0,0,0,0);
        if (label != null) {
            labelPadding = label.getPadding(imgDim, this);
        }
        totalPadding = labelPadding.addPadding(totalPadding).addPadding(borderPadding);

        padding = totalPadding;
        paddedSize = new Dimension(size);
        if (padding.getXPad() > 0 || padding.getYPad() > 0) {
            paddedSize.width += padding.getXPad();
            paddedSize.height += padding.getYPad();
        }        
    }

    final void setPreview(ISourceImage preview) {
        synchronized (lock) {
            this.preview = preview;
        }
    }

    /**
     * Passing true also empties the tile cache, so the proxy cannot show tiles from the replaced
     * image.
     */
    final void setOnscreen(ISourceImage onscreen, boolean clearTileCache) {
        synchronized (lock) {
            this.onscreen = onscreen;
            // Need to uncache all tiles
            if (clearTileCache) {
                tileCache.clear();
            }
        }
    }

    final void setStub(ISourceImage stubsi) {
        synchronized (lock) {
            stub = stubsi;
        }
    }

    final void setCutPaths(Collection<ICutShape> cutPaths, boolean hasWeedBorder) {
        synchronized (lock) {
            this.cutPaths = cutPaths;
            this.hasWeedBorder = hasWeedBorder;
        }
    }
    
    /**
     * Submits a generator when either image is missing; the generator itself decides which of the
     * two to build.
     */
    private void generatePreviewImages(boolean clearTileCache) {
        if (preview == null || stub == null) {
            previewPool.submitRunnable(this, new PreviewImageGenerator(this, clearTileCache), true);
        }
    }

    public String toString() {
        if (tileIndex == null) {
            return "Pg " + sourcePageImage.getSourcePage().getPageNumber() + ":null,null";
        }
        return "Pg " + sourcePageImage.getSourcePage().getPageNumber() + ":" + tileIndex.x + "," + tileIndex.y;
    }


    /**
     * Does nothing until createProxy has made a proxy; otherwise the update is posted to the event
     * thread without waiting.
     */
    final void updateProxy(final Object changedObject) {
        final TileCanvas proxy;

        synchronized (lock) {
            proxy = this.proxy;
        }

        if (proxy != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    proxy.updateProxy(changedObject);
                }
            });
        }
    }

    /**
     * Listeners are copied under lock and called outside it, so a listener can add or remove
     * listeners without disturbing the loop.
     */
    final void notifyListeners(boolean imageChanged) {
        SourceTileChangeListener[] listenersCopy;

        synchronized (lock) {
            listenersCopy = listeners.toArray(new SourceTileChangeListener[0]);
        }

        for (SourceTileChangeListener listener : listenersCopy) {
            listener.sourceTileChanged(this, imageChanged);
        }
    }

    /**
     * Only the overlap permission is re-read here; the proxy and listeners are told, with
     * imageChanged false.
     */
    public void receiveMessage(Object origin, Message msg) {
        if (msg.type.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED)) {
            ableToOverlap = Boolean.parseBoolean(OnyxApp.getProperty("allow_source_tile_overlap", "false"));
            updateProxy(this);
            notifyListeners(false);
        }
    }

    /**
     * Empty type used only as a monitor object.
     */
    static class TileChangeLock {
    }

    static class FlipHorizontalCommand implements ICommand {
        final Tile tile;

        FlipHorizontalCommand(Tile t) {
            tile = t;
        }

        /**
         * The flip happens under the tile lock; the page-wide refresh happens after the lock is
         * released.
         */
        public void execute() {
            synchronized(tile.lock) {
                tile.rotateAndFlip.flipHorizontal();
            }
            tile.sourcePageImage.getSourcePage().refreshRenderings();    
        }

        public void unexecute() {
            execute();
        }

        public String getCommandName() {
            return ResourceProvider.Factory.getInstance().getString(ISourceTile.class, "flip_horizontal");
        }
    }

    static class FlipVerticalCommand implements ICommand {
        final Tile tile;

        FlipVerticalCommand(Tile t) {
            tile = t;
        }

        public void execute() {
            synchronized(tile.lock) {
                tile.rotateAndFlip.flipVertical();
            }
            tile.sourcePageImage.getSourcePage().refreshRenderings();
        }

        public void unexecute() {
            execute();
        }

        public String getCommandName() {
            return ResourceProvider.Factory.getInstance().getString(ISourceTile.class, "flip_vertical");
        }
    }

    /**
     * Takes the cut file of a finished preview and transforms its shapes at the preview's
     * resolution, leaving out the weed border. It stores the shapes together with the weed-border
     * flag, then refreshes the proxy and notifies listeners with imageChanged false.
     */
    static class CutFileGenerator implements Runnable {
        final Tile tile;
        ISourceImage previewImage;

        public CutFileGenerator(Tile tile, ISourceImage previewImage) {
            this.tile = tile;
            this.previewImage = previewImage;
        }

        public void run() {
            ICutFile cutFile = previewImage.getCutFile();
            Collection<ICutShape> shapes = cutFile.getTransformedShapesWithoutWeedBorder(previewImage.getResolution());
            boolean hasWeedBorder = cutFile.hasWeedBorder();
        
            tile.setCutPaths(shapes, hasWeedBorder);
            tile.updateProxy(tile);
            tile.notifyListeners(false);
        }
    }
}
