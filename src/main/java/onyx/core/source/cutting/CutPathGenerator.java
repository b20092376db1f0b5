/*
 * Turns a source page into a cut file through a chain of stages: load the page image, detect its
 * edges, trace contours into paths, then filter and smooth those paths into a cut file. Each stage
 * builds a Worker around its work object and a callback, then copies the registered status
 * listeners onto that worker. Each stage method first offers itself to the active-object delegate
 * and returns at once when the delegate accepts it as a method object. The cancelled flag stops
 * the chain at the next stage, and headless decides whether the outcome goes to dialogs or to the
 * IResponse.
 */
package onyx.core.source.cutting;

import java.util.LinkedList;

import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.core.cutpath.contourtrace.IContourTrace;
import onyx.core.cutpath.contourtrace.PavlidisContourTrace;
import onyx.core.cutpath.edgedetection.IEdgeDetector;
import onyx.core.source.ISourcePage;
import onyx.cutfile.ICutPath;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageDimension;

@LanguageResourceKey("core/sourcetool/cutting")
public class CutPathGenerator {

	PlanarImage image;
	ImageDimension size;
	LinkedList<ICutPath> paths;
	ISourcePage sourcePage;

	private CutPathGeneratorDisplayCutDialog cutFileDialog;
	private CutPathGeneratorStatusDialog statusDialog;
	Worker worker;
	private IResponse response;
	private final IActiveObjectDelegate activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	private boolean cancelled = false;
	private LinkedList<IStatusListener> listeners = new LinkedList<IStatusListener>();
	private boolean headless;

	CutFile acceptedCutFile;

	boolean removeInnerPaths = false;
	/**
	 * The preview panel treats this value as hundredths of a millimetre, so the default of 500 is
	 * 5 mm.
	 */
	int smallestPathSize = 500;
	int smoothingDrift = 15;
	boolean generatedPath = false;

	public boolean generatedPath() {
		return generatedPath;
	}

	private CutPathGenerator() {
	}

	public CutPathGenerator(ISourcePage sourcePage) {
		this();
		this.sourcePage = sourcePage;
	}

	/**
	 * Runs without dialogs; the response is notified on failure and on success.
	 */
	public void generateCutFile(boolean removeInner, int smallestPathSize, int smoothingDrift, IResponse response) {
		headless = true;

		this.smoothingDrift = smoothingDrift;
		this.smallestPathSize = smallestPathSize;
		this.removeInnerPaths = removeInner;

		this.generatedPath = true;

		this.response = response;
		process();
	}

	public void generateCutFileWithUI() {
		headless = false;

		// The status dialog is created before process so that it is among the listeners copied
		// onto the first Worker, and so that failed and finishCutFile have a dialog to dispose.
		statusDialog = new CutPathGeneratorStatusDialog(this);
		statusDialog.setVisible(true);
		addStatusListener(statusDialog);

		process();
	}

	public void addStatusListener(IStatusListener listener) {
		if (listener != null)
			listeners.add(listener);
	}

	public CutFile getCutFile() {
		return acceptedCutFile;
	}

	private void registerListeners(Worker worker) {
		for (IStatusListener lis : listeners)
			worker.addStatusListener(lis);
	}

	private void process() {
		// cancelled is private and only ever set to true, so a cancelled generator never starts
		// again.
		if (cancelled)
			return;

		LoadImageWorkerMessage message = new LoadImageWorkerMessage(this, sourcePage);
		worker = new Worker(message, new LoadImageCallback(this));
		registerListeners(worker);
	}

	final void detectEdges() {
		// When queueActiveMethod returns true, the call has been handed to the delegate as a
		// DetectEdgesMethod; the same check opens every stage method below.
		if (activeDelegate.queueActiveMethod(new DetectEdgesMethod(this))) {
			return;
		}

		if (cancelled)
			return;

		if (image == null) {
			failed(getString("failed_loading_image"));
			return;
		}
		
		IEdgeDetector edgeDetector = IEdgeDetector.Factory.getEdgeDetector(IEdgeDetector.BACKGROUND);
		edgeDetector.setImage(image);
		// The callback is built with the detector, which is the argument detectContours takes;
		// each later stage passes its work object on in the same way.
		worker = new Worker(edgeDetector, new EdgeDetectedCallback(this, edgeDetector));
		registerListeners(worker);
		worker.sendStatus(new EdgeStatusListener(this));


	}

	final void detectContours(IEdgeDetector edgeDetector) {
		if (activeDelegate.queueActiveMethod(new DetectContoursMethod(this, edgeDetector))) {
			return;
		}

		if (cancelled)
			return;

		// The edge detector's output replaces the loaded image, and a null result counts as an
		// edge-detection failure.
		image = edgeDetector.getImage();
		if (image == null) {
			failed(getString("failed_detecting_edges"));
			return;
		}
		IContourTrace contourTrace = new PavlidisContourTrace();
		contourTrace.setImage(image, size.getResolution());
		worker = new Worker(contourTrace, new ContoursTracedCallback(this, contourTrace));
		registerListeners(worker);
		worker.sendStatus(new ContourStatusListener(this));
	}

	final void processCutFile(IContourTrace contourTrace) {
		if (activeDelegate.queueActiveMethod(new ProcessCutFileMethod(this, contourTrace))) {
			return;
		}

		if (cancelled)
			return;

		paths = contourTrace.getPaths();
		// The image reference is dropped once the paths are taken, while the traced paths stay on
		// the generator.
		image = null;

		if (paths == null || paths.size() == 0) {
			failed(getString("failed_generating_paths"));
			return;
		}

		CutFile cutfile = new CutFile();
		ProcessCutFileWorkerMessage cutMessage = new ProcessCutFileWorkerMessage(this, cutfile, paths, removeInnerPaths);
		worker = new Worker(cutMessage, new CutFileProcessedCallback(this, cutfile));
		registerListeners(worker);
	}

	final void finishCutFile(CutFile cutfile) {
		if (activeDelegate.queueActiveMethod(new FinishCutFileMethod(this, cutfile))) {
			return;
		}

		if (cancelled)
			return;

		if (cutfile == null || cutfile.getShapes().isEmpty()) {
			failed(getString("failed_generating_paths"));
			return;
		}

		// In UI mode the status dialog is replaced by the preview dialog; the IResponse is only
		// called in headless mode.
		if (!headless) {
			statusDialog.dispose();
			statusDialog = null;
			cutFileDialog = new CutPathGeneratorDisplayCutDialog(this, cutfile);
			cutFileDialog.setVisible(true);
		}
		else {
			if (response != null)
				response.respond();
		}
	}

	/**
	 * In UI mode this needs statusDialog to be non-null, as set by generateCutFileWithUI; any
	 * response is notified in either mode.
	 */
	private void failed(String reason) {
		if (!headless) {
			statusDialog.dispose();
			statusDialog = null;

			CutPathGeneratorFailedDialog failedDialog = new CutPathGeneratorFailedDialog(reason);
			failedDialog.setVisible(true);
		}
		
		if(response != null)
			response.respond();
	}

	final void cancelWorker() {
		// worker must already exist, so this is only valid after process has run; the flag is then
		// seen by whichever stage starts next.
		worker.cancel();
		this.cancelled = true;
		image = null;
	}

	final String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

}
