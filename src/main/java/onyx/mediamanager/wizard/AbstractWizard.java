/*
 * Base wizard that keeps an ordered list of steps and moves through them in response to navigation
 * buttons, breadcrumb clicks and mouse gestures, handing the display to an IWizardManager. Most
 * navigation handlers follow one pattern: return if the current step is busy, save or discard its
 * changes and notify dependents, clean it up, then either let the step consume the action or walk
 * the list to the nearest enabled neighbour. Forward moves pass through checkPrereqs, which shows
 * an error dialog listing missing steps and blocks the move. Every handler returns early until
 * setWizardManager has supplied a manager, and gestures act only while a BasicWizardManager's
 * dialog has focus.
 */
package onyx.mediamanager.wizard;

import com.smardec.mousegestures.MouseGestures;
import com.smardec.mousegestures.MouseGesturesListener;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.HTMLWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Class AbstractWizard implements methods to handle workflow navigation, mouse gestures and prerequisite checks.
 */
@LanguageResourceKey("mediamanager/wizard")
public abstract class AbstractWizard implements MouseGesturesListener, IWizard {
	
	/** A reference to the wizard manager. */
	protected IWizardManager manager;
	
	/** The list of steps. */
	protected Vector<IStep> steps;
	
	/** The helper class for mouse gestures. */
	protected MouseGestures mouseGestures;

	/** The last workflow identifier. */
	public static final String LAST_WORKFLOW      = "_LastWorkflow";
	
