package onyx.preflight.job;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComponent;

import onyx.core.printer.PrinterSettings;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipManager;
import onyx.core.process.RipRequest;
import onyx.framework.concurrency.NamedThreadFactory;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.preflight.job.messages.LicenseExpiredMessage;

/**
 * Manager for rip requests for generating background preview images. A call to the
 * update() method will generally be necessary to immediately begin loading a newly
 * created list of Ripables.
 */
public class PreviewRipManager implements IVisualProxyProvider {
	
	/** Maximum pixel size for a preview rip. */
	private static int MAX_SIZE_PIXELS;
	
	/** Minimum pixel size for a preview rip. */
	private static int MIN_SIZE_PIXELS;
	
	/** Stub image size. */
	private static int STUB_SIZE;
	
	private PageManager pageManager;
	
	/** Proxy handler to handle tracking which proxy objects need updating. */
	VisualProxyManager proxyManager;
	
	/** Map to match IRipables with their rip trackers */
	final ConcurrentHashMap<IRipable, PreviewRipTracker> ripTrackerMap =
			new ConcurrentHashMap<IRipable, PreviewRipTracker>();
	
	/** Collection of IRipables currently being previewed. */
	final Vector<IRipable> pendingRipables = new Vector<IRipable>();
	
	/** Executor used to manage the RipFuture retrieval to images. */
	final ExecutorService executor =
			Executors.newFixedThreadPool(2, new NamedThreadFactory("PreviewRipManager Load Thread"));
	
	static {
		// Defaults are 256 and 46000 pixels. Configured values are clamped so min is at least 128,
		// max is at least min, and max never exceeds 46000. For example, min 100 and max 50000
		// give 128 and 46000.
		MAX_SIZE_PIXELS = 46000;
		MIN_SIZE_PIXELS = 256;
		// Min has to be worked out before max, since max is bounded below by it.
		MIN_SIZE_PIXELS = Math.max(
				OnyxAppHelper.getIntProperty(
						"min_preview_pixel_size", MIN_SIZE_PIXELS), 128);
		MAX_SIZE_PIXELS = Math.max(
				OnyxAppHelper.getIntProperty(
						"max_preview_pixel_size", MAX_SIZE_PIXELS), MIN_SIZE_PIXELS);
		MAX_SIZE_PIXELS = Math.min(MAX_SIZE_PIXELS, 46000);
		
		// Stub size is not clamped.
		STUB_SIZE = OnyxAppHelper.getIntProperty("stub_image_size", 256);
	}
	
	private PreviewRipManager() {
		
	}
	
	public PreviewRipManager(PageManager pageManager) {
		this();
		
		this.pageManager = pageManager;
		
		this.proxyManager = new VisualProxyManager();
	}
	
	/**
	 * Updates the managed ripables set. Ripables of the page manager that need a preview
	 * are added to the pending set and their rips are started.
	 */
	public void update() {
		final Collection<IRipable> toRip = new LinkedList<IRipable>();
		final boolean allowReprocessing =
				OnyxAppHelper.getBoolProperty("allow_source_reprocessing", true);
		
		final PrinterSettings printerSettings = pageManager.getPrinterSettings();
		
		// Choosing and starting rips under the lock stops two concurrent updates from both
		// starting a rip for the same ripable.
		synchronized(this) {
			for (IRipable ripable : pageManager.getAllRipables()) {
				//check proper ripTracker status:
				boolean pendingRip = false;
				switch (ripable.getPreviewState()) {
					case UNPROCESSED:
						if (!this.ripTrackerMap.containsKey(ripable)) {
							pendingRip = true;
						}
						break;
					// Invalid results are re-ripped only when reprocessing is allowed and no rip
					// for them is in flight.
					case PROCESSED_INVALID:
						if (allowReprocessing && !this.ripTrackerMap.containsKey(ripable)) {
							pendingRip = true;
						}
						break;
					// A reload cancels any running rip, drops its tracker and resets the state so
					// a fresh rip starts.
					case PROCESSED_RELOAD:
						if (allowReprocessing) {
							PreviewRipTracker ripFuture;
							if ((ripFuture = this.ripTrackerMap.remove(ripable)) != null) {
								ripFuture.ripFuture.cancel(true);
							}
							
							ripable.setPreviewState(ProcessState.UNPROCESSED);
							pendingRip = true;
						}
						break;
					default:
						//NO ACTION
						break;
				}
				
				// Ripables are collected first and started afterwards, so the tracker map is not
				// changed while states are still being checked.
				if (pendingRip) {
					toRip.add(ripable);
				}
			}
			
			for (IRipable ripable : toRip) {
				//add to list
				if (!this.pendingRipables.contains(ripable)) {
					this.pendingRipables.add(ripable);
				}
				
				if (ripable.needsThumbnailRip()) {
					startStubRip(ripable, printerSettings);
				} else {
					startPreviewRip(ripable, printerSettings);
				}
			}
		}
		
		//make sure all proxies get updated
		this.proxyManager.updateProxies();
	}
	
