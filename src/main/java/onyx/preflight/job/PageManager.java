/*
 * Holds one page layout (nest): printer settings, an optional cutter's constraints, zoom, layout
 * settings, watermark and the tiles placed on the page. Files become sources whose page images
 * PageLayoutManager cuts into tiles. The tiles are registered in the JobList, laid out, and then
 * used to regenerate the cutter mark tiles before every view in the VisualProxyManager is
 * refreshed. The class listens to its sources, source pages, tiles and cutter constraints, and to
 * Messenger messages, and reacts by retiling, relaying out or reripping previews. Most setters end
 * by writing the persisted fields as XML through XStream to nest_settings.xml under storeRoot.
 * newInstance loads or creates an instance and wires its transient helpers, and print/cut jobs run
 * on a single background thread.
 */
package onyx.preflight.job;

import static onyx.framework.security.Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import onyx.core.color.ColorToMonitorConvert;
import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.core.cutfile.CutFile;
import onyx.core.cutter.AddCustomMarkMessage;
import onyx.core.cutter.CustomCutMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.page.CustomMargin;
import onyx.core.page.IPageTile;
import onyx.core.page.PreviewMode;
import onyx.core.page.SelectionEventMessage;
import onyx.core.placement.IPlacementTarget;
import onyx.core.placement.PlacementLocation;
import onyx.core.printer.PrinterSettings;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipPerformance;
import onyx.core.requests.IServiceRequest;
import onyx.core.requests.IServiceRequestModifier;
import onyx.core.requests.RipServiceRequest;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.source.ImageInfo;
import onyx.core.source.PassThroughSourcePageImage;
import onyx.core.source.RefreshRequestedMessage;
import onyx.core.source.RefreshRequestedMessage.RefreshType;
import onyx.core.source.Source;
import onyx.core.source.SourceChangeListener;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceState;
import onyx.core.source.SourceTileChangeListener;
import onyx.core.source.SourceToolManager;
import onyx.core.source.VDSourcePageImage;
import onyx.core.source.Watermark;
import onyx.core.source.messages.CustomCutMarkAddedMessage;
import onyx.core.source.messages.SourcesAddedMessage;
import onyx.core.source.messages.SourcesRemovedMessage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.util.ITool;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutProvider;
import onyx.cutter.CutterConstraints;
import onyx.cutter.CutterConstraintsChangeListener;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterMark;
import onyx.cutter.ICutterType;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.SetImageSizeDialog;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.persistence.DataTree;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.ui.Zoom;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.preflight.job.messages.LicenseExpiredMessage;
import onyx.preflight.job.presets.PresetUI;
import onyx.preflight.nest.LayoutSettings;
import onyx.preflight.nest.NestToolManager;
import onyx.preflight.nest.tools.cutlayers.SourceCutJob;
import onyx.preflight.xstreamconverters.CCXDataConverter;
import onyx.preflight.xstreamconverters.ColorConverter;
import onyx.preflight.xstreamconverters.PrinterSettingsConverter;
import onyx.printer.IMediaGroup;
import onyx.printer.PageSize;
import onyx.printer.PageType;

/**
 * The listener interfaces let this object register itself on every source, source page and cutter
 * constraints object it manages. As an ISubscriber it gets admin-settings messages through the
 * Messenger subscription made in the constructor, and setWatermark also calls receiveMessage
 * directly to force a full refresh.
 */