	/**
	 * Instantiates a new abstract wizard.
	 */
	public AbstractWizard() {
		// Gesture recognition starts as soon as the wizard is built; the only place it is stopped
		// is the window listener that setWizardManager registers on a BasicWizardManager.
		steps = new Vector<IStep>();
		mouseGestures = new MouseGestures();
		mouseGestures.addMouseGesturesListener(this);
		mouseGestures.start();
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#getSteps()
	 */
	public ArrayList<IStep> getSteps() {
		// Returns a copy, so callers can iterate or reorder it without touching the internal
		// vector.
		return new ArrayList<IStep>(steps);
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#setStepState(onyx.mediamanager.wizard.IStep, onyx.mediamanager.wizard.StepState)
	 */
	public void setStepState(IStep step, StepState state) {
		// The step and state arguments are not used here; the call only asks the manager to
		// refresh its UI.
		if (manager != null)
			manager.updateManagerUI();
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#stepClicked(onyx.mediamanager.wizard.IStep)
	 */
	public void stepClicked(IStep step) {
		if (manager == null || steps == null)
			return;

		IStep current;
		// Leaving the current step: a busy step blocks the click, and a step with unsaved changes
		// must save successfully or the wizard stays where it is.
		if ((current = manager.getCurrentStep()) != null) {
			if (current.isBusy())
				return;
			if (current.needsSaving()) {
				ErrorLog.getInstance().logDebug("Step [" + step.getName() + "] needs saving");
				if (!current.saveChanges()) {
					ErrorLog.getInstance().logDebug("Step [" + step.getName() + "] save failed");
					return; // save failed
				} else {
					ErrorLog.getInstance().logDebug("Step [" + step.getName() + "] save succeeded");
					current.updateDependents(this);
				}
			} else {
				ErrorLog.getInstance().logDebug("Step [" + step.getName() + "] does not need to be saved");
			}
		}
		// The current step is cleaned up before the target is checked, so clicking a disabled or
		// unknown step still cleans it up without switching.
		if (current != null)
			current.cleanup();

		// Only enabled steps in this wizard's own top-level list can be selected this way; a child
		// step not in steps is ignored.
		if (this.steps.contains(step) && step.isEnabled()) {
			if (!checkPrereqs(step))
				return;
			manager.setCurrentStep(step);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#setWizardManager(onyx.mediamanager.wizard.IWizardManager)
	 */
	public void setWizardManager(IWizardManager manager) { 
		this.manager = manager;
		// Only a BasicWizardManager exposes a window listener; when its window closes, the gesture
		// tracker is stopped and this wizard unregistered from it.
		if (manager instanceof BasicWizardManager) {
			((BasicWizardManager) manager).setWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					mouseGestures.stop();
					mouseGestures.removeMouseGesturesListener(AbstractWizard.this);
				}
			});
		}
	}
	
	/**
	 * Gets the wizard manager.
	 *
	 * @return the wizard manager
	 */
	public IWizardManager getWizardManager() { 
		return manager;
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#stepActivated(onyx.mediamanager.wizard.IStep)
	 */
	public void stepActivated(IStep step) {
		// The step and its direct children are marked visited, and a step still INVALID is
		// downgraded to INCOMPLETE once it is shown.
		step.setVisited(true);
		for (IStep child : step.getSteps()) {
			child.setVisited(true);
		}
		if (step.getState() == StepState.INVALID)
			step.setState(StepState.INCOMPLETE);
	}
	
	/* Navigation  methods */

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#backClicked()
	 */
	public void backClicked() {
		if (manager != null) {
			IStep current;
			if ((current = manager.getCurrentStep()) != null) {
				if (current.isBusy()) {
					ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] is busy, unable to go back.");
					return;
				}
				current.cleanup();
				if (!current.backClickHandled()) {
					// not consumed, so go back on our own
					int index = steps.indexOf(current);
					while(index > 0) {
						IStep previous;
						if ((previous = steps.get(index - 1)) != null && previous.isEnabled()) {
							manager.setCurrentStep(previous);
							return;
						}
						index--;
					}
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#cancelClicked()
	 */
	public void cancelClicked() {
		if (manager != null) {
			IStep current;
			if ((current = manager.getCurrentStep()) != null) {
				if (current.isBusy()) {
					ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] is busy, unable to go stop.");
					return;
				}
				// A true result means something was discarded, so dependent steps are told to
				// refresh.
				if (current.discardChanges()) {
					ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] discard changes succeeded");
					current.updateDependents(this);
				} else {
					ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] needs no discarding");
				}
				// Unless the step consumes the stop itself, a BasicWizardManager has its listeners
				// removed and its dialog disposed.
				if (!current.stopClickHandled()) {
					if (manager instanceof BasicWizardManager) {
						((BasicWizardManager) manager).cleanupListeners();
						((BasicWizardManager) manager).dispose();
					}
				}
				cleanup();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#stopClicked()
	 */
	public int stopClicked() {
		// Returns -1 when the wizard closed (the save succeeded or nothing needed saving), and 0
		// when there is no manager or current step, the step is busy, or the save failed; after a
		// failed save the steps are still cleaned up but the window stays open.
		if (manager != null) {
			IStep current;
			if ((current = manager.getCurrentStep()) != null) {
				if (current.isBusy()) {
					ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] is busy, unable to go stop.");
					return 0;
				}
				boolean success = true;
				if (current.needsSaving()) {
					ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] needs saving");
					if (!current.saveChanges()) {
						ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] save failed");
						success = false; // save failed
					} else {
						ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] save succeeded");
						current.updateDependents(this);
					}
				} else {
					ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] does not need to be saved");
				}
				if (success) {
					if (!current.stopClickHandled()) {
						if (manager instanceof BasicWizardManager) {
							((BasicWizardManager) manager).cleanupListeners();
							((BasicWizardManager) manager).dispose();
						}
					}
					cleanup();
					return -1;
				}
				cleanup();
			}
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#nextClicked()
	 */
	public void nextClicked() {
		if (manager != null) {
			IStep current;
			if ((current = manager.getCurrentStep()) != null) {
				if (current.isBusy())
					return;
				boolean success = true;
				if (current.needsSaving()) {
					ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] needs saving");
					if (!current.saveChanges()) {
						ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] save failed");
						success = false; // save failed
					} else {
						ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] save suceeded");
						current.updateDependents(this);
					}
				} else {
					ErrorLog.getInstance().logDebug("Step [" + current.getName() + "] does not need to be saved");
				}
				// The current step is cleaned up even when its save failed; in that case the
				// wizard simply stays on it.
				current.cleanup();
				if (success) {
					if (!current.nextClickHandled()) {
						// not consumed, so go on our own
						int index = steps.indexOf(current);
						// Walks forward to the first enabled successor; e.g. current A at index 0
						// with B disabled: B is skipped and C at index 2 is tried. If that first
						// enabled successor fails its prerequisites, the walk stops rather than
						// trying later steps.
						while(index >= 0 && index < steps.size() - 1) {
							IStep next;
							if ((next = steps.get(index + 1)) != null && next.isEnabled()) {
								if (!checkPrereqs(next))
									return;
								manager.setCurrentStep(next);
								return;
							}
							index++;
						}
					}
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#finishClicked()
	 */
	public void finishClicked() {
		// The result of finishClickHandled is not used, and cleanup of all steps runs even with no
		// manager or after a failed save.
		if (manager != null) {
			IStep current;
			if ((current = manager.getCurrentStep()) != null) {
				if (current.isBusy())
					return;
				boolean success = true;
				if (current.needsSaving()) {
					if (!current.saveChanges()) {
						success = false; // save failed
					} else {
						current.updateDependents(this);
					}
				}
				if (success)
					current.finishClickHandled();
			}
		}
		this.cleanup();
	}
	
	/* handle mouse gestures */
	
	/*
	 * (non-Javadoc)
	 * @see com.smardec.mousegestures.MouseGesturesListener#processGesture(java.lang.String)
	 */
	public void processGesture(String gesture) {
		if (manager == null)
			return;
		// Gestures are honoured only for a BasicWizardManager whose dialog exists and has focus;
		// any other manager ignores them.
		if (manager instanceof BasicWizardManager) {
			JDialog frame;
			if ((frame = ((BasicWizardManager) manager).getDialog()) == null || !frame.isFocused())
				return;
		} else {
			return;
		}
		IStep step = manager.getCurrentStep();
		int i = this.steps.indexOf(step);
		if (gesture.equals("L")) {
			if (i > 0)
				backClicked();
		} else if (gesture.equals("R")) {
			// "R" advances to the next step, or finishes when the current step is the last in the
			// list; "L" goes back only from a step after the first.
			if (i >= 0 && i < this.steps.size() - 1)
				nextClicked();
			else if (i == this.steps.size() - 1)
				finishClicked();
		} else if (gesture.equals("DR")) {
			stopClicked();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.smardec.mousegestures.MouseGesturesListener#gestureMovementRecognized(java.lang.String)
	 */
	public void gestureMovementRecognized(String gesture) {
		// we don't care about partial events.
	}
	
	/* workflow loading and saving */
	
	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#saveWizard(onyx.framework.repository.NamedNode)
	 */
	public void saveWizard(NamedNode node) {
		if (node == null)
			return;
		
		NamedNode last;
		// Records this wizard's name under LAST_WORKFLOW, then each step writes its own status
		// into the same node.
		last = node.createNamedNode(LAST_WORKFLOW);
		last.setAttribute("value", this.getName());
		last.addTo(node);
		
		for (IStep step : this.steps) {
			step.saveStepStatus(node);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.mediamanager.wizard.IWizard#loadWizard(onyx.framework.repository.NamedNode)
	 */
	public IStep loadWizard(NamedNode node) {
		IStep last = null;
		if (node == null)
			return null;
		
		// All steps are asked to load; the last one in list order that reports success is
		// returned, so later steps win.
		for (IStep step : this.steps) {
			if (step.loadStepStatus(node)) {
				last = step;
			}
		}

		return last;
	}
	
	/* helpers */
	
	/**
	 * Does the prereqs of the given step match the completed steps so far.
	 *
	 * @param step the step
	 * @return true, if the prereqs are met
	 */
	private boolean checkPrereqs(IStep step) {
		// Builds a localized message formatted with the step's name, followed by one line per
		// missing prerequisite; newlines become <br> after HTML wrapping for the dialog.
		if (!step.meetsPrerequisites(this)) {
			StringBuffer sb = new StringBuffer();
			Formatter fmt;
			fmt = new Formatter(sb);
			fmt.format(ResourceProvider.Factory.getInstance().getString(AbstractWizard.class,
					"prereqs_needed_fmt"), step.getName());
			fmt.close();
			sb.append("\n");
			Collection <IStep> all;
			// If the step reports unmet prerequisites but lists none missing, the move is allowed.
			if ((all = step.getMissingPrerequisites(this)).size() == 0)
				return true;
			for (IStep one : all)
				sb.append("\n" + one.getName());
			String msg;
			msg = HTMLWrapper.wrap(sb.toString()).replaceAll("\n", "<br>");
			new MessageDialog(msg,
					"", 
					JOptionPane.ERROR_MESSAGE, 
					true, false).showDialog(true);
			return false;
		}
		return true;
	}

	/**
	 * Gets the wizard state as an XML document element.
	 *
	 * @param doc the doc to add the element to
	 * @return always null
	 */
	public Element getAsDocumentElement(Document doc) {
		return null;
	}

	/**
	 * Free up any memory or resources. 
	 */
	public void cleanup() {
		// Iterates the copy from getSteps and cleans up every step, not just the current one.
		for (IStep step : getSteps())
			step.cleanup();
	}
}
