/*
 * Represents one placed image file with its print settings (border, label, marks, color data, cut
 * border), its pages and the states of interpreting, preview ripping and print ripping. The
 * constructor probes the file for a size and, when one is found, creates a single page. Otherwise
 * the source is treated as vector, and loadRipImages creates its pages from the first ripped
 * images. Border, label, marks and cut-border edits are registered as undo commands per page.
 * Those commands write the package-private fields under changeLock and call notifyListeners, which
 * runs after the lock is released. The source also listens for custom crop mark messages.
 */
package onyx.core.source;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import onyx.core.cutfile.CutFile;
import onyx.core.labels.ITextSourceLabel;
import onyx.core.marks.CustomCropMarkFactory;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.marks.messages.CustomCropMarkDeletedMessage;
import onyx.core.marks.messages.CustomCropMarkUpdatedMessage;
import onyx.core.placement.IPlacementTarget;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.messages.RipLoadedMessage;
import onyx.core.source.sourcebleed.BleedCommandType;
import onyx.core.source.sourcelabel.LabelCommandType;
import onyx.core.source.sourcemark.MarkCommandType;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

@LanguageResourceKey("core/source")
public class Source implements IRipable, CCXDataProvider, ISource, ISubscriber {
	/**
	 * Dedicated lock type. Code that synchronizes on a Source instance therefore does not contend
	 * with changeLock.
	 */
	static class SourceChangeLock {
	}

	/**
	 * Package-visible so the command classes can take this same lock when they write the owner's
	 * fields.
	 */
	final SourceChangeLock changeLock;
	/**
	 * Transient, so a deserialized instance can have null listeners; addSourceChangeListener
	 * recreates the Vector in that case.
	 */
	private transient Vector<SourceChangeListener> listeners;
	private transient SourceState sourceState;
	private transient boolean needsThumbnailRip;
	private transient ProcessState previewState;
	private transient ProcessState printState;
	private Collection<ISourcePage> sourcePageList;
	private File sourceFile;
	protected IPlacementTarget placementTarget;
	SourceBorder sourceBorder;
	ArrayList<ISourceMarkFactory> sourceMarks;
	ITextSourceLabel sourceLabel;
	public CutFile originalCutFile;
	boolean cutImageBorder;
	private boolean pickingColor;
	private CCXData ccx;
	private boolean useColorTable;
	private boolean isVector;
	private boolean isLabImage;
	private RipStatus ripStatus;
	private int retryCounter;
	private static final int RETRY_ATTEMPTS = 0;
	private static final String NATIVE_LIBRARY = "OnxJNI";
	private static boolean nativeLoaded;
	static {
		// Loads the native library once for the class; the two native methods are only called when
		// nativeLoaded is true. If RegisterNatives throws, nativeLoaded keeps its default false.
		// LinkageError is caught alongside exceptions, so a failed native binding is logged
		// instead of aborting class initialization.
		try {
			if (DllLoader.load("OnxJNI")) {
				RegisterNatives();
				nativeLoaded = true;
			} else {
				nativeLoaded = false;
			}
		} catch (Exception | LinkageError e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
	}

	/**
	 * Base setup shared by every public constructor. It sets no pages, UNINTERPRETED, both rip
	 * states UNPROCESSED and a pending thumbnail rip. It also sets no border, label or marks, and
	 * subscribes to custom crop mark update and delete messages. Spot color table use follows the
	 * security provider's layout feature check.
	 */
	private Source() {
		retryCounter = 0;
		cutImageBorder = false;
		pickingColor = false;
		changeLock = new SourceChangeLock();
		sourcePageList = new LinkedList<ISourcePage>();
		sourceState = SourceState.UNINTERPRETED;
		needsThumbnailRip = true;
		previewState = ProcessState.UNPROCESSED;
		printState = ProcessState.UNPROCESSED;
		ccx = CCXData.default_AllICCsOn;
		useColorTable = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
				Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING);
		sourceBorder = new SourceBorder(SourceBorder.BorderType.BORDER_NONE, null, null);
		sourceLabel = null;
		sourceMarks = new ArrayList<ISourceMarkFactory>();
		ripStatus = new RipStatus();
		listeners = new Vector<SourceChangeListener>();
		Messenger.subscribe(this, CustomCropMarkUpdatedMessage.CUSTOM_CROP_MARK_UPDATED);
		Messenger.subscribe(this, CustomCropMarkDeletedMessage.CUSTOM_CROP_MARK_DELETED);
	}