public class PageManager implements IPlacementTarget,
		SourceChangeListener, SourcePageChangeListener, 
		SourceTileChangeListener, CutterConstraintsChangeListener,
		ISubscriber, IVisualProxyProvider {

	/**
	 * File name of the persisted settings inside storeRoot; newInstance(File) reads it and every
	 * save call in this class writes it.
	 */
	private static final String DATA_OBJECT_NAME = "nest_settings.xml";
	
	
	/**
	 * Fields without the transient modifier form the state that save writes through XStream and
	 * load restores. XStream skips transient fields by default, which is why newInstance rebuilds
	 * the transient helpers after a load.
	 */
	String name;
	PrintName printName;
	PrinterSettings printerSettings;
	/**
	 * Together with cutterDescription this names the selected cutter: getCutter looks up the type
	 * by this model ID and then picks the instance whose description matches.
	 * setDeviceConstraints(ICutter) sets it to null when the cutter is removed.
	 */
	String cutterTypeModelID;
	String cutterDescription;
	/**
	 * Starts as CUT_IMAGE_PREVIEW in the constructor; setPreviewMode replaces it and reruns the
	 * preview rip manager, which reads it.
	 */
	PreviewMode previewMode;
	
	Zoom zoom;
	LayoutSettings layoutSettings;
	Watermark watermark;
		
	private transient JobManager jobManager;
	
	transient IServiceRequestModifier requestModifier;
	
	/**
	 * Null when no cutter is attached; hasCutter, adjustTileArea, getPrintBoundingBox,
	 * startPrintCut and updateCutterMarks all branch on this. setDeviceConstraints moves this
	 * object's change-listener registration from the old constraints to the new ones.
	 */
	CutterConstraints cutterConstraints;
	
	/**
	 * Rectangle on the page where tiles may be placed, after printer margins, cutter margins and
	 * gutters, and custom margins. It is recomputed by adjustTileArea whenever any of these
	 * change, and its top-left corner is where new custom cut marks start and where
	 * updateCutterMarks clamps them.
	 */
	Rectangle tileArea;
	JobList jobList;
	
	/**
	 * Cutter mark tiles are rebuilt by updateCutterMarks on every layout. Custom cut mark tiles
	 * are added by AddCustomMarkMessage, are cleared for cutters that are not flatbed, and are
	 * cleared together with the cutter marks when no constraints exist.
	 */
	private transient LinkedList<ICutterMarkTile> cutterMarkTiles;
	private transient LinkedList<CustomCutMarkTile> customCutMarkTiles;
	/**
	 * Read from the allow_source_tile_overlap property only when the layout feature check passes.
	 * When true, getOrderedTiles sorts source tiles by z-order so that overlapping tiles print in
	 * stacking order.
	 */
	boolean allowTileOverlapping;
	boolean softProofingEnabled;
	private boolean whiteSpaceEnabled;
	/**
	 * Cached level from the performance property; receiveMessage compares a fresh reading against
	 * it to decide whether previews must be reripped.
	 */
	RipPerformance ripPerformance;
	
	private SourceCutJob cutJob;
	
	/**
	 * Printer-to-monitor color conversion built from printer, media group, media and mode;
	 * setDeviceConstraints rebuilds it only when one of those four changes.
	 */
	transient IColorToMonitorConvert monitorConvert;
	
	private transient PreviewRipManager previewRipManager;
	private transient PageLayoutManager pageLayoutManager;
	private transient SourceToolManager sourceToolManager;	
	private transient NestToolManager nestToolManager;
	private transient VisualProxyManager proxyManager;
	
	private transient PagePreviewPanel pagePreviewPanel;
	private transient ToolsUI toolsUI;
	private transient PagePreviewUI pagePreviewUI;
	private transient PresetUI presetUI;
	
	private transient File storeRoot;
	
	/**
	 * A single worker thread, so submitted print/cut tasks run one at a time in submission order.
	 * printCutFuture keeps only the most recently submitted task, and that task is what
	 * cancelPrintCut cancels.
	 */
	private transient ExecutorService printExecutor = Executors.newSingleThreadExecutor();
	private transient Future<?> printCutFuture;
	
	/**
	 * Status shown by the views; setPrintCutStatus replaces it with a fresh instance whenever no
	 * task is recorded in printCutFuture.
	 */
	transient PrintCutStatus printCutStatus;
	
	/**
	 * Keys passed to createProxy to choose which view to build.
	 */
	public static final UIProperty PREVIEW_UI = new UIProperty("Preview UI");
	public static final UIProperty PAGE_PREVIEW = new UIProperty("Page Preview");
	public static final UIProperty TREE_VIEW = new UIProperty("Tree View");
	protected static final UIProperty UI_TOOLS = new UIProperty("TOOLS");
	protected static final UIProperty UI_PRINT_PREVIEW = new UIProperty("PRINT_PREVIEW");
	protected static final UIProperty UI_RIPSTATUS = new UIProperty("RIP_STATUS");
	public static final UIProperty UI_WORK_JOB = new UIProperty("WORK_JOB");
	public static final UIProperty UI_SELECTION_SUMMARY = new UIProperty("SELECTION_SUMMARY");
	public static final UIProperty UI_PRINTER_MANAGER = new UIProperty("PRINTER_MANAGER");
	public static final UIProperty UI_PRESET_TOOL = new UIProperty("PRESET_TOOL");
	public static final String PRINT_PAGE_TEST_TYPE = "onyx.job.core.PrintPageTestType";
	
	//private variables need to be initialized in the constructor, or newInstance methods
	PageManager() {
		// The constructor builds a default instance: empty tile lists, default zoom and printer
		// settings, helper managers bound to this instance, and admin-controlled flags read from
		// properties. Fields are assigned before adjustTileArea because it reads printerSettings,
		// layoutSettings and cutterConstraints; cutterConstraints is still null here, so the tile
		// area comes from page margins and custom margins only.
		proxyManager = new VisualProxyManager();
		cutterConstraints = null;
				
		jobList = new JobList(this);
		
		cutterMarkTiles = new LinkedList<ICutterMarkTile>();
		customCutMarkTiles = new LinkedList<CustomCutMarkTile>();
		
		zoom = new Zoom();		
		previewMode = PreviewMode.CUT_IMAGE_PREVIEW;
		
		printerSettings = new PrinterSettings();
		// Without a printer nothing else can be computed, so the user is shown an error and the
		// whole process exits with status 3.
		if (printerSettings.getPrinter() == null) {
			new MessageDialog(null, JobUtil.getString("no_printers"), null, MessageDialog.ERROR_MESSAGE).showDialog(true);
			System.exit(3);
		}
		
		requestModifier = new RIPRequestModifier();	
		printName = new PrintName(this);
		layoutSettings = new LayoutSettings();
		
		watermark = new Watermark(false, JobUtil.getString("proof"));
		
		previewRipManager = new PreviewRipManager(this);
		pageLayoutManager = new PageLayoutManager(this);	
		sourceToolManager = new SourceToolManager(new SourceToolUtilities(this));
		nestToolManager = new NestToolManager(this);		
		
		printCutStatus = new PrintCutStatus();
		
		// In Java-only mode this branch is skipped and allowTileOverlapping keeps its default of
		// false; overlap also needs the flatbed layout feature.
		if (!OnyxApp.runJavaOnly()) {
			if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LAYOUTFEATURE_FLATBED)) {		
				allowTileOverlapping = Boolean.parseBoolean(OnyxApp.getProperty("allow_source_tile_overlap", "false"));
			} else {
				allowTileOverlapping = false;
			}
		} 
		
		softProofingEnabled = Boolean.parseBoolean(OnyxApp.getProperty("enable_soft_proof", "true"));
		whiteSpaceEnabled = Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "true"));
		
		// The performance property defaults to "2"; Integer.parseInt throws NumberFormatException
		// if the stored value is not a number.
		ripPerformance = RipPerformance.find(Integer.parseInt(OnyxApp.getProperty("performance", "2")));
		adjustTileArea();
		
		// After this subscription, admin settings changes arrive in receiveMessage.
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}
	
	/**
	 * Loads the manager for a job folder. A null storeRoot returns null. If the settings file
	 * exists it is parsed through the InputStream overload; if it is missing, a default manager is
	 * created and saved at once so the next open finds a file. An open that fails with
	 * FileNotFoundException returns null so the caller can tell that the saved record of the
	 * sources and tiles is lost.
	 */
	public static PageManager newInstance(JobManager jobManager, String name, File storeRoot, boolean createCopy) {
		PageManager pageManager = null;
		FileInputStream in = null;		
        if (storeRoot != null) {
        	File dataObjectFile = new File(storeRoot, DATA_OBJECT_NAME);    	
        	if (dataObjectFile.exists()) {
        		try {
        			in = new FileInputStream(dataObjectFile);
        			// The stream overload also rebuilds the transient helpers and the cutter
        			// constraints; the default branch below skips it because the constructor
        			// already made those helpers.
        			pageManager = newInstance(jobManager, name, in, createCopy);
        		} catch (FileNotFoundException e) {
        			//if the file wasn't found, our only record of all the sources and their tiles is gone.
        			//return null so we know we have to fix this
        			return null;
        		} finally {
        			if (in != null) {
        				try {
               				in.close();
            			}catch (IOException e) { /* no recourse... */ }
        			}
        		}
        	} else {                		
        		//no settings file was found, create a new default PageManager and save it
        		pageManager = new PageManager();
        		pageManager.jobManager = jobManager;
        		pageManager.name = name;
        		pageManager.printName = new PrintName(pageManager);
        		// save receives the file explicitly because storeRoot has not been assigned yet at
        		// this point.
        		pageManager.save(dataObjectFile);
        	}
        }
        
        if (pageManager != null) {
        	// storeRoot is transient and not part of the XML, so it is attached after loading;
        	// later saves use it to locate the file.
        	pageManager.storeRoot = storeRoot;
        }
        
        return pageManager;
	}
	
	/**
	 * A null stream, or one that load cannot parse (load returns null on XStreamException), gives
	 * a fresh default manager named by the name parameter. Either way every transient helper is
	 * then recreated for this instance, because helpers bound to the instance must exist before
	 * the layout and tool calls below.
	 */
	public static PageManager newInstance(JobManager jobManager, String name, InputStream in, boolean createCopy) {
		PageManager pageManager = null;

		//if no data is included, we need to create some default pageManager
		if (in != null) {
			//load the pageManager from the input stream	
			pageManager = load(in, createCopy);
		}

		if(pageManager == null) {
			//no PageManager was loaded, make a new default pageManager
			pageManager = new PageManager();
			pageManager.name = name;
			pageManager.printName = new PrintName(pageManager);
		}
		
		pageManager.jobManager = jobManager;
		pageManager.requestModifier = pageManager.new RIPRequestModifier();
		pageManager.previewRipManager = new PreviewRipManager(pageManager);	
		pageManager.pageLayoutManager = new PageLayoutManager(pageManager);
		
		ICutterType cutterType = null;
		// The saved cutter is restored only if CutProvider still knows the model ID and that type
		// has at least one instance. Otherwise the constraints stay null while cutterTypeModelID
		// keeps its saved value.
		if (pageManager.cutterTypeModelID != null && 
			(cutterType = CutProvider.getInstance().getCutterType(pageManager.cutterTypeModelID)) != null &&
			cutterType.getCutterInstances().isEmpty() == false) {
			pageManager.cutterConstraints = cutterType.createCutterConstraints(pageManager.toString());
			// Registering here makes later constraint edits reach cutterConstraintsChanged.
			pageManager.cutterConstraints.addCutterConstraintsChangeListener(pageManager);
		} else {
			pageManager.cutterConstraints = null;
		}
		
		pageManager.monitorConvert = ColorToMonitorConvert.create(
				pageManager.printerSettings.getPrinterName(),
				pageManager.printerSettings.getMediaGroupName(), 
				pageManager.printerSettings.getMediaName(), 
				pageManager.printerSettings.getModeName(), 
				null, false);
	
		pageManager.nestToolManager = new NestToolManager(pageManager);
		
		// Order matters: the tile area depends on the constraints set above, and setInfiniteRoll
		// rewrites the page type from the layout settings before the nest tools read it.
		pageManager.adjustTileArea();
		pageManager.setInfiniteRoll(pageManager.printerSettings.getPageSize());
		pageManager.nestToolManager.updateTools();
		
		/* if we found a cutter, update the constraints with the zoom
		 we loaded. Otherwise it will be loaded if a cutter later loads
		 with a new constraints. */
		if(pageManager.cutterConstraints != null) {
			// New constraints start with their own zoom, so the saved zoom is pushed into them.
			pageManager.cutterConstraints.setZoom(pageManager.zoom.getValue());
		}
		
		//create the page preview UI if there is none yet
		if (pageManager.pagePreviewUI == null) {
			// pagePreviewUI is transient, so after a load it is null and the page preview is
			// created and registered with the proxy manager here.
			pageManager.createProxy(PAGE_PREVIEW, UIType.UI_NORMAL);
		}
		
		// Reapplies the saved auto-arrange flag and strategy to the freshly built layout manager.
		pageManager.pageLayoutManager.setAutoArrange(pageManager.layoutSettings.autoArrange(),
				pageManager.layoutSettings.getStrategy(), true);
		
		return pageManager;
	}

	final String getDialogString(String key) {
		// Looks up the key in the resource strings belonging to ImageFileChooser rather than this
		// class.
		ResourceProvider provider = ResourceProvider.Factory.getInstance();
		return provider.getString(ImageFileChooser.class, key);
	}
	
	/**
	 * Copies references, not values: after the call both managers share the same Zoom,
	 * LayoutSettings, Watermark and PrinterSettings objects, so a later mutation such as
	 * zoom.setValue shows in both. Nothing is saved or refreshed here, and copying onto itself
	 * does nothing.
	 */
	public void copySettingsFromPm(PageManager fromPageManager) {
		if(fromPageManager == this) {
			return;
		}
		
		zoom = fromPageManager.zoom;		
		cutterTypeModelID = fromPageManager.cutterTypeModelID;
		cutterDescription = fromPageManager.cutterDescription;
		previewMode = fromPageManager.previewMode;
		layoutSettings = fromPageManager.layoutSettings;
		watermark = fromPageManager.watermark;
		printerSettings = fromPageManager.printerSettings;
	}
	
	public void showOpenFileDialog() {
		// With use_default_browser set to true, the import goes through Main on the Swing event
		// thread; otherwise the job manager shows its own dialog.
		if (Boolean.parseBoolean(OnyxApp.getProperty("use_default_browser", "false"))) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Main.getInstance().importFile(DataFlavor.javaFileListFlavor);
				}
			});
		} else {
			jobManager.showOpenFileDialog();
		}
	}
			
	/**
	 * Rewires a reopened job. Every source is reset to uninterpreted and unprocessed so that it is
	 * interpreted and ripped again, and this object is registered again as a listener on each
	 * source and page. Pass-through and VD page images also listen to their own page, and each
	 * page image is retiled into the job list before previews are requested.
	 */
	public void openDocument(JobManager jobManager, File file) {
		
		Collection<ISource> sources = this.getAllSources();
		for(ISource source : sources) {
			// getAllSources collects sources through their tiles, so a source without any tile in
			// the job list is not visited.
			source.setSourceState(SourceState.UNINTERPRETED);
			source.setPreviewState(ProcessState.UNPROCESSED);
			source.addSourceChangeListener(this);
			
			for(ISourcePage sourcePage : source.getSourcePageList()) {
				sourcePage.addSourcePageChangeListener(this);
				for (ISourcePageImage spi : sourcePage.getSourcePageImages()) {
					if(spi instanceof PassThroughSourcePageImage) {
						PassThroughSourcePageImage ptSpi = (PassThroughSourcePageImage)spi;
						sourcePage.addSourcePageChangeListener(ptSpi);
					}
					else if(spi instanceof VDSourcePageImage) {
						VDSourcePageImage vdSpi = (VDSourcePageImage) spi;
						sourcePage.addSourcePageChangeListener(vdSpi);
						// VD page images need their image factory listeners rebuilt in addition to
						// the page listener.
						vdSpi.setImageFactoryListeners();
					}
				}
				for(ISourcePageImage spi : sourcePage.getSourcePageImages()) {
					jobList.setTiles(spi, pageLayoutManager.tileSourcePage(spi));
				}
				jobList.sourcePageChanged(sourcePage);
			}
		}
		
		// A single preview update after all pages are retiled, rather than one per page.
		previewRipManager.update();
		Collection<IPageTile> tiles = new ArrayList<IPageTile>();
		for (IPageTile tile : getAllPageTiles()) {
			if (tile.isSelected()) {
				tiles.add(tile);
			}
		}
		
		tiles.isEmpty();
	}
	
	
	/**
	 * Creates a new source from the File specified
	 * 
	 * @param file - The input file to create our source out of
	 * @param promptForSize - If true and a dialog is allowed to be shown
	 * 		we will bring up a SetImageSizeDialog the first time this
	 * 		condition is given
	 */
	public void createNewSource(File file, boolean promptForSize) {
		// createSourcesImpl returns null when nothing was created (a null array, or only .plt
		// files whose conversion finishes later), and in that case no SourcesAddedMessage is
		// published.
		Collection<ISource> sources;
		if((sources = createSourcesImpl(new File[] {file}, promptForSize)) != null) {
			Messenger.publish(this, new SourcesAddedMessage(sources));
			
			/* we use this to process any source changes that may have happened prior to registration */
			for (ISource source : sources) {
				for(ISourcePage sp : source.getSourcePageList()) {
					jobList.sourcePageChanged(sp);
				}
			}
		}
	}

	/**
	 * Shortcut that allows the image size prompt.
	 */
	public void createNewSources(File[] files) {
		createNewSources(files, true);
	}
	
	public void createNewSources(File[] files, boolean promptForSize) {
		Collection<ISource> sources;
		if((sources = createSourcesImpl(files, promptForSize)) != null) {
			Messenger.publish(this, new SourcesAddedMessage(sources));
			
			/* we use this to process any source changes that may have happened prior to registration */
			for (ISource source : sources) {
				for(ISourcePage sp : source.getSourcePageList()) {
					jobList.sourcePageChanged(sp);
				}
			}
		}
	}
	
	/**
	 * An exact equality check skips the work when the zoom is unchanged. Otherwise the new value
	 * reaches the cutter constraints, each source tile, each custom cut mark tile and any
	 * CustomCutMark held by a cutter mark tile; then the views redraw and the settings are saved.
	 */
	public void setZoom(double zoom) {
		// no change
		if (zoom == this.zoom.getValue()) {
			return;
		}

		this.zoom.setValue(zoom);
		
		if (cutterConstraints != null) {
			// The value is read back from the Zoom object rather than taken from the argument, so
			// any adjustment Zoom.setValue makes is what gets propagated.
			cutterConstraints.setZoom(this.zoom.getValue());
		}
		
		// Need to update zoom on CCX marks (if present) and other cutter marks
		Collection<ISourceTile> sourceTiles = jobList.getAllSourceTiles();
		for (ISourceTile sourceTile : sourceTiles) {
			sourceTile.zoomChanged();
		}
		for (CustomCutMarkTile cmt : customCutMarkTiles) {
			cmt.setCurrentZoom(this.zoom.getValue());
		}
		for (ICutterMarkTile cmkt : cutterMarkTiles) {
			ICutterMark cmk = cmkt.getMark();
			if (cmk instanceof CustomCutMark) {
				((CustomCutMark) cmk).zoomChanged(this.zoom.getValue());
			}
		}
		
		proxyManager.updateProxies();
		
		save(new File(storeRoot, DATA_OBJECT_NAME));
	}

	@Override
	public double getZoom() {
		return zoom.getValue();
	}
	
	public double getMinimumZoom() {
		return zoom.getMin();
	}
	
	public double getMaximumZoom() {
		return zoom.getMax();
	}
		
	/**
	 * Unlike setZoom this has no equality check, so setting the same mode still reruns the preview
	 * manager and saves.
	 */
	public void setPreviewMode(PreviewMode mode) {			
		previewMode = mode;
		previewRipManager.update();
		proxyManager.updateProxies();
		save(new File(storeRoot, DATA_OBJECT_NAME));
	}
	
	public PreviewMode getPreviewMode() {
		return previewMode;
	}
	
	public PagePreviewUI getPagePreviewUI() {
		return pagePreviewUI;
	}	
	
	/**
	 * The rest of the method runs only when the new watermark differs by equals from the current
	 * one. The current watermark is dereferenced, so it must not be null. Saving is skipped when
	 * storeRoot is null, and the refresh pushes the watermark to every page of every source and
	 * reprocesses all sources through receiveMessage.
	 */
	public void setWatermark(Watermark watermark) {
		boolean enableRefresh = false;
		if (!this.watermark.equals(watermark))
			enableRefresh = true;
		
		this.watermark = watermark;
		if(storeRoot != null) {
			save(new File(storeRoot, DATA_OBJECT_NAME));
		}
		
		if(enableRefresh){
			Collection<ISourcePage> sourcePages = new ArrayList<ISourcePage>();
			for (ISource source : jobList.getSources()) {		
				sourcePages.addAll(source.getSourcePageList());
			}
			for (ISourcePage sourcePage : sourcePages) {
				sourcePage.setWatermark(watermark);
			}
			// refresh all sources
			receiveMessage(this, new RefreshRequestedMessage(RefreshType.ALL));
		}
	}
	
	public boolean isWatermarkEnabled() {
		return watermark.isEnabled();
	}
	
	public String getWatermarkText() {
		return watermark.getText();
	}
	
	/**
	 * Does nothing if some tile is already selected, so adding files never overrides a user's
	 * selection. pagePreviewPanel must be set when this does select a tile.
	 */
	private void selectFirstTile(Collection<? extends IPageTile> tiles) {
		if (getActiveTiles().isEmpty() && !tiles.isEmpty()) {
		
			selectTile(tiles.iterator().next());
			pagePreviewPanel.repaint();
		}
	}
	
	/**
	 * Returns early when the tile is already the only selected one. getAllPageTiles returns a new
	 * list, so removing the tile from it only keeps that tile out of the deselect pass.
	 */
	public void selectTile(IPageTile tile) {
		if (tile.isSelected() && getActiveTiles().size() == 1) {
			return;
		}
		
		Collection<IPageTile> tiles = getAllPageTiles();
		tiles.remove(tile);

		setTileSelectionsImpl(tiles, false);
		tile.setSelected(true);
		
		updateSelections();
		pagePreviewPanel.repaint();
	}
	
	/**
	 * Everything outside the given set is deselected and the given tiles are selected. Afterward,
	 * the detail views focus on a tile when all selected source tiles belong to one source. For
	 * example, tiles A1 and A2 of source A show A1, while A1 with B1 of source B shows nothing; an
	 * empty selection also shows nothing because showTile stays null.
	 */
	public void selectTiles(Collection<IPageTile> tiles) {
		Collection<IPageTile> unselectedTiles = getAllPageTiles();
		unselectedTiles.removeAll(tiles);
		
		setTileSelectionsImpl(unselectedTiles, false);
		setTileSelectionsImpl(tiles, true);
		
		updateSelections();
		// pagePreviewPanel may not be set yet here; selectTile, selectAllTiles and the toggle
		// methods call it without this check.
		if (pagePreviewPanel != null) {
			pagePreviewPanel.repaint();
		}
		//if selected tiles from same source use scale push buttons, otherwise not
		Collection<ISourceTile> sourceTiles = getActiveSourceTiles();
		if(sourceTiles.size() == 1) {
			showTile(sourceTiles.iterator().next());
		}
		else {
			boolean sameSource = true;
			ISource source = null;
			ISourceTile showTile = null;
			for(ISourceTile tile : sourceTiles) {
				if(showTile == null) {
					source = tile.getSource();
					showTile = tile;
				}
				
				if(source != null && !source.equals(tile.getSource())) {
					sameSource = false;
				}
			}
			
			if(sameSource == true && showTile != null) {
				showTile(showTile);
			}
		}
	}	
		
	public void selectAllTiles() {
		setTileSelectionsImpl(getAllPageTiles(), true);
		
		updateSelections();
		pagePreviewPanel.repaint();
	}
	
	/**
	 * Flips one tile without touching the others, then refreshes the selection state that depends
	 * on it.
	 */
	public void toggleTileSelection(IPageTile tile) {
		tile.setSelected(!tile.isSelected());
		
		updateSelections();
		pagePreviewPanel.repaint();
	}
		
	/**
	 * Flips each tile independently, so a mixed group stays mixed with every state inverted; the
	 * same-source check as in selectTiles then decides which tile the views show.
	 */
	public void toggleTileSelections(Collection<IPageTile> tiles) {
		
		for (IPageTile tile : tiles) {
			tile.setSelected(!tile.isSelected());
		}
		
		updateSelections();
		pagePreviewPanel.repaint();
		//if selected tiles from same source use scale push buttons, otherwise not
		Collection<ISourceTile> sourceTiles = getActiveSourceTiles();
		if(sourceTiles.size() == 1) {
			showTile(sourceTiles.iterator().next());
		}
		else {
			boolean sameSource = true;
			ISource source = null;
			ISourceTile showTile = null;
			for(ISourceTile tile : sourceTiles) {
				if(showTile == null) {
					source = tile.getSource();
					showTile = tile;
				}
				
				if(source != null && !source.equals(tile.getSource())) {
					sameSource = false;
				}
			}
			
			if(sameSource == true && showTile != null) {
				showTile(showTile);
			}
		}
	}
	
	/**
	 * Skips the refresh and repaint when nothing is selected.
	 */
	public void deselectAllTiles() {
		if (!getActiveTiles().isEmpty()) {
			setTileSelectionsImpl(getAllPageTiles(), false);

			updateSelections();
			pagePreviewPanel.repaint();
		}
	}
	
	//set tile moveability
	public void setTilesMoveable(boolean moveable) {
		for(IPageTile tile : getAllPageTiles()) {
			tile.setMoveable(moveable);
		}
	}
	
	/**
	 * Passing a tile lets the proxies update for that tile specifically instead of a general
	 * refresh.
	 */
	private void showTile(IPageTile tile){		
		proxyManager.updateProxies(tile);
	}
	
	/**
	 * Unlike deleteActiveSources there is no confirmation and mark tiles are left alone; an empty
	 * collection does nothing at all.
	 */
	public void deleteSources(Collection<ISource> sources) {
		if (!sources.isEmpty()) {
			deleteSourcesImpl(sources);
			Messenger.publish(this, new SourcesRemovedMessage(sources));

			updateSelections();
			updateLayout();
			proxyManager.updateProxies();
		}
	}
		
	/**
	 * Asks for confirmation unless display_reset_warning is false. The singular wording is used
	 * only for exactly one selected tile with at least one active source. A "don't show again"
	 * tick is stored and announced with AdminDialogUpdateMessage even when the user then declines,
	 * and declining returns before any source is reverted.
	 */
	public void resetActiveSources() {
		Collection<IPageTile> activeTiles = getActiveTiles();
		Collection<ISource> activeSources = getActiveSources();	
		
		if (Boolean.parseBoolean(OnyxApp.getProperty("display_reset_warning", "true"))) {
			String text;
			if (activeTiles.size() == 1 && activeSources.size() > 0) {
				text = JobUtil.getString("confirm_reset_question");
			} else {
				text = JobUtil.getString("confirm_reset_multiple_question");
			}
			ConfirmDialog dialog = new ConfirmDialog(true, JobUtil.getString("confirm_reset_image"), 
					text, true);

			dialog.showDialog(true);
			if (dialog.dontShowSelected()) {
				OnyxApp.setProperty("display_reset_warning", "false");
				Messenger.publish(this, new AdminDialogUpdateMessage());
			}
			if (!dialog.yesPressed()) {
				return;
			}
		}
						
		for (ISource src : activeSources) {
			src.revertToOriginalSettings();
		}
		
		updateLayout();
		proxyManager.updateProxies();
	}
	
	/**
	 * Views are refreshed only when a non-null status changes state. If no print/cut task is
	 * recorded in printCutFuture, for example after cancelPrintCut cleared it, the given status is
	 * discarded and replaced by a fresh one. A null status while a task is recorded is stored as
	 * null.
	 */
	final void setPrintCutStatus(PrintCutStatus status) {
		boolean updateProxies = status != null && status.state != printCutStatus.state;
		
		if (printCutFuture != null) {
			printCutStatus = status;
		} else {
			printCutStatus = new PrintCutStatus();
		}
		
		if (updateProxies) {
			proxyManager.updateProxies();
		}
	}
	
	public PrintCutStatus getPrintCutStatus() {
		return printCutStatus;
	}
		
	/**
	 * Same confirmation scheme as resetActiveSources, keyed on display_remove_warning.
	 * deleteTilesImpl removes only the selected mark tiles; selected source tiles go away through
	 * deleteSourcesImpl, which removes their sources from the job list.
	 */
	public void deleteActiveSources() {
		Collection<IPageTile> activeTiles = getActiveTiles();
		Collection<ISource> activeSources = getActiveSources();
		
		if (Boolean.parseBoolean(OnyxApp.getProperty("display_remove_warning", "true"))) {
			String text;
			if (activeTiles.size() == 1 && activeSources.size() > 0) {
				text = JobUtil.getString("confirm_delete_question");
			} else {
				text = JobUtil.getString("confirm_delete_multiple_question");
			}
			ConfirmDialog dialog = new ConfirmDialog(true, JobUtil.getString("confirm_delete_image"), 
					text, true);

			dialog.showDialog(true);
			if (dialog.dontShowSelected()) {
				OnyxApp.setProperty("display_remove_warning", "false");
				Messenger.publish(this, new AdminDialogUpdateMessage());
			}
			if (!dialog.yesPressed()) {
				return;
			}
		}

		deleteTilesImpl(activeTiles);

		deleteSourcesImpl(activeSources);
		Messenger.publish(this, new SourcesRemovedMessage(activeSources));
		
		updateSelections();
		updateLayout();
		proxyManager.updateProxies();
	}
	
	public void deleteAllSources() {
		Collection<IPageTile> allTiles = getAllPageTiles();
		Collection<ISource> allSources = jobList.getSources();
		// No default value is passed here, so this dialog appears only when
		// display_remove_all_warning reads as "true" ignoring case; the other confirmations
		// default to showing.
		if (Boolean.parseBoolean(OnyxApp.getProperty("display_remove_all_warning"))) {
			ConfirmDialog dialog = new ConfirmDialog(true, JobUtil.getString("confirm_remove_images"), 
					JobUtil.getString("confirm_remove_question"), true);

			dialog.showDialog(true);
			if (dialog.dontShowSelected()) {
				OnyxApp.setProperty("display_remove_all_warning", "false");
				Messenger.publish(this, new AdminDialogUpdateMessage());
			}
			if (!dialog.yesPressed()) {
				return;
			}
		}
		
		deleteTilesImpl(allTiles);
		
		// SourcesRemovedMessage is published only when there were sources; the selection, layout
		// and view refresh below run in any case.
		if (allSources != null && !allSources.isEmpty()) {
			deleteSourcesImpl(allSources);
			Messenger.publish(this, new SourcesRemovedMessage(allSources));
		}
		
		updateSelections();
		updateLayout();
		proxyManager.updateProxies();
	}
	
	/**
	 * Callback once a source's pages are known: the first tile of that source is selected only if
	 * nothing else is selected, and an enabled watermark is applied to the new pages.
	 */
	public void sourcePagesLoaded(ISource source) {
		selectFirstTile(jobList.getSourceTiles(source));
		if (watermark.isEnabled()) {
			for (ISourcePage page : source.getSourcePageList()) {
				page.setWatermark(watermark);
			}
		}
	}
	
	/**
	 * Only iCut cutters derive marks from the tiles' cut paths at their positions (see
	 * updateCutterMarks), so only they need a relayout when a tile moves. The method shares the
	 * instance lock with updateLayout and updateCutterMarks, and Java locks are reentrant, so the
	 * nested calls do not block.
	 */
	private synchronized void updateICutMarks() {
		if (cutterConstraints != null && cutterConstraints.isICut()) {
			updateLayout();
			proxyManager.updateProxies();
		}
	}
	
	public JobList getJobList() {
		return jobList;
	}
	
	public PageLayoutManager getPageLayoutManager() {
		return pageLayoutManager;
	}

	public Collection<ITool> getSourceTools() {
		return sourceToolManager.getSourceTools();
	}
	
	public boolean isAutoArrange() {
		return pageLayoutManager.isAutoArrange();
	}
	
	public int getHorizontalSpaceBetweenTiles() {
		return layoutSettings.getTileSpacingX();
	}
	
	public int getVerticalSpaceBetweenTiles() {
		return layoutSettings.getTileSpacingY();
	}
	
	public boolean getAllowTileOverlap() {
		return allowTileOverlapping;
	}
	
	/**
	 * New constraints are built only when the cutter's description or model ID differs from the
	 * stored ones. They start at the current zoom, and the old constraints are passed as
	 * valueMover for the equality test. A null cutter clears the identity and the constraints.
	 * Every path saves and refreshes the toolbar, even when nothing changed.
	 */
	public void setDeviceConstraints(ICutter cutter) {
		if (cutter != null) {
			if (!Objects.equals(cutterDescription, cutter.getDescription()) || 
					!Objects.equals(cutterTypeModelID, cutter.getCutterType().getModelID())) {
				cutterDescription = cutter.getDescription();
				cutterTypeModelID = cutter.getCutterType().getModelID();
				CutterConstraints cutterConstraints = cutter.getCutterType().createCutterConstraints(this.toString());
				cutterConstraints.setZoom(getZoom());
				setDeviceConstraints(printerSettings, cutterConstraints, this.cutterConstraints);
			}
		} else {
			cutterDescription = "";
			cutterTypeModelID = null;
			setDeviceConstraints(printerSettings, null, null);
		}
		save(new File(storeRoot, DATA_OBJECT_NAME));
		jobManager.updateToolbar();
	}
	
	public void setDeviceConstraints(PrinterSettings printerSettings) {
		// Passing the current constraints both as the new value and as valueMover makes the cutter
		// side compare equal to itself, so only a difference in printer settings leads to an
		// update.
		setDeviceConstraints(printerSettings, cutterConstraints, cutterConstraints);
	}
	
	//Called when a setting in the NestConfigurationPanel's user interface is changed AND when a cutter's settings are changed
	public void setDeviceConstraints(PrinterSettings printerSettings, CutterConstraints newCutterConstraints, CutterConstraints valueMover) {
		
		//check to see if the printer settings are the same as the previous printer settings
		boolean printerSettingsEqual = false;
		boolean cutSettingsEqual = false;
		
		/*model change:  we make sure that either both device settings and cutterConstraints are null, or that
		both are equal to or different than the current equivalents.*/
		if (printerSettings == null && this.printerSettings == null) { //both are null
			printerSettingsEqual = true;
		} else if (printerSettings != null && this.printerSettings != null 
				&& printerSettings.equals(this.printerSettings)) { //both are equal
			printerSettingsEqual = true;
		}
		
		if (valueMover != null) {
			if (newCutterConstraints != null && newCutterConstraints.equals(valueMover)){ //both are equal
				cutSettingsEqual = true;
			}	
		} else if (newCutterConstraints == null && cutterConstraints == null) { //both null
			cutSettingsEqual = true;
		} else if ((newCutterConstraints != null && cutterConstraints != null) 
				&& newCutterConstraints.equals(cutterConstraints)) { //both equal
			cutSettingsEqual = true;
		}
		
		if (printerSettingsEqual && cutSettingsEqual) {
			return;
		}		
			
		// The new page size always gets its roll type from the layout settings. When the old page
		// was a sheet or a roll and the new one is a roll or infinite roll, each source tile is
		// moved to page 0 at its current location; tiles whose page is -2 keep their placement.
		if (printerSettings != null) {
			
			if(this.printerSettings == null
					|| (!this.printerSettings.getPageSize().getType().equals(PageType.SHEET) && !this.printerSettings.getPageSize().getType().equals(PageType.ROLL))) {

				setInfiniteRoll(printerSettings.getPageSize());
			}
			else {
				setInfiniteRoll(printerSettings.getPageSize());
				/* reset tile positions if the new settings have a roll or an infinite roll selected */
				if(printerSettings.getPageSize().getType().equals(PageType.INFINITE_ROLL) 
						|| printerSettings.getPageSize().getType().equals(PageType.ROLL)) {

					for(ISourceTile tile : jobList.getAllSourceTiles()) {
						PlacementLocation place = tile.getPlacement();
						if(place.getPage() != -2) {
							tile.setPlacement(new PlacementLocation(0, place.getLocation()));
						}
					}
				}
			}
			
			// Only a change of printer, media group, media or mode rebuilds the monitor conversion
			// and invalidates every ripable's images. Other differences, such as page size alone,
			// skip this. The comparisons dereference the current settings, so they must not be
			// null here.
			if (!printerSettings.equals(this.printerSettings)) {
				if (!printerSettings.getPrinter().equals(this.printerSettings.getPrinter()) ||
						!printerSettings.getMediaGroup().equals(this.printerSettings.getMediaGroup()) ||
						!printerSettings.getMedia().equals(this.printerSettings.getMedia()) ||
						!printerSettings.getMode().equals(this.printerSettings.getMode())) {
					// color to monitor is only dependent on printer, media and mode
					monitorConvert = ColorToMonitorConvert.create(
							printerSettings.getPrinterName(), printerSettings.getMediaGroupName(), 
							printerSettings.getMediaName(), printerSettings.getModeName(), null, false);
					for (IRipable ripable : getAllRipables()) {
						ripable.invalidateImages(true, true);
					}
				}
			}
		}
		
		// The listener is moved before the field is replaced, so only the current constraints can
		// call back into cutterConstraintsChanged.
		this.printerSettings = printerSettings;
		if (cutterConstraints != null){
			cutterConstraints.removeCutterConstraintsChangeListener(this);
		}
		cutterConstraints = newCutterConstraints;
		if (this.cutterConstraints != null){
			cutterConstraints.addCutterConstraintsChangeListener(this);
		}
		// Recomputed before the layout below because the new margins and gutters change the
		// placement area.
		adjustTileArea();
		
		// Notify the job list of changes to all source pages that have tiles
		Collection<ISourcePage> pages = new ArrayList<ISourcePage>();
		// Builds a list of the distinct pages that own tiles; the contains check keeps each page
		// once, even when it has several tiles.
		for (ISourceTile tile : jobList.getAllSourceTiles()) {
			if (!pages.contains(tile.getSourcePage())) {
				pages.add(tile.getSourcePage());
			}
		}
		
		for (ISourcePage spg : pages) {
			jobList.sourcePageChanged(spg);
			// Auto-tiled pages have tile sizes that depend on the page, so their source is asked
			// to retile.
			if (spg.isAutoTiled()) {
				spg.getSource().retileRequested();
			}
		}
		
		// Layout runs first so that the previews, views and tools afterward see the final
		// placement and cutter marks; the new settings are then saved.
		updateLayout();
		previewRipManager.update();
		proxyManager.updateProxies(null);				
		nestToolManager.updateTools();
		
		save(new File(storeRoot, DATA_OBJECT_NAME));
	}
		
	/**
	 * The field is cleared before the task is cancelled, so any status the task reports afterward
	 * reaches setPrintCutStatus with no future recorded and is replaced by a fresh status.
	 * cancel(true) interrupts the worker if it is running.
	 */
	public void cancelPrintCut() {
		Future<?> curPrintCutFuture = printCutFuture;
		
		printCutFuture = null;
		
		if (curPrintCutFuture != null) {
			curPrintCutFuture.cancel(true);
		}
	}
	
	public void startPrintCut(boolean printRequested, boolean cutRequested) {
		// A null result means no expiry applies; zero or fewer days left publishes
		// LicenseExpiredMessage and resets the status without starting anything.
		Integer daysLeft = OnyxApp.getInstance().getDaysLeftToExpire();
		if(daysLeft != null && daysLeft <= 0) {
			Messenger.publish(this, new LicenseExpiredMessage());
			
			setPrintCutStatus(new PrintCutStatus());
			return;
		}
		
		LinkedList<PrintFrame> frames = new LinkedList<PrintFrame>();
		
		boolean doPrinting = printRequested;
		// A cutting request is ignored when no cutter constraints exist; if neither printing nor
		// cutting remains, the status is reset and nothing is queued.
		boolean doCutting = cutRequested && cutterConstraints != null;
		
		if (!doPrinting && !doCutting) {
			setPrintCutStatus(new PrintCutStatus());
			return;
		}
		
		int maxPage = jobList.getMaxPage();
		// One frame per page from 0 through the highest used page. Each frame is sized by that
		// page's print bounding box and lists its tiles in print order.
		for (int pageNum = 0; pageNum <= maxPage; pageNum++) {
			Rectangle printBB = getPrintBoundingBox(pageNum);
			Dimension frameDim = printBB.getSize();
			Collection<IPageTile> printFrameTiles = getOrderedTiles(pageNum);
			PrintFrame frame = new PrintFrame(printFrameTiles, frameDim, printerSettings, requestModifier, doPrinting, doCutting);
			frames.add(frame);
		}
		
		// Replaces any previous future without cancelling it; the single-thread executor runs the
		// new task after any earlier one finishes.
		printCutFuture = printExecutor.submit(new RipPrintCutTask(this, frames, printRequested, cutRequested));
	}
		
	/**
	 * Without overlap the page's tiles keep the order getAllPageTiles gives. With overlap, source
	 * tiles are ordered by ascending z-order from the job list, so that later tiles print over
	 * earlier ones, and the remaining tiles (the mark tiles) are appended in their original order.
	 */
	private Collection<IPageTile> getOrderedTiles(int pageNum) {
		Collection<IPageTile> pageTiles = new LinkedList<IPageTile>();
		
		if (allowTileOverlapping) {
			ArrayList<IPageTile> tilesToOrder = new ArrayList<IPageTile>(getAllPageTiles(pageNum));
			ArrayList<Integer> keys = new ArrayList<Integer>();
			Map<Integer,ISourceTile> sourceMap = new HashMap<Integer, ISourceTile>();
			for (IPageTile tile : tilesToOrder) {
				if (tile instanceof ISourceTile) {
					ISourceTile sourceTile = (ISourceTile) tile;
					Integer zOrder = jobList.getSourceZOrder(sourceTile);
					keys.add(zOrder);
					sourceMap.put(zOrder, sourceTile);
				}
			}
			Collections.sort(keys);
			for (Integer i : keys) {
				pageTiles.add((IPageTile)sourceMap.get(i));
			}
			
			// Include non-source tiles
			for (IPageTile tile : tilesToOrder) {
				if (!pageTiles.contains(tile)) {
					pageTiles.add(tile);
				}
			}
		} else {
			pageTiles.addAll(getAllPageTiles(pageNum));
		}
			
		return pageTiles;
	}
	
	public ICutterType getCutterType() {
		ICutterType cutterType = CutProvider.getInstance()
				.getCutterType(cutterTypeModelID);
		return cutterType;
	}
	
	/**
	 * Returns the instance of the stored cutter type whose description equals cutterDescription,
	 * or null when the type is unknown or no instance matches.
	 */
	public ICutter getCutter() {
		ICutterType cutterType = CutProvider.getInstance()
				.getCutterType(cutterTypeModelID);
		
		if(cutterType != null) {
			for(ICutter cutter : cutterType.getCutterInstances()) {
				if(cutter.getDescription().equals(cutterDescription)) {
					return cutter;
				}
			}
		}
		
		return null;
	}
	
	public CutterConstraints getCutterConstraints() {
		return cutterConstraints;
	}
	
	/**
	 * A null placement puts the tile on page -1 at the origin, which getAllPrintableSourceTiles
	 * and startPrintCut leave out. The layout settings and layout manager are then set to the
	 * opposite of the autoArrange argument: passing true turns auto-arrange off.
	 */
	public void setTilePlacement(IPageTile tile, PlacementLocation placement, boolean autoArrange) {
		
		if (placement != null) {
			tile.setPlacement(placement);
		} else {
			tile.setPlacement(new PlacementLocation(-1, new Point(0, 0)));
		}
		
		layoutSettings.setAutoArrange(!autoArrange, layoutSettings.getStrategy());
		pageLayoutManager.setAutoArrange(!autoArrange, layoutSettings.getStrategy(), true);
		
		updateLayout();
		updateSelections();
		nestToolManager.updateTools();
		proxyManager.updateProxies();
	}
	
	/**
	 * Same rules as the single-tile overload, applied to each entry before one shared layout and
	 * view refresh.
	 */
	public void setTilePlacement(HashMap<IPageTile, PlacementLocation> tiles, boolean autoArrange) {
		for (IPageTile tile : tiles.keySet()) {
			PlacementLocation placement = tiles.get(tile);
			
			if (placement != null) {
				tile.setPlacement(placement);
			} else {
				tile.setPlacement(new PlacementLocation(-1, new Point(0, 0)));
			}
		}
		
		layoutSettings.setAutoArrange(!autoArrange, layoutSettings.getStrategy());
		pageLayoutManager.setAutoArrange(!autoArrange, layoutSettings.getStrategy(), true);
		
		updateLayout();
		updateSelections();
		nestToolManager.updateTools();
		proxyManager.updateProxies();
	}
	
	public Collection<ISourceTile> getTiles(ISourcePage sp) {		
		return jobList.getSourceTiles(sp);
	}	
	
	public Collection<ISourceTile> getTiles(ISourcePageImage spi) {
		return jobList.getSourceTiles(spi);
	}
	
	/**
	 * Returns a new list holding source tiles, then custom cut mark tiles, then cutter mark tiles;
	 * callers may change the list without affecting what is stored.
	 */
	public Collection<IPageTile> getAllPageTiles() {
		LinkedList<IPageTile> pageTiles = new LinkedList<IPageTile>();
		pageTiles.addAll(jobList.getAllSourceTiles());
		pageTiles.addAll(customCutMarkTiles);
		pageTiles.addAll(cutterMarkTiles);
		return pageTiles;		
	}

	public Collection<IPageTile> getAllPageTiles(int page) {
		
		Collection<IPageTile> pageTiles = new LinkedList<IPageTile>();
		for (IPageTile tile : getAllPageTiles()) {
			if (tile.getPlacement().getPage() == page) {
				pageTiles.add(tile);
			}
		}
		
		return pageTiles;
	}
	
	public int getTileCount() {
		return jobList.getTileCount();
	}
	
	/**
	 * Includes selected mark tiles and tiles on any page; getActiveSourceTiles, by contrast, keeps
	 * only source tiles and drops those on page -2.
	 */
	public ArrayList<IPageTile> getActiveTiles() {
		ArrayList<IPageTile> activeTiles = new ArrayList<IPageTile>();
		for (IPageTile tile : getAllPageTiles()) {
			if (tile.isSelected()) {
				activeTiles.add(tile);
			}
		}		
		return activeTiles;
	}
	
	@Override
	public Rectangle getPlacementAreaForPage(int pageNum) {
		// Returns null until a page preview view exists, because the preview is what knows the
		// on-screen areas for each page.
		if (pagePreviewUI != null) {
			return pagePreviewUI.getPlacementAreaForPage(pageNum);
		}
		return null;
	}
	
	/* 
	 * get the area to print on the given page, starting at the top left ink boundary
	 * and covering the tiles and the cutter and custom cut marks on that page
	 */
	public synchronized Rectangle getPrintBoundingBox(Integer pageNumber) {
		
		// Starts from the extent of tiles on the page, which excludes cutter marks and includes
		// custom cut marks, and measures width and height from the top-left ink boundary. For
		// example, tiles spanning (100,200) with size 500x300 and ink boundaries 50 and 80 give a
		// width of 100+500-50=550 and a height of 200+300-80=420 before any cutter gutters are
		// added.
		Rectangle boundingBox = getTileBoundingBox(pageNumber);
		
		int leftInkBoundary = printerSettings.getPageSize().getLeftInkBoundary();
		int topInkBoundary = printerSettings.getPageSize().getTopInkBoundary();
		int boundingBoxWidth, boundingBoxHeight;
		if (cutterConstraints != null) {
			boundingBoxWidth = boundingBox.x + boundingBox.width + cutterConstraints.rightMarkGutter - leftInkBoundary;			
			boundingBoxHeight = boundingBox.y + boundingBox.height + cutterConstraints.bottomPhysicalMargin + cutterConstraints.bottomMarkGutter - topInkBoundary;
		} else {
			boundingBoxWidth = boundingBox.x + boundingBox.width - leftInkBoundary; 
			boundingBoxHeight = boundingBox.y + boundingBox.height - topInkBoundary;
		}

		//if there is a cutter mark tile that is outside this bounding box, the bounding box grows 
		for (IPageTile tile : cutterMarkTiles) {
			if (tile.getPlacement().getPage() == pageNumber) {
				if (leftInkBoundary + boundingBoxWidth < tile.getPlacement().getLocation().x + tile.getSize().width) {
					boundingBoxWidth = tile.getPlacement().getLocation().x + tile.getSize().width - leftInkBoundary;
				}
								
				if (topInkBoundary + boundingBoxHeight < tile.getPlacement().getLocation().y + tile.getSize().height) {
					boundingBoxHeight = tile.getPlacement().getLocation().y + tile.getSize().height - topInkBoundary;
				}
			}
		}
		
		for (IPageTile tile : customCutMarkTiles) {
			// Only include Custom Marks on this page in print bounding box
			if (tile.getPlacement().getPage() == pageNumber) {
				if (leftInkBoundary + boundingBoxWidth < tile.getPlacement().getLocation().x + tile.getSize().width) {
					boundingBoxWidth = tile.getPlacement().getLocation().x + tile.getSize().width - leftInkBoundary;
				}					
				if (topInkBoundary + boundingBoxHeight < tile.getPlacement().getLocation().y + tile.getSize().height) {
					boundingBoxHeight = tile.getPlacement().getLocation().y + tile.getSize().height - topInkBoundary;
				}
			}
		}
		return new Rectangle(leftInkBoundary, topInkBoundary, boundingBoxWidth, boundingBoxHeight);
	}
	
	/* get the bounding box of the tiles on the given page, cutter mark tiles are skipped
	 * 
	 * this can be null in order to get the bounding box of all tiles
	 */
	public Rectangle getTileBoundingBox(Integer pageNumber) {
		// Returns an empty rectangle when the job list has no tiles. Otherwise it returns the
		// smallest rectangle around the matching tiles, skipping cutter marks. For tiles at
		// (10,20) sized 100x50 and at (200,0) sized 30x30 the result is (10,0,220,70). A page with
		// no qualifying tile yields (0,0,0,0), which updateCutterMarks treats as nothing to mark.
		if (getTileCount() == 0) {
			return new Rectangle();
		}
		
		//if pageNumber is null, select all tiles, otherwise only tiles on given page
		LinkedList<IPageTile> pageTiles;
		if (pageNumber == null) {
			pageTiles = new LinkedList<IPageTile>(getAllPageTiles());
		} else {
			pageTiles = new LinkedList<IPageTile>(getAllPageTiles(pageNumber));
		}
		
		boolean first = true;
		int minX = 0, minY = 0, maxX = 0, maxY = 0; 
		Point tileLoc;
		Rectangle tileRec;
		
		if (!pageTiles.isEmpty()) {
			
			for (IPageTile tile : pageTiles) {
				
				//skip cutter mark tiles
				if (tile instanceof ICutterMarkTile) {
					continue;
				}
				
				if (first) {
					//initialize min and max values to the first pageTiles location and size
					
					first = false;
					minX = tile.getPlacement().getLocation().x; 
					minY = tile.getPlacement().getLocation().y;
					maxX = minX + tile.getSize().width;
					maxY = minY + tile.getSize().height;
				}
				
				tileLoc = tile.getPlacement().getLocation();
				tileRec = new Rectangle(tile.getSize());
				
				if (tileLoc.x < minX) {
					minX = tileLoc.x;
				}
				
				if (tileLoc.y < minY) {
					minY = tileLoc.y;
				}
				
				if (tileLoc.x + tileRec.width > maxX) {
					maxX = tileLoc.x + tileRec.width;
				}
				
				if (tileLoc.y + tileRec.height > maxY) {
					maxY = tileLoc.y + tileRec.height;
				}
			}
		}	
		
		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}

	public void reprocessSources(Collection<ISource> sources) {
		// Marks every ripable image of each source as stale, then lets the preview rip manager rip
		// them again.
		for (ISource source : sources) {
			for (IRipable ripable : source.getAllRipables()) {
				ripable.invalidateImages(false, false);
			}
		}

		previewRipManager.update();						
	}
	
	/**
	 * Builds a view for the requested property and registers it with the proxy manager, except the
	 * RIP status view, which the preview rip manager creates itself. The page preview, tools and
	 * preset views are also kept in fields so that other methods can reach them, and each call
	 * replaces the previous one. Unknown properties return null.
	 */
	public JComponent createProxy(UIProperty property, UIType uiType) {
		JComponent ui;
		if (property.equals(PREVIEW_UI)) {
			ui = new BasicPreview(this);
			ui = proxyManager.addProxy((IVisualProxy) ui);
		} else if (property.equals(PAGE_PREVIEW)) {
			pagePreviewUI = new PagePreviewUI(this);
			ui = pagePreviewUI;
			ui = proxyManager.addProxy((IVisualProxy) ui);
		} else if (property.equals(UI_TOOLS)) {
			toolsUI = new ToolsUI(this);
			ui = toolsUI;
			ui = proxyManager.addProxy((IVisualProxy) ui);
		} else if (property.equals(PageManager.UI_WORK_JOB)) {
			ui = new WorkJobUI(this);
			ui = proxyManager.addProxy((IVisualProxy) ui);
		} else if (property.equals(PageManager.UI_PRINTER_MANAGER)) {
			ui = new NestConfigurationPanel(this);	
			ui = this.proxyManager.addProxy((IVisualProxy) ui);
		} else if (property.equals(PageManager.UI_RIPSTATUS)) {
			ui = previewRipManager.createProxy(null, null);
		} else if (property.equals(PageManager.UI_PRESET_TOOL)) {
			presetUI = new PresetUI();
			ui = proxyManager.addProxy(presetUI);
		} 
		else {
			ui = null;
		}
		
		return ui;
	}
	
	public void setPagePreviewPanel(PagePreviewPanel previewPanel) {
		this.pagePreviewPanel = previewPanel;
	}

	@Override
	public void receiveMessage(Object sender, Message message) {		
		// The refresh scope picks all sources, only those with selected tiles, or the single named
		// source; a missing source or an unknown type reprocesses nothing.
		if (message instanceof RefreshRequestedMessage) {
			RefreshType refreshType = ((RefreshRequestedMessage)message).refreshType;
			Collection<ISource> sources;
			switch(refreshType) {
				case ALL:
					sources = getAllSources();
					break;
				case SELECTED:
					sources = getActiveSources();
					break;
				case SOURCE:
					sources = new LinkedList<ISource>();
					ISource sourceToRefresh = ((RefreshRequestedMessage)message).getSourceToRefresh();
					if(sourceToRefresh != null) {
						sources.add(sourceToRefresh);
					}	
					break;
				default:
					sources = new LinkedList<ISource>();
					break;
			}
			
			reprocessSources(sources);
		}
		else if (message instanceof AddCustomMarkMessage) {
			
			// A new custom mark starts on page 0 at the top-left of the tile area, selectable and
			// drawn at the current zoom.
			CustomCutMarkTile tile = new CustomCutMarkTile(this, 
					((AddCustomMarkMessage)message).ccm);
			tile.setPlacement(new PlacementLocation(0, new Point(tileArea.x, tileArea.y)));
			tile.setSelectable(true);
			tile.setCurrentZoom(zoom.getValue());
			customCutMarkTiles.add(tile);
			
			proxyManager.updateProxies();
			
			Messenger.publish(this, new CustomCutMarkAddedMessage());
		}
		else if (message instanceof AdminSettingsChangedMessage) {
			// Each admin setting is compared with its cached value and every change is recorded.
			// Turning overlap off relays out the tiles and reprocesses them; turning it on changes
			// only the flag. A change in performance, soft proofing or white-space masking
			// reprocesses every source, and the views refresh even when nothing changed.
			boolean invalidateImages = false;		
			if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LAYOUTFEATURE_FLATBED)) {		
				boolean allowOverlap = Boolean.parseBoolean(OnyxApp.getProperty("allow_source_tile_overlap", "false"));
				if (allowOverlap != allowTileOverlapping){
					allowTileOverlapping = allowOverlap;
					if (allowOverlap == false){
						invalidateImages = true;
						pageLayoutManager.performLayout();						
					}
				}
			} 
			
			RipPerformance newRipPerformance = RipPerformance.find(Integer.parseInt(OnyxApp.getProperty("performance", "2")));
			if (newRipPerformance != ripPerformance) {
				ripPerformance = newRipPerformance;
				invalidateImages = true;
			}
			
			boolean newSoftProofingEnabled = Boolean.parseBoolean(OnyxApp.getProperty("enable_soft_proof", "true"));
			if (newSoftProofingEnabled != softProofingEnabled) {
				softProofingEnabled = newSoftProofingEnabled;
				invalidateImages = true;
			}
			
			boolean newWhiteSpaceEnabled = Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "true"));
			if (newWhiteSpaceEnabled != whiteSpaceEnabled) {
				whiteSpaceEnabled = newWhiteSpaceEnabled;
				invalidateImages = true;
			}
		
			if (invalidateImages) {
				reprocessSources(getAllSources());
			}
			proxyManager.updateProxies();	
		}
	}
	
	public void setActiveToolsUI(boolean a) {
		if(toolsUI != null) {
			toolsUI.setActiveToolUI(a);
		}
	} 
	
	public PrinterSettings getPrinterSettings() {
		// Returns a new PrinterSettings built from the current one, so callers cannot replace the
		// internal settings through it; getPageSize, by contrast, hands out the live PageSize.
		return new PrinterSettings(printerSettings);
	}
	
	public IColorToMonitorConvert getMonitorConvert() {
		return monitorConvert;
	}
	
	public SourceCutJob getCutJob() {
		return cutJob;
	}
	
	public void setLayoutSettings(LayoutSettings newSettings) {
		// Only a change of strategy forces the layout manager to rearrange; the given settings are
		// copied so that later changes by the caller do not leak in. The tile area is recomputed
		// before the layout because the custom margins feed it.
		boolean changed = layoutSettings.getStrategy() != newSettings.getStrategy();
		layoutSettings = new LayoutSettings(newSettings);
		pageLayoutManager.setAutoArrange(layoutSettings.autoArrange(), layoutSettings.getStrategy(), changed);
		setTilesMoveable(newSettings.areTilesMoveable());
		adjustTileArea();
		updateLayout();
		nestToolManager.updateTools();
		proxyManager.updateProxies();	
		
		save(new File(storeRoot, DATA_OBJECT_NAME));
	}
	
	public LayoutSettings getLayoutSettings() {
		return layoutSettings;
	}
	
	protected Collection<ISource> getActiveSources() {		
		//use a hash set so we don't get duplicates
		HashSet<ISource> sources = new HashSet<ISource>();
		for (ISourceTile tile : getActiveSourceTiles()) {
			sources.add(tile.getSource());
		}
		
		return sources;
	}
	
	protected Collection<ISource> getAllSources() {		
		//use a hash set so we don't get duplicates
		HashSet<ISource> sources = new HashSet<ISource>();
		for (ISourceTile tile : getAllSourceTiles()) {
			sources.add(tile.getSource());
		}
	
		return sources;
	}
	
	/**
	 * Sources whose interpretation failed contribute nothing. If the cutter constraints are
	 * ripable, their own images are included so that a printer change also invalidates them.
	 */
	protected Collection<IRipable> getAllRipables() {
		LinkedList<IRipable> ripables = new LinkedList<IRipable>();
		for (ISource source : jobList.getSources()) {
			if (source.getSourceState() != SourceState.INTERPRETING_FAILED)
				ripables.addAll(source.getAllRipables());
		}
		
		if (cutterConstraints != null) {
			if (cutterConstraints instanceof RipableCutterConstraints) {
				ripables.addAll(((RipableCutterConstraints) cutterConstraints).getRipables());
			}
		}
		
		return ripables;
	}
	
	protected Collection<ISourceTile> getAllSourceTiles() {
		return jobList.getAllSourceTiles();
	}	
	
	protected Collection<ISourceTile> getAllSourceTiles(int page) {
		return jobList.getAllSourceTiles(page);
	}
	
	/**
	 * Page -1 is used for unplaced tiles (see setTilePlacement), so only pages 0 and up count as
	 * printable.
	 */
	protected Collection<ISourceTile> getAllPrintableSourceTiles() {
		//only include source tiles that have been placed on paper
			Collection<ISourceTile> printTiles = new ArrayList<ISourceTile>();
			for (ISourceTile tile : getAllSourceTiles()) {
				if (tile.getPlacement().getPage() >= 0) {
					printTiles.add(tile);
				}
			}
			
			return printTiles;
	}
	
	/**
	 * Unlike getAllPageTiles, cutter mark tiles are left out.
	 */
	protected Collection<IPageTile> getAllTiles() {
		LinkedList<IPageTile> tiles = new LinkedList<IPageTile>();
		tiles.addAll(jobList.getAllSourceTiles());
		tiles.addAll(customCutMarkTiles);
		return tiles;
	}	

	protected int getMaxPage() {
		return jobList.getMaxPage();
	}
	
	protected Rectangle getTileArea() {
		return new Rectangle(tileArea);
	}
	
	/**
	 * Creates a source for each non-null file and returns them, or null when none was made. A .plt
	 * file is handed to an asynchronous converter and is not part of the result; its converted
	 * file is imported later through createNewSources. Layout, previews and views are refreshed
	 * even when the result is null.
	 */
	private Collection<ISource> createSourcesImpl(File[] files, boolean promptForSize) {		
		if (files == null) {
			return null;
		}

		LinkedList<ISource> sources = new LinkedList<ISource>();
		List<ISourceTile> tilesToSelect = new ArrayList<ISourceTile>();
		
		SetImageSizeDialog sizeDialog = null;
		Map<File, ImageDimension> sizeMap = null;
		// only if it should be shown
		if (files.length > 0 && promptForSize && Boolean.parseBoolean(OnyxApp.getProperty("show_maximum_image_dialog", "true"))) {
			boolean show = false;
			sizeMap = new HashMap<File, ImageDimension>();
			for (File file : files) {
				ImageDimension dim;
				if ((dim = ImageInfo.getSize(file)) != null) {
					show = true;
					sizeMap.put(file, dim);
				}
			}
			if (show) {
				sizeDialog = new SetImageSizeDialog(jobManager.getDataStore());	
				sizeDialog.showDialog(true);
				if (sizeDialog.dontShowSelected()) {
					OnyxApp.setProperty("show_maximum_image_dialog", "false");
					Messenger.publish(this, new AdminDialogUpdateMessage());
				}
			}
		}

		for (File file : files) {
			if (file != null) {
				if (file.getName().toLowerCase().endsWith(".plt")) {
					queueGerberPlotFile(file);
				} else {
					ISource source;
					if (sizeDialog == null) {
						source = new Source(file, this);
					} else {
						if (sizeMap != null) {
							ImageDimension defaultSize = sizeMap.get(file);
							source = new Source(file, this, defaultSize, sizeDialog.getSelectedSize());
						} else {
							source = new Source(file, this, sizeDialog.getSelectedSize());
						}
					}
					source.addSourceChangeListener(this);

					// Each page is hooked up, watermarked if enabled, tiled into the job list and
					// announced to it before its tiles are collected for selection.
					for(ISourcePage sourcePage : source.getSourcePageList()) {
						sourcePage.addSourcePageChangeListener(this);

						if (watermark.isEnabled()) {
							sourcePage.setWatermark(watermark);
						}

						for (ISourcePageImage sourceImage : sourcePage.getSourcePageImages()) {
							jobList.setTiles(sourceImage, pageLayoutManager.tileSourcePage(sourceImage));
						}

						jobList.sourcePageChanged(sourcePage);
						tilesToSelect.addAll(getTiles(sourcePage));
					}
					sources.add(source);
				} 
			}
		}
				
		if (!sources.isEmpty()) {
			// Adding sources to the job list happens once for the whole batch, after every page is
			// tiled.
			jobList.addSources(sources);
		}else{
			sources = null;
		}
			
		// Selects the first new tile only if nothing is selected already.
		selectFirstTile(tilesToSelect);
		
		// New tiles take the layout's moveable flag, but only when tiles must not move.
		if (layoutSettings.areTilesMoveable() == false) {
			for (IPageTile tile : tilesToSelect) {
				tile.setMoveable(layoutSettings.areTilesMoveable());
			}
		}
		
		previewRipManager.update();
		updateLayout();
		proxyManager.updateProxies();
		
		return sources;
	}
	
	private void queueGerberPlotFile(File pltFile) {
		// The converted output goes to a file in the temp_dir folder named from the .plt file's
		// unique ID with an .eps extension, which avoids clashes between imports.
		File tempFile = new File(OnyxApp.getProperty("temp_dir"), FileNameCreator.getUniqueID(pltFile) + ".eps");
				
		OnyxPLTProgressListener listener = new OnyxPLTProgressListener() {
			
			@Override
			public void onyxPLTFailed(String message) {
				// A failed conversion only shows a message; no source is created.
				MessageDialog dialog = new MessageDialog(JobUtil.getString("failed_to_import_plt"), "", 
						MessageDialog.INFORMATION_MESSAGE, true);
				dialog.showDialog(true);
			}
			
			@Override
			public void onyxPLTDisplayMessage(String message) {
				// not implemented
				
			}
			
			@Override
			public void onyxPLTClearMessage() {
				// not implemented
			}
			
			@Override
			public void onyxPLTComplete() {
				// Once conversion finishes, the .eps file is imported like a user-chosen file,
				// including the size prompt.
				onyxPLTDisplayMessage(JobUtil.getString("converting_plt_complete"));
				Collection<File> fileList = new LinkedList<File>();
				fileList.add(tempFile);
				createNewSources(fileList.toArray(new File[] {}));
				onyxPLTClearMessage();
			}
		};
		// The converter is given the listener and reports back through it; no reference to it is
		// kept here.
		new PLTConverter(pltFile, tempFile, listener);	
	}
	
	private Collection<ISourceTile> getActiveSourceTiles() {
		ArrayList<ISourceTile> activeSourceTiles = new ArrayList<ISourceTile>();
		Collection<ISourceTile> tiles = jobList.getAllSourceTiles();
		
		for(ISourceTile tile : tiles) {
			// Tiles on page -2 never count as selected source tiles, so they do not take part in
			// selection, scaling or deletion by selection.
			if(tile.isSelected() && tile.getPlacement().getPage() != -2){			
				activeSourceTiles.add(tile);
			}
		}		
		
		return activeSourceTiles;
	}
	
	private void deleteSourcesImpl(Collection<ISource> sources){
		for (ISource source : sources) {
			// The listener is removed first so that the removal from the job list cannot call back
			// into sourceChanged for this source.
			source.removeSourceChangeListener(this);
			jobList.removeSource(source);	
			ArrayList<ISourcePage> sourcePageList = source.getSourcePageList();
			if(sourcePageList != null && sourcePageList.size() > 0){
				// Undo commands owned by the removed pages are dropped, so undo cannot act on a
				// deleted page.
				for(ISourcePage sp : sourcePageList){
					//delete undo commands attached to the source page
					UndoManager.getInstance().removeOwnerCommands(sp);
				}
			}
		}
	}
	
	private void setTileSelectionsImpl(Collection<IPageTile> tiles, boolean selected) {
		
		for (IPageTile tile : tiles) {
			tile.setSelected(selected);
		}
	}
	
	/**
	 * Only mark tiles are removed here; source tiles disappear when their source is removed from
	 * the job list.
	 */
	private void deleteTilesImpl(Collection<IPageTile> tiles){
		for (IPageTile tile : tiles) {
			if (tile instanceof CustomCutMarkTile) {
				customCutMarkTiles.remove(tile);
			} else if (tile instanceof ICutterMarkTile) {
				cutterMarkTiles.remove(tile);
			} 
		}
	}
	
	/**
	 * Recomputes everything that depends on the selection. Exactly one selected source tile makes
	 * it scalable, and exactly one selected page becomes the undo target. For example, two tiles
	 * of the same page give one page, so undo stays active, but neither tile scales. Tools,
	 * presets, the toolbar, the job list and the preview panel are updated, and then a
	 * SelectionEventMessage is published.
	 */
	private void updateSelections() {
		
		HashSet<ISource> activeSources = new HashSet<ISource>();
		HashSet<ISourcePage> activeSourcePages = new HashSet<ISourcePage>();

		Collection<ISourceTile> tiles = getActiveSourceTiles();
		for (ISourceTile tile : tiles) {
			activeSources.add(tile.getSource());
			activeSourcePages.add(tile.getSourcePage());
		}
		
		//if only 1 source tile selected, allow scaling
		boolean scale = false;
		if(tiles.size() == 1){
			scale = true;
		}		
		for(ISourceTile tile : tiles) {
			tile.setScalable(scale);
		}
		
		if (activeSourcePages.size() == 1) {
			UndoManager.getInstance().setActiveObject(activeSourcePages.iterator().next());
		}
		else {
			UndoManager.getInstance().setActiveObject(null);
		}		
		
		//update selections on tools
		sourceToolManager.setActiveEntities(activeSources, activeSourcePages, tiles);
		if(presetUI != null) {
			presetUI.setActiveEntities(activeSources, activeSourcePages);
		}
		// jobManager must already be set, which newInstance ensures on both of its paths.
		jobManager.updateToolbar();
		
		jobList.updateSelection();
		if (pagePreviewPanel != null){
			pagePreviewPanel.updateSelections();
		}
		
		//publish selection update message
		Messenger.publish(this, new SelectionEventMessage(activeSources));
	}
		
	private synchronized void updateLayout() {
		// Tiles are placed before the marks are rebuilt because the marks are computed from the
		// tiles' bounding boxes.
		pageLayoutManager.performLayout();
		updateCutterMarks();
	}
	
	private void adjustTileArea() {
		// The assert only runs with assertions enabled; otherwise a missing page size fails below
		// with a NullPointerException.
		assert(printerSettings != null && printerSettings.getPageSize() != null);
		Rectangle pageRect = printerSettings.getPageSize().getPrintableArea();
		
		int left, top, right, bottom;
		
		// Insets are computed from the page. With a 1000x1500 paper and a printable area of
		// (20,30,960,1420), the insets are left 20, top 30, right 1000-980=20 and bottom
		// 1500-1450=50. With a cutter, each side takes the larger of the physical margin and the
		// printer inset, plus the mark gutter; for example, a left margin of 40 and a gutter of 10
		// give 50.
		if (cutterConstraints == null) {
			left = pageRect.x;
			top = pageRect.y;
			right = printerSettings.getPageSize().getPaperSize().width - (pageRect.x + pageRect.width);
			bottom = printerSettings.getPageSize().getPaperSize().height - (pageRect.y + pageRect.height);
		} else {
			left = Math.max(cutterConstraints.leftPhysicalMargin, pageRect.x) + cutterConstraints.leftMarkGutter;
			right = Math.max(cutterConstraints.rightPhysicalMargin, printerSettings.getPageSize().getPaperSize().width - (pageRect.x + pageRect.width)) + cutterConstraints.rightMarkGutter;
			top = Math.max(cutterConstraints.topPhysicalMargin, pageRect.y) + cutterConstraints.topMarkGutter;
			bottom = Math.max(cutterConstraints.bottomPhysicalMargin, printerSettings.getPageSize().getPaperSize().height - (pageRect.y + pageRect.height)) + cutterConstraints.bottomMarkGutter;
		}

		/* at this point we have the left, top, right and bottom (printable) insets calculated */
		CustomMargin customMargin = layoutSettings.getCustomMargin();
		
		left = customMargin.calculateLeftMargin(left);
		top = customMargin.calculateTopMargin(top);
		right = customMargin.calculateRightMargin(right);
		bottom = customMargin.calculateBottomMargin(bottom);
		
		// With unchanged custom margins the example gives a tileRect of (20,30,960,1420).
		// tileArea's width is tileRect.x + width - left, which equals tileRect.width because
		// tileRect.x is left, so tileArea ends up with the same bounds as tileRect.
		Rectangle tileRect = new Rectangle(left, top, 
				printerSettings.getPageSize().getPaperSize().width - (right + left), 
				printerSettings.getPageSize().getPaperSize().height - (bottom + top));		
		tileArea = new Rectangle(tileRect.x, tileRect.y, 
				tileRect.x + tileRect.width - left, 
				tileRect.y + tileRect.height - top);
	}
	
	/**
	 * Mutates the given PageSize in place, switching between ROLL and INFINITE_ROLL according to
	 * the layout setting; sheet and other types are left unchanged.
	 */
	private void setInfiniteRoll(PageSize pageSize) {
		if(pageSize.getType().equals(PageType.ROLL) || pageSize.getType().equals(PageType.INFINITE_ROLL)) {
			if(layoutSettings.useInfiniteRoll()) {
				pageSize.setType(PageType.INFINITE_ROLL);
			} 
			else {
				pageSize.setType(PageType.ROLL);
			}
		}
	}
	
	/**
	 * Rebuilds the cutter mark tiles page by page from the constraints. An existing tile whose
	 * mark equals a wanted mark on the same page is moved and kept. Other wanted marks get a new
	 * registration or custom mark tile, and old tiles not kept are cleaned up. With no
	 * constraints, both mark lists are emptied.
	 */
	private synchronized void updateCutterMarks() {
		if(cutterMarkTiles == null){
			cutterMarkTiles = new LinkedList<ICutterMarkTile>();
		}
		LinkedList<ICutterMarkTile> newCutterMarkTiles = new LinkedList<ICutterMarkTile>();
		
		if (cutterConstraints != null) {						
			int maxPage = jobList.getMaxPage();
		
			for (int pageNum = 0; pageNum <= maxPage; pageNum++) {
				Rectangle tileBoundingBox = getTileBoundingBox(pageNum);
				
				if (!cutterConstraints.isFlatbed()) {
					// For cutters that are not flatbed, custom cut mark tiles are dropped on every
					// page pass, so they survive only with flatbed cutters.
					customCutMarkTiles.clear();
				}
				
				if (tileBoundingBox.width > 0 && tileBoundingBox.height > 0) {
					Collection<CutterConstraints.CutterMarkToPlace> markPlacements;
					CutFile cutFile = new CutFile();
					// For iCut cutters, the cut paths of the page's source tiles are merged into
					// one CutFile in print order, each offset by its tile's location, so the
					// constraints can place marks around the actual cut lines.
					if (cutterConstraints.isICut()) {
						Collection<IPageTile> tiles = getOrderedTiles(pageNum);
						ISourceImage sourceImage;
						ICutFile icf;
						for (IPageTile tile : tiles) {
							if (tile instanceof ISourceTile) {
								sourceImage = ((ISourceTile)tile).getPreviewSourceImage();
								if (sourceImage != null && (icf = sourceImage.getCutFile()) != null && icf.hasCutPaths()) {
									cutFile.append(icf, tile.getPlacement().getLocation().x, tile.getPlacement().getLocation().y);
								}
							}
						}
					}
					if ((markPlacements = cutterConstraints.getMarks(tileBoundingBox, 
							tileArea, cutFile)) != null) {
						CutterRegistrationMark registrationMark;
						ICutterMarkTile tile = null;
						boolean matchFound;
						for (CutterConstraints.CutterMarkToPlace markToPlace : markPlacements) {
							matchFound = false;
							ICutterMarkTile matchedTile = null;
							for (ICutterMarkTile mt : cutterMarkTiles) {
								if (mt != null && mt.getMark().equals(markToPlace.mark) 
									&& mt.getPlacement().getPage() == pageNum) {
									matchedTile = mt;
									mt.setPlacement(new PlacementLocation(pageNum, markToPlace.location));
									newCutterMarkTiles.add(mt);
									matchFound = true;
									break;
								}
							}
							if (matchFound) {
								// Removing the matched tile from the old list keeps it from being
								// cleaned up below and from matching a second wanted mark.
								cutterMarkTiles.remove(matchedTile);
							}
							if (!matchFound) {
								if (markToPlace.mark instanceof CutterRegistrationMark){
									registrationMark = (CutterRegistrationMark) markToPlace.mark;
									tile = new RegistrationMarkTile(this, registrationMark);
								} else if (markToPlace.mark instanceof CustomCutMark) {
									tile = new CustomCutMarkTile(this, (CustomCutMark)markToPlace.mark);
								}
								if (tile != null) {
									tile.setPlacement(new PlacementLocation(pageNum, markToPlace.location));
									newCutterMarkTiles.add(tile);									
								}
							}
						}
					}
				}
				// Adjust custom cut mark tiles here
				// Marks outside the tile area are adjusted
				for (CustomCutMarkTile t : customCutMarkTiles) {
					int pageNumb = t.getPlacement().getPage();
					Point newLoc;
					if (t.getPlacement().getLocation().x < tileArea.x &&
							t.getPlacement().getLocation().y < tileArea.y) {
						newLoc = new Point(tileArea.x,tileArea.y);
						t.setPlacement(new PlacementLocation(pageNumb, newLoc));
					} else if (t.getPlacement().getLocation().x < tileArea.x) {
						newLoc = new Point(tileArea.x, t.getPlacement().getLocation().y);
						t.setPlacement(new PlacementLocation(pageNumb, newLoc));
					} else if (t.getPlacement().getLocation().y < tileArea.y) {
						newLoc = new Point(t.getPlacement().getLocation().x, tileArea.y);
						t.setPlacement(new PlacementLocation(pageNumb, newLoc));
					}
				}
			}
			
			//there may be some cutter mark tiles leftover that didn't get selected 
			//to stay, so we will remove their listeners and get rid of them.			
			for(ICutterMarkTile tile : cutterMarkTiles.toArray(new ICutterMarkTile[]{})){
				tile.cleanup();
			}
			cutterMarkTiles.clear();
			cutterMarkTiles.addAll(newCutterMarkTiles);
		} else {
			cutterMarkTiles.clear();
			customCutMarkTiles.clear();
		}
	}
	
	public Collection<ITool> getNestTools() {
		return nestToolManager.getTools();
	}
	
	/**
	 * A null source is ignored. A change to pages or layout retiles every page image of the source
	 * and relays out; when pages changed, this object also registers on them, which covers pages
	 * added since the last call. Previews and views are refreshed on every call.
	 */
	@Override
	public void sourceChanged(ISource source, boolean pagesChanged, boolean layoutChanged) {
		// check if the source is null
		if (source == null) {
			return;
		}
		
		if (pagesChanged || layoutChanged) {
			jobList.updateSourcePages(source);

			for(ISourcePage sourcePage : source.getSourcePageList()) {
				if (pagesChanged) {
					sourcePage.addSourcePageChangeListener(this);
				}
				for (ISourcePageImage spi : sourcePage.getSourcePageImages()) {
					jobList.setTiles(spi, pageLayoutManager.tileSourcePage(spi));
				}
				jobList.sourcePageChanged(sourcePage);
			}
			updateLayout();
		}
		
		previewRipManager.update();
		proxyManager.updateProxies();
	}
	
	@Override
	public void sourcePageChanged(ISourcePage sourcePage, boolean imagesChanged, boolean layoutChanged) {
		
		// Previews are updated on every page change, even when no images or layout changed.
		previewRipManager.update(); // need to always update this
		
		if (imagesChanged) {
			// When the page's images changed, the job list's image entries are refreshed before
			// retiling so that the new tiles attach to the current images.
			jobList.updateSourcePageImages(sourcePage);
			for (ISourcePageImage spi : sourcePage.getSourcePageImages()) {
				jobList.setTiles(spi, pageLayoutManager.tileSourcePage(spi));
			}
			jobList.sourcePageChanged(sourcePage);
			
		}
			
		if (layoutChanged || imagesChanged) {
			updateLayout();
			proxyManager.updateProxies();
		}
	}
	
	@Override
	public void sourceTileChanged(ISourceTile sourceTile, boolean placementChanged) {
		// Only placement changes matter here, and they relay out only for iCut cutters.
		if (placementChanged) {
			updateICutMarks();
		}
	}
	
	public int getSourceZOrder(ISourceTile tile) {
		return jobList.getSourceZOrder(tile);
	}
	
	/**
	 * The z-order is kept by the job list; these methods only forward the change and redraw the
	 * views.
	 */
	public void moveSourceToFront(ISourceTile tile) {
		jobList.moveSourceToFront(tile);
		proxyManager.updateProxies();
	}
	
	public void moveSourceToBack(ISourceTile tile) {
		jobList.moveSourceToBack(tile);
		proxyManager.updateProxies();
	}
	
	public void moveSourceForward(ISourceTile tile) {
		jobList.moveSourceForward(tile);
		proxyManager.updateProxies();
	}
	
	public void moveSourceBackward(ISourceTile tile) {
		jobList.moveSourceBackward(tile);
		proxyManager.updateProxies();
	}
	
	/**
	 * Flips each active source on its own, so a mixed selection stays mixed with every value
	 * inverted; no layout or refresh is triggered here.
	 */
	public void toggleCutImageBorder() {
		Collection<ISource> sources = getActiveSources();
		for (ISource s : sources) {
			s.setCutImageBorder(!s.hasCutImageBorder());
		}
	}
	
	/**
	 * Deletes with confirmation only when keyboard focus is in a component that contains the page
	 * preview panel, or on a button. With focus in any other component, or with nothing selected,
	 * nothing happens.
	 */
	public void deleteActiveSource() {
		Collection<IPageTile> activeTiles = getActiveTiles();
		if (activeTiles.isEmpty() == false) {
			KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			Component c = keyboardFocusManager.getFocusOwner();
			if(c instanceof JComponent){
				JComponent focusOwner = (JComponent)c;
				if(focusOwner.isAncestorOf(pagePreviewPanel)){
					deleteActiveSources();
					return;
				}
				else if (focusOwner instanceof JButton) {
					deleteActiveSources();
				}
			}
		}
	}
	
	public boolean hasCutter() {
		if(cutterConstraints != null) {
			return true;
		}
		return false;
	}

	public String getPrinterName() {
		return printerSettings.getPrinterName();
	}
	
	public String getMediaFullName() {
		return printerSettings.getMediaName();
	}
	
	public String getModeName() {
		return printerSettings.getModeName();
	}
	
	public String getPageSizeName() {
		return printerSettings.getPageSize().getName();
	}
	
	public PageSize getPageSize() {
		return printerSettings.getPageSize();
	}
	
	public String getCutterTypeModelID() {
		return cutterTypeModelID;
	}
	
	public String getCutterDescription() {
		return cutterDescription;
	}
	
	//Start Nest Display UI Property Methods
	public String getName() {
		return name;
	}
	
	public boolean rename(String newName){
		// Renaming goes through the job manager, whose result is returned as is.
		return jobManager.renamePageManager(newName, this);
	}
	
	/**
	 * Saving and refreshing the tools follow each rename, since the nest tools show the name.
	 */
	public void setName(String name) {
		this.name = name;		
		save(new File(storeRoot, DATA_OBJECT_NAME));
		nestToolManager.updateTools();
	}
	
	public String getPrintName() {		
		return printName.getPrintName();	
	}
	
	public PrintName.PrintNameType getPrintNameType() {		
		return printName.type;	
	}
	
	public String getPrintNameCustom() {		
		return printName.getCustomName();	
	}
	
	/**
	 * For CUSTOM the name must be accepted by setCustomName, otherwise false is returned and
	 * nothing changes; an accepted name always saves. For other types, the method saves only when
	 * the type actually changes. It returns true in every case except a rejected custom name.
	 */
	public boolean setPrintName(PrintName.PrintNameType type, String name) {
		if (PrintName.PrintNameType.CUSTOM == type) {
			if(printName.setCustomName(name) == false) {
				return false;
			}
			printName.type = type;			
			save(new File(storeRoot, DATA_OBJECT_NAME));
			nestToolManager.updateTools();	
		} else if (printName.type != type) {			
			printName.type = type;
			save(new File(storeRoot, DATA_OBJECT_NAME));
			nestToolManager.updateTools();
		} 
		return true;
	}
		
	public boolean setPrintName(PrintName.PrintNameType type) {
		if (printName.type != type) {			
			printName.type = type;
			save(new File(storeRoot, DATA_OBJECT_NAME));
			nestToolManager.updateTools();
		}
		return true;
	}
	
	/**
	 * Sets the custom name and switches the type to CUSTOM; a rejected name leaves both unchanged
	 * and returns false.
	 */
	public boolean setPrintName(String name) {				
		if (!printName.setCustomName(name)) {
			return false;
		}	
		printName.type = PrintName.PrintNameType.CUSTOM;
		save(new File(storeRoot, DATA_OBJECT_NAME));
		nestToolManager.updateTools();
		return true;
	}
	
	//End Nest Display UI Property Methods
	
	public JobManager getJobManager(){
		return jobManager;
	}
	
	@Override
	public void cutterConstraintsChanged(CutterConstraints cc) {
		// Passes the current constraints as the new value and the changed ones as valueMover.
		// Settings are reapplied unless the two compare equal and the printer settings are
		// unchanged.
		setDeviceConstraints(printerSettings, cutterConstraints, cc);
	}
	
	// IServiceRequestModifier implementation
	
	private class RIPRequestModifier implements IServiceRequestModifier {
		private long timestamp;
		
		@Override
		public void onQueueTimeUpdated(long timestamp) {
			this.timestamp = timestamp;
		}

		@Override
		public long getQueueTime() {
			return timestamp;
		}

		@Override
		public void onMediaUpdated(IServiceRequest request) {
			// Writes the request's media into the live printer settings without saving or
			// refreshing.
			printerSettings.setMedia(request.getMedia());
		}
		
		@Override
		public void modifyServiceRequest(ServiceRequest sr)
		{
			// Only RIP requests are changed, and only while printer settings exist: the printer,
			// media and mode names are added to the request's data tree and the mode object is set
			// on it.
			if(sr instanceof RipServiceRequest)
			{
				if(printerSettings != null)
				{
					DataTree tree = sr.getTree();
					tree.addNode("printer", printerSettings.getPrinterName());
					// The media group is appended in brackets, as in "Media [Group]", unless it is
					// the default group's display name (compared ignoring case), in which case the
					// media name stands alone.
					if (!(printerSettings.getMediaGroupName().equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME)))
					{
						tree.addNode("media", printerSettings.getMediaName() + " [" + printerSettings.getMediaGroupName() + "]");
					}
					else
					{
						tree.addNode("media", printerSettings.getMediaName());
					}
					tree.addNode("mode", printerSettings.getModeName());
					((RipServiceRequest)sr).setMode(printerSettings.getMode());
				}
			}
		}
		
		public Resolution getPrintResolution()
		{
			return printerSettings.getPrintResolution();
		}
		
		@Override
		public Resolution getRipResolution()
		{
			// Each axis of the print resolution is reduced separately according to the performance
			// setting.
			return new Resolution(getAdjustedResolution(printerSettings.getPrintResolution().getResX()), getAdjustedResolution(printerSettings.getPrintResolution().getResY()));
		}
		
		//Return adjusted resolution based on performance settings in Onyx settings (resolution passed in)
		public double getAdjustedResolution(double resolution)
		{
			// Reads the performance property again on each call instead of using the cached
			// ripPerformance field.
			String performanceSetting = OnyxApp.getProperty("performance", "2");
			RipPerformance ripPerformance = RipPerformance.find(Integer.parseInt(performanceSetting));
			
			// Above 600, each level returns a fixed value; at 600 or below it scales. For example,
			// mid turns 720 into 400 and 360 into 252, highest turns 600 into 0.25×600=150, and
			// low turns 600 into 480. A value the switch does not list returns the resolution
			// unchanged.
			switch(ripPerformance)
			{
				case lowest:
					if (resolution > 600)
					{
						return 540;
					}
					return 0.90 * resolution;
				case low:
					if (resolution > 600)
					{
						return 480;
					}
					return 0.80 * resolution;
				case mid:
					if (resolution > 600)
					{
						return 400;
					}
					return 0.70 * resolution;
				case high:
					if (resolution > 600)
					{
						return 300;
					}
					return 0.50 * resolution;
				case highest:
					if (resolution > 600)
					{
						return 150;
					}
					return 0.25 * resolution;
				default:
					return resolution;
			}
		}
	}
	
	/**
	 * Parses a whole PageManager from the XML. An XStreamException is logged and gives null, so
	 * newInstance falls back to a default manager. A root of another type fails the cast with a
	 * ClassCastException, which is not caught here.
	 */
	private static PageManager load(InputStream inStream, boolean createCopy) {
		PageManager pageManager = null;
		if(inStream != null) {
			try {
				pageManager = (PageManager)getXStream(createCopy).fromXML(inStream);
			} catch (XStreamException e) {
				ErrorLog.getInstance().logError("Incompatible/corrupt saved job");
			}
		
		}
		return pageManager;
	}
	
	/**
	 * A null file is ignored. The whole persisted state replaces the file's contents as UTF-8 XML.
	 * If the file cannot be opened, nothing is written and nothing is logged; other I/O and
	 * XStream errors are logged, and the writer is closed in every case.
	 */
	private void save(File file) {
		if(file == null) {
			return;
		}
		
		XStream xstream = getXStream(false);
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(file, "UTF-8");
			xstream.toXML(this,writer);
		} catch (FileNotFoundException e) {
		} catch (IOException | XStreamException e) {
			ErrorLog.getInstance().logError("Error saving settings file");
		} finally {
			if(writer != null) {
				writer.close();
			}
		}
	}
	
	static XStream getXStream(boolean createCopy) {
		// A new XStream is built for every load and save. The default security setup admits only
		// the listed types: classes in onyx and all its subpackages, and classes directly in
		// java.awt.
		XStream xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] {"onyx.**", "java.awt.*"});
		
		//common aliases need to be defined in the JobManager class
		JobManager.buildAliasList(xstream);
		
		// The PageManager converter receives createCopy, which is how the load path passes its
		// copy flag through to deserialization.
		xstream.registerConverter(new PageManager$PageManagerConverter(createCopy));	
		
		xstream.registerConverter(new PrinterSettingsConverter());
		xstream.registerConverter(new ColorConverter());
		xstream.registerConverter(new CCXDataConverter());
		
		return xstream;
	}
}
