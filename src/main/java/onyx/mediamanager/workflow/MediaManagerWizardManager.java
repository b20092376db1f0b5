package onyx.mediamanager.workflow;

import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;

import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Manager class of the workflow wizard manager. It is responsible for maintaining the current workflow state cohesive upon changes 
 * to the main components of the MediaManager (Printer, Mode, and Media).
 * @see BasicWizardManager
 * @see IPrinterUpdateListener
 * @see IModeUpdateListener
 * @see IMediaUpdateListener
 */
public class MediaManagerWizardManager extends BasicWizardManager implements IMediaUpdateListener, IModeUpdateListener, IPrinterUpdateListener {

	/**
	 * Constructor
	 * @param parent As the frame or dialog that owns this dialog.
	 * @param wizard As the main workflow wizard.
	 * @param background As the background color.
	 * @param foreground As the foreground color.
	 */
	public MediaManagerWizardManager(Window parent, IWizard wizard, Color background, Color foreground) {
		super(parent, wizard, background, foreground);

		// Registers with all three update managers so printer, mode and media changes reach this
		// manager; cleanupListeners() must be called to undo this.
		PrinterUpdateManager.addListener(this);
		ModeUpdateManager.addListener(this);
		MediaUpdateManager.addListener(this);
	}
	
	/**
	 * Delegates to the boolean constructor with false, so this form registers the same three
	 * listeners.
	 */
	public MediaManagerWizardManager(Window parent, IWizard wizard) {
		this(parent, wizard, false);
	}
	
	public MediaManagerWizardManager(Window parent, IWizard wizard, boolean background) {
		super(parent, wizard, background);

		// Same registration as the color constructor; both constructors must stay in step with
		// cleanupListeners().
		PrinterUpdateManager.addListener(this);
		ModeUpdateManager.addListener(this);
		MediaUpdateManager.addListener(this);
	}
	
	/**
	 * See implementation in superclass.
	 */
	public void processPrinterChange(Object source, IPrinter newPrinter) {
		printer = newPrinter;
	}
	
	/**
	 * See implementation in superclass.
	 */
	public void processModeChange(Object source, IMode newMode) {	
		mode = newMode;
		
		// A null mode clears the visited flag on every step and rebuilds the workflow, so no
		// progress carries over to the next mode.
		if (mode == null) {
			// Uncomplete steps and new workflow
			if (wizard != null) {
				ArrayList<IStep> steps = wizard.getSteps();
				if (steps != null) {
					Iterator<IStep> entries = steps.iterator();
					while (entries.hasNext()) {
						IStep step = (IStep)entries.next();
						step.setVisited(false);
					}
				}
				// Only reached when a wizard exists; with a null wizard just the UI refresh below
				// runs.
				updateWorkflow();
			}			
		}
		// Runs for every mode change, null or not, after the fields have been updated.
		updateManagerUI();
	}

	/**
	 * See implementation in superclass.
	 */
	public void processMediaChange(Object source, IMedia newMedia) {
		media = newMedia;
		updateManagerUI();
	}

	/**
	 * See implementation in superclass.
	 */
	@Override
	public void cleanupListeners() {
		// Must mirror the registrations made in the constructors, or the update managers keep
		// calling a disposed manager.
		PrinterUpdateManager.removeListener(this);
		ModeUpdateManager.removeListener(this);
		MediaUpdateManager.removeListener(this);
	}
}