	/**
	 * Convenience constructors pass null for what they lack; a null imageSizeMM makes the main
	 * constructor read the size from the file.
	 */
	public Source(File sourceFile, IPlacementTarget placementTarget, ImageDimension imageSizeMM) {
		this(sourceFile, placementTarget, imageSizeMM, null);
	}

	public Source(File sourceFile, IPlacementTarget placementTarget) {
		this(sourceFile, placementTarget, null, null);
	}

	public Source(File sourceFile, IPlacementTarget placementTarget, Dimension maximumSizemm) {
		this(sourceFile, placementTarget, null, maximumSizemm);
	}

	/**
	 * A null or missing file leaves the source UNINTERPRETED with no pages and isVector false.
	 */
	public Source(File sourceFile, IPlacementTarget placementTarget, ImageDimension imageSizeMM,
			Dimension maximumSizemm) {
		this();
		this.sourceFile = sourceFile;
		this.placementTarget = placementTarget;
		boolean interpreted = false;
		if (sourceFile != null && sourceFile.exists()) {
			if (nativeLoaded) {
				// isLabImage stays false when the native library did not load.
				isLabImage = isLabFile(sourceFile.getAbsolutePath());
			}
			if (imageSizeMM == null) {
				imageSizeMM = ImageInfo.getSize(sourceFile);
			}
			// No size from ImageInfo marks the file as vector. Its pages are then created by
			// loadRipImages after the first rip.
			interpreted = imageSizeMM != null;
			isVector = !interpreted;
			if (interpreted) {
				// A null magnification means no scaling is needed, and the page keeps its default
				// magnification.
				Point2D magnification = calculatePreferredSize(maximumSizemm, imageSizeMM);
				SourcePage page = new SourcePage(this, imageSizeMM);
				sourcePageList.add(page);
				if (magnification != null) {
					page.setMagnification(magnification.getX(), magnification.getY());
				}
				sourceState = SourceState.INTERPRETED;
			}
		}
	}