	public boolean isPreviewRipPending() {
		return !this.pendingRipables.isEmpty();
	}
	
	/**
	 * An expired license only publishes a message here; the rip is still submitted.
	 */
	final synchronized void startPreviewRip(IRipable ripable, PrinterSettings printerSettings) {
		// Check for an expired license...
		Integer expiration = OnyxApp.getInstance().getDaysLeftToExpire();
		if (expiration != null && expiration <= 0)
			Messenger.publish(this, new LicenseExpiredMessage());
		
		// The tracker is put in the map after submitting, under this manager's lock, so a rip that
		// finishes very quickly waits for its tracker.
		int[] pages = ripable.getRipPageNums();
		
		RipRequest request = new RipRequest(RipRequest.Type.PREVIEW,
				printerSettings.getPrinter(),
				printerSettings.getMediaGroup(),
				printerSettings.getMedia(),
				printerSettings.getMode(),
				ripable.getInputFile(),
				calculateRipDimension(ripable),
				null,
				OnyxApp.getProperty("cut_path_prefix", "CutContour"),
				pages,
				ripable.usesColorTable(),
				ripable.getCCXData());
		
		// submit the request and add to the tracker map
		this.ripTrackerMap.put(ripable,
				new PreviewRipTracker(this,
						RipManager.getInstance().submitRequest(
								request,
								new PreviewRipListener(this, ripable, printerSettings)),
						ripable,
						pages,
						RipRequest.Type.PREVIEW));
	}
	
	private synchronized void startStubRip(IRipable ripable, PrinterSettings printerSettings) {
		int[] pages = ripable.getRipPageNums();
		
		RipRequest request = new RipRequest(RipRequest.Type.STUB,
				printerSettings.getPrinter(),
				printerSettings.getMediaGroup(),
				printerSettings.getMedia(),
				printerSettings.getMode(),
				ripable.getInputFile(),
				new Dimension(STUB_SIZE, STUB_SIZE),
				null,
				OnyxApp.getProperty("cut_path_prefix", "CutContour"),
				pages,
				ripable.usesColorTable(),
				ripable.getCCXData());
		
		// submit the request and add to the tracker map
		this.ripTrackerMap.put(ripable,
				new PreviewRipTracker(this,
						RipManager.getInstance().submitRequest(
								request,
								new PreviewRipListener(this, ripable, printerSettings)),
						ripable,
						pages,
						RipRequest.Type.STUB));
	}
	
	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		return this.proxyManager.addProxy(new PreviewStatusProxy(this));
	}
	
	/**
	 * Basic function that calculates the desired preview rip size. Defaults to the page
	 * size * the pagemanager zoom, limited to the minimum and maximum pixel sizes.
	 *
	 * @return Dimension (represents desired pixel resolution)
	 */
	private Dimension calculateRipDimension(IRipable ripable) {
		// Zoom is raised to at least 1.0 unless full-resolution preview is switched off.
		ImageDimension ripSize = ripable.getRipSize();
		double zoom = pageManager.getZoom();
		
		if (OnyxAppHelper.getBoolProperty("previewripmanager_fullres_preview_rip", true)) {
			// Never rip below 100% zoom.
			zoom = Math.max(1.0d, zoom);
		}
		
		Resolution res = Resolution.getScreenResolution().getScaledInstance(zoom, zoom);
		
		// Both sides are raised to the minimum first. Rasters are then capped at their source
		// pixel size, which can bring them back below the minimum, and finally every result is
		// capped at the maximum.
		int sizeX = Math.max(MIN_SIZE_PIXELS, res.mm2PixelsX(ripSize.getWidthmm()));
		int sizeY = Math.max(MIN_SIZE_PIXELS, res.mm2PixelsY(ripSize.getHeightmm()));
		
		// Rasters never rip larger than source image pixel res, where vectors can be scaled to
		// any desired resolution.
		if (!ripable.isVector()) {
			sizeX = Math.min(sizeX, ripSize.getWidthPixels());
			sizeY = Math.min(sizeY, ripSize.getHeightPixels());
		}
		
		// Max limit.
		sizeX = Math.min(sizeX, MAX_SIZE_PIXELS);
		sizeY = Math.min(sizeY, MAX_SIZE_PIXELS);
		
		return new Dimension(sizeX, sizeY);
	}
	
}