	@Override
	public void revertToOriginalSettings() {
		boolean useColorTable = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
				Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING);
		synchronized (changeLock) {
			ccx = CCXData.default_AllICCsOn;
			this.useColorTable = useColorTable;
			sourceBorder = new SourceBorder(SourceBorder.BorderType.BORDER_NONE, null, null);
			sourceLabel = null;
			sourceMarks = new ArrayList<ISourceMarkFactory>();
			ripStatus = new RipStatus();
			cutImageBorder = false;
		}
		ISourcePage[] toArray;
		for (int length = (toArray = getSourcePagesSynchronized()).length, i = 0; i < length; ++i) {
			ISourcePage sp = toArray[i];
			sp.loadDefaultSettings();
			UndoManager.getInstance().removeOwnerCommands(sp);
		}
		notifyListeners(true, false);
	}

	@Override
	public void addSourceChangeListener(SourceChangeListener listener) {
		if (listeners == null) {
			listeners = new Vector<SourceChangeListener>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeSourceChangeListener(SourceChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public ImageDimension getRipSize() {
		Resolution defaultResolution = Resolution.getScreenResolution();
		int widthMM = 0;
		int heightMM = 0;
		ISourcePage[] pages = null;
		boolean localIsVector = false;
		// Copies the pages and the vector flag under the lock, then does all arithmetic without
		// holding it.
		synchronized (changeLock) {
			pages = sourcePageList.toArray(new ISourcePage[0]);
			localIsVector = isVector;
		}
		if (localIsVector) {
			if (pages.length > 0) {
				ISourcePage[] toArray2;
				for (int length = (toArray2 = pages).length, i = 0; i < length; ++i) {
					ISourcePage gp = toArray2[i];
					ImageDimension dim = gp.getOriginalSize();
					// Overwritten on each pass, so the resolution of the last page in the list is
					// the one used.
					defaultResolution = dim.getResolution();
					Point2D.Double magnification = gp.getMagnification();
					widthMM = Math.max(widthMM, (int) (dim.getWidthmm() * magnification.x));
					heightMM = Math.max(heightMM, (int) (dim.getHeightmm() * magnification.y));
				}
			} else {
				widthMM = UnitConvert.inches2mm(0.25);
				heightMM = widthMM;
			}
			return new ImageDimension(defaultResolution, new Dimension(defaultResolution
					.mm2PixelsX(widthMM), defaultResolution.mm2PixelsY(heightMM)));
		}
		if (pages.length > 0) {
			ISourcePage gp2 = pages[0];
			ImageDimension dim2 = gp2.getOriginalSize();
			Point2D.Double magnification2 = gp2.getMagnification();
			// Divides the resolution by the magnification so the page's original pixel count maps
			// to its magnified physical size in mm.
			defaultResolution = dim2.getResolution().getScaledInstance(1.0 / magnification2.x,
					1.0 / magnification2.y);
			return ImageDimension.calculateAdjustedSize(dim2, new Dimension(defaultResolution
					.pixels2mmX(dim2.getWidthPixels()), defaultResolution.pixels2mmY(dim2
					.getHeightPixels())));
		}
		widthMM = UnitConvert.inches2mm(0.25);
		heightMM = widthMM;
		return new ImageDimension(defaultResolution, new Dimension(defaultResolution
				.mm2PixelsX(widthMM), defaultResolution.mm2PixelsY(heightMM)));
	}

	@Override
	public boolean isVector() {
		synchronized (changeLock) {
			return isVector;
		}
	}

	public boolean isLabImage() {
		synchronized (changeLock) {
			return isLabImage;
		}
	}

	@Override
	public boolean usesColorTable() {
		synchronized (changeLock) {
			return useColorTable;
		}
	}

	@Override
	public void useColorTable(boolean useColorTable) {
		synchronized (changeLock) {
			this.useColorTable = useColorTable;
			needsThumbnailRip = true;
		}
		invalidatePreviewState();
		invalidatePrintState();
		notifyListeners(false, false);
	}

	@Override
	public boolean isToBePrinted() {
		for (ISourcePage page : sourcePageList) {
			if (!page.isToBePrinted()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public IPlacementTarget getPlacementTarget() {
		synchronized (changeLock) {
			return placementTarget;
		}
	}

	@Override
	public CCXData getCCXData() {
		synchronized (changeLock) {
			return ccx;
		}
	}

	@Override
	public void setCCXData(CCXData data) {
		// Compares by reference, so passing the same CCXData object again triggers no invalidation
		// or notification.
		boolean changed = false;
		synchronized (changeLock) {
			changed = (data != ccx);
			ccx = data;
			if (changed) {
				needsThumbnailRip = true;
			}
		}
		if (changed) {
			invalidatePreviewState();
			invalidatePrintState();
			notifyListeners(false, false);
		}
	}

	@Override
	public int[] getRipPageNums() {
		if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
				Definitions.LayoutFeature.LAYOUTFEATURE_MULTI_PAGE_IMAGES)) {
			return new int[] { 1 };
		}
		ISourcePage[] sourcePagesSynchronized;
		if ((sourcePagesSynchronized = getSourcePagesSynchronized()).length == 0) {
			return new int[] { -1 };
		}
		Vector<Integer> pageNums = new Vector<Integer>();
		ISourcePage[] array;
		for (int length = (array = sourcePagesSynchronized).length, i = 0; i < length; ++i) {
			ISourcePage sp = array[i];
			if (sp.isToBePrinted()) {
				pageNums.add(sp.getPageNumber());
			}
		}
		int[] asInt = new int[pageNums.size()];
		Iterator<Integer> iterator = pageNums.iterator();
		for (int i2 = 0; i2 < asInt.length; ++i2) {
			asInt[i2] = iterator.next();
		}
		return asInt;
	}

	@Override
	public void loadRipImages(ISourceImage[] sourceImages, int[] pageNumbers,
			RipRequest.Type requestType) {
		// A null array means the rip produced nothing. Unless retryCounter is negative, the
		// counter is reset and the state becomes INTERPRETING_FAILED; listeners then get reloaded
		// true.
		if (sourceImages == null) {
			synchronized (changeLock) {
				if (retryCounter < 0) {
					++retryCounter;
				} else {
					retryCounter = 0;
					sourceState = SourceState.INTERPRETING_FAILED;
				}
			}
			notifyListeners(true, false);
			return;
		}
		boolean pagesExist = false;
		synchronized (changeLock) {
			sourceState = SourceState.INTERPRETED;
			// The flag is true when pages already exist. False leads to the branch that creates the
			// pages.
			pagesExist = !sourcePageList.isEmpty();
		}
		// First load: one page per image, numbered from 1 in array order and sized from its image.
		// Each image goes into the page slot matching requestType. Listeners then see reloaded
		// true, a RipLoadedMessage is published and the placement target is told the pages exist.
		if (!pagesExist) {
			// No pages yet: create one page per ripped image
			int n = 1;
			ISourceImage[] array;
			for (int length = (array = sourceImages).length, i = 0; i < length; ++i) {
				ISourceImage sourceImage = array[i];
				ISourcePage sp = new SourcePage(this, sourceImage.getSize(), n++);
				switch (requestType) {
				case STUB: {
					sp.loadStubImage(sourceImage);
					break;
				}
				case PREVIEW: {
					sp.loadPreviewImage(sourceImage);
					break;
				}
				case PRINT: {
					sp.loadPrintImage(sourceImage);
					break;
				}
				default: {}
				}
				synchronized (changeLock) {
					sourcePageList.add(sp);
				}
			}
			// On this path only a STUB request changes a state flag; previewState and printState
			// are left as they were.
			if (requestType.equals(RipRequest.Type.STUB)) {
				synchronized (changeLock) {
					needsThumbnailRip = false;
				}
			}
			notifyListeners(true, false);
			Messenger.publish(this, new RipLoadedMessage());
			placementTarget.sourcePagesLoaded(this);
		} else {
			// Pages already exist, so the state for the requested kind is set first. Then image i
			// is handed to page i, and images beyond the page count are skipped.
			synchronized (changeLock) {
				if (requestType.equals(RipRequest.Type.STUB)) {
					needsThumbnailRip = false;
				} else if (requestType.equals(RipRequest.Type.PREVIEW)) {
					previewState = ProcessState.PROCESSED_VALID;
				} else if (requestType.equals(RipRequest.Type.PRINT)) {
					printState = ProcessState.PROCESSED_VALID;
				}
			}
			for (int i = 0; i < sourceImages.length; ++i) {
				ISourceImage sourceImage = sourceImages[i];
				if (getSourcePagesSynchronized().length > i) {
					ISourcePage sp = getSourcePagesSynchronized()[i];
					switch (requestType) {
					case STUB: {
						sp.loadStubImage(sourceImage);
						break;
					}
					case PREVIEW: {
						sp.loadPreviewImage(sourceImage);
						break;
					}
					case PRINT: {
						sp.loadPrintImage(sourceImage);
						break;
					}
					default: {}
					}
				}
			}
			notifyListeners(false, false);
			Messenger.publish(this, new RipLoadedMessage());
		}
	}

	@Override
	public File getInputFile() {
		synchronized (changeLock) {
			return sourceFile;
		}
	}

	@Override
	public SourceState getSourceState() {
		synchronized (changeLock) {
			return sourceState;
		}
	}

	@Override
	public void invalidateImages(boolean keepCached, boolean needsThumbnail) {
		synchronized (changeLock) {
			needsThumbnailRip = needsThumbnail;
		}
		invalidatePreviewState();
		invalidatePrintState();
		ISourcePage[] sourcePagesSynchronized;
		for (int length = (sourcePagesSynchronized = getSourcePagesSynchronized()).length, i = 0; i < length; ++i) {
			ISourcePage sp = sourcePagesSynchronized[i];
			sp.invalidateImages(keepCached);
		}
	}

	@Override
	public boolean needsThumbnailRip() {
		synchronized (changeLock) {
			return needsThumbnailRip;
		}
	}

	@Override
	public ProcessState getPreviewState() {
		synchronized (changeLock) {
			return previewState;
		}
	}

	@Override
	public void setPreviewState(ProcessState newState) {
		synchronized (changeLock) {
			previewState = newState;
		}
	}

	@Override
	public void setPrintState(ProcessState newState) {
		synchronized (changeLock) {
			printState = newState;
		}
	}

	/**
	 * UNPROCESSED is left alone because nothing has been ripped yet. Any other state, including
	 * PROCESSED_RELOAD, becomes PROCESSED_INVALID.
	 */
	protected void invalidatePreviewState() {
		synchronized (changeLock) {
			if (previewState != ProcessState.UNPROCESSED) {
				previewState = ProcessState.PROCESSED_INVALID;
			}
		}
	}

	@Override
	public void refreshRequested() {
		invalidatePreviewState();
		invalidatePrintState();
		notifyListeners(false, false);
	}

	@Override
	public void reloadRequested() {
		synchronized (changeLock) {
			sourceState = SourceState.UNINTERPRETED;
			previewState = ProcessState.PROCESSED_RELOAD;
			printState = ProcessState.PROCESSED_RELOAD;
		}
		notifyListeners(false, false);
	}

	@Override
	public void retileRequested() {
		notifyListeners(false, true);
	}

	@Override
	public ProcessState getPrintState() {
		synchronized (changeLock) {
			return printState;
		}
	}

	@Override
	public void setRipProgress(RipStatus progress) {
		synchronized (changeLock) {
			ripStatus = progress;
		}
	}

	@Override
	public RipStatus getRipStatus() {
		synchronized (changeLock) {
			return ripStatus;
		}
	}

	protected void invalidatePrintState() {
		synchronized (changeLock) {
			if (printState != ProcessState.UNPROCESSED) {
				printState = ProcessState.PROCESSED_INVALID;
			}
		}
	}

	@Override
	public void setSourceState(SourceState newSourceState) {
		synchronized (changeLock) {
			sourceState = newSourceState;
		}
	}

	/**
	 * Array snapshot taken under the lock, so callers can iterate without holding it while other
	 * threads add pages.
	 */
	private ISourcePage[] getSourcePagesSynchronized() {
		synchronized (changeLock) {
			return sourcePageList.toArray(new ISourcePage[0]);
		}
	}

	@Override
	public ArrayList<ImageDimension> getSize() {
		ArrayList<ImageDimension> sizes = new ArrayList<ImageDimension>();
		ISourcePage[] sourcePagesSynchronized;
		for (int length = (sourcePagesSynchronized = getSourcePagesSynchronized()).length, i = 0; i < length; ++i) {
			ISourcePage sp = sourcePagesSynchronized[i];
			sizes.add(sp.getOriginalSize());
		}
		return sizes;
	}

	@Override
	public ArrayList<ISourcePage> getSourcePageList() {
		synchronized (changeLock) {
			return new ArrayList<ISourcePage>(sourcePageList);
		}
	}

	@Override
	public Collection<IRipable> getAllRipables() {
		LinkedList<IRipable> list;
		(list = new LinkedList<IRipable>()).add(this);
		ISourcePage[] sourcePagesSynchronized;
		for (int length = (sourcePagesSynchronized = getSourcePagesSynchronized()).length, i = 0; i < length; ++i) {
			ISourcePage sp = sourcePagesSynchronized[i];
			list.addAll(sp.getAllRipables());
		}
		return list;
	}

	@Override
	public String toString() {
		synchronized (changeLock) {
			return sourceFile.getAbsolutePath();
		}
	}

	@Override
	public boolean isPickingColor() {
		synchronized (changeLock) {
			return pickingColor;
		}
	}

	@Override
	public void setPickingColor(boolean pickingColor2) {
		synchronized (changeLock) {
			pickingColor = pickingColor2;
		}
	}

	@Override
	public SourceBorder getSourceBorder() {
		synchronized (changeLock) {
			// Returns a copy; the stored border changes only through the commands from
			// setSourceBorder or through revertToOriginalSettings.
			return new SourceBorder(sourceBorder);
		}
	}

	@Override
	public ITextSourceLabel getSourceLabel() {
		synchronized (changeLock) {
			return (sourceLabel == null) ? null : sourceLabel.clone();
		}
	}

	@Override
	public ArrayList<ISourceMarkFactory> getSourceMarks() {
		ArrayList<ISourceMarkFactory> newList = new ArrayList<ISourceMarkFactory>();
		ISourceMarkFactory[] marksarray = new ISourceMarkFactory[0];
		synchronized (changeLock) {
			if (sourceMarks != null) {
				marksarray = sourceMarks.toArray(marksarray);
			}
		}
		ISourceMarkFactory[] array;
		for (int length = (array = marksarray).length, i = 0; i < length; ++i) {
			ISourceMarkFactory f;
			if ((f = array[i]) instanceof CustomCropMarkFactory) {
				newList.add(f);
			} else {
				newList.add(f.clone());
			}
		}
		return newList;
	}

	@Override
	public void setSourceBorder(SourceBorder border, BleedCommandType type) {
		for (ISourcePage page : getSourcePageList()) {
			UndoManager.getInstance().addCommand(page, new BleedCommand(this, border, type));
		}
	}

	@Override
	public void setSourceLabel(ITextSourceLabel label, LabelCommandType type) {
		for (ISourcePage page : getSourcePageList()) {
			UndoManager.getInstance().addCommand(page, new LabelCommand(this, label, type));
		}
	}

	@Override
	public void setSourceMarks(Collection<ISourceMarkFactory> collection, MarkCommandType type) {
		for (ISourcePage page : getSourcePageList()) {
			UndoManager.getInstance().addCommand(page, new MarksCommand(this, collection, type));
		}
	}

	@Override
	public void setCutImageBorder(boolean value) {
		for (ISourcePage page : getSourcePageList()) {
			UndoManager.getInstance().addCommand(page,
					new WeedBorderCommand(this, page, value));
		}
	}

	@Override
	public boolean hasCutImageBorder() {
		synchronized (changeLock) {
			return cutImageBorder;
		}
	}

	/**
	 * Iterates over an array copy, so a listener may add or remove listeners during its callback
	 * without disturbing the loop.
	 */
	final void notifyListeners(boolean reloaded, boolean relayoutNeeded) {
		for (SourceChangeListener listener : listeners.toArray(new SourceChangeListener[0])) {
			listener.sourceChanged(this, reloaded, relayoutNeeded);
		}
	}

	@Override
	public void receiveMessage(Object sender, Message msg) {
		if (msg instanceof CustomCropMarkUpdatedMessage) {
			ISourceMarkFactory updatedMark = ((CustomCropMarkUpdatedMessage) msg)
					.getUpdatedMark();
			for (ISourceMarkFactory mark : getSourceMarks()) {
				if (updatedMark == mark) {
					notifyListeners(false, true);
					break;
				}
			}
		} else if (msg instanceof CustomCropMarkDeletedMessage) {
			ISourceMarkFactory deletedMark = ((CustomCropMarkDeletedMessage) msg)
					.getDeletedMark();
			for (ISourceMarkFactory mark : getSourceMarks()) {
				if (deletedMark == mark) {
					synchronized (changeLock) {
						sourceMarks.remove(mark);
					}
					notifyListeners(false, true);
					break;
				}
			}
		}
	}

	@Override
	public CCXData getProfileData() {
		synchronized (changeLock) {
			return ccx;
		}
	}

	/**
	 * Localized lookup keyed on the Source class; the command classes use it for their undo names.
	 */
	public static String getString(String name) {
		return ResourceProvider.Factory.getInstance().getString(Source.class, name);
	}

	/**
	 * Returns a uniform scale that fits the image inside the maximum size, or null when no scaling
	 * is needed. A non-positive maximum dimension leaves that axis unbounded; if both are
	 * non-positive the result is null. Example: a 400x300 mm image with a 200x200 maximum exceeds
	 * on both axes, so sx=0.5 and sy≈0.667, and 0.5 is used for both. A 400x100 image gives 0.5
	 * from the width alone. An image that fits keeps 1.0 and yields null.
	 */
	private static Point2D calculatePreferredSize(Dimension maxSizeMM, ImageDimension imageSizeMM) {
		double sx = 1.0;
		double sy = 1.0;
		if (maxSizeMM != null && imageSizeMM != null) {
			if (maxSizeMM.getWidth() <= 0.0 && maxSizeMM.getHeight() <= 0.0) {
				return null;
			}
			if (imageSizeMM.getWidthmm() > maxSizeMM.width
					&& imageSizeMM.getHeightmm() > maxSizeMM.height) {
				sx = ((maxSizeMM.getWidth() <= 0.0) ? 1.0 : (maxSizeMM.getWidth() / imageSizeMM
						.getWidthmm()));
				sy = ((maxSizeMM.getHeight() <= 0.0) ? 1.0 : (maxSizeMM.getHeight() / imageSizeMM
						.getHeightmm()));
				// The smaller factor is used for both axes so the aspect ratio is preserved.
				if (sx > sy) {
					sx = sy;
				} else {
					sy = sx;
				}
			} else if (maxSizeMM.getWidth() > 0.0 && imageSizeMM.getWidthmm() > maxSizeMM.width) {
				sx = (sy = maxSizeMM.getWidth() / imageSizeMM.getWidthmm());
			} else if (maxSizeMM.getHeight() > 0.0 && imageSizeMM.getHeightmm() > maxSizeMM.height) {
				sx = (sy = maxSizeMM.getHeight() / imageSizeMM.getHeightmm());
			}
			if (sx == 1.0 && sy == 1.0) {
				return null;
			}
			return new Point2D.Double(sx, sy);
		} else {
			return null;
		}
	}

	private static native void RegisterNatives();

	/**
	 * Called only when nativeLoaded is true.
	 */
	private static native boolean isLabFile(String path);
}
