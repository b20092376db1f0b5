package onyx.mediamanager.wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.repository.NamedNode;
import onyx.mediamanager.steps.GeneralPrintTestImageStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.printer.IMode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@LanguageResourceKey("mediamanager/wizard")
public class BasicStep extends AbstractStep implements IModeUpdateListener {

	
	protected WorkflowType allowedWorkflowType = WorkflowType.BASIC;
   // flag to determine which type of workflow the step is in once it is determined
   // which workflow types the step can participate in
   // by default it is set to basic workflow
	protected WorkflowType currentWorkflowType = WorkflowType.BASIC;
	public IWizard wizard;
	public JComponent stepUI;
	public IStep parentStep;
	protected ArrayList<IStep> steps = new ArrayList<IStep>();
	protected ArrayList<ITopic> topics = new ArrayList<ITopic>();

	private GeneralPrintTestImageStep testImageStep;
	private JComponent testImagePanel;

	// indicates if the step is in an enabled state
	protected boolean enabled = true;

	protected BasicStep(IWizard wizard, IStep parentStep) {
		this.wizard = wizard;
		this.parentStep = parentStep;
	}

	// indicates whether the step is currently busy to prevent switching
	private boolean busy = false;

	private HashMap<IWizard, ArrayList<IStep>> dependentSteps = new HashMap<IWizard, ArrayList<IStep>>();

	/**
	 * The currently configured state of the step
	 */
	@GuardedBy("stateLock")
	private StepState state = StepState.INCOMPLETE;
	
	/**
	 * Flag indicating whether the step was ever visited
	 */
	private boolean visited = false;

	/**
	 * A map of the dependencies for this step to be used for validating interdependencies of steps
	 * and thus determining the state of the workflow tree
	 */
	private HashMap<IWizard, ArrayList<StepDependency>> dependencies = new HashMap<IWizard, ArrayList<StepDependency>>();

	/**
	 * Lock used to access the saved step state
	 */
    private final ReentrantLock stateLock = new ReentrantLock();

	/**
	 * Indicates the components that can get the focus assigned to them
	 * Usually this would be a list of input fields
	 */
	protected ArrayList<Component> focusableComponents = new ArrayList<Component>();

	/**
	 * Indicates the component that currently holds the focus
	 */
	protected Component focusedComponent = null;

	@Override
	public String getHeadline() {
		return "";
	}

	@Override
	public Icon getLargeIcon() {
		return null;
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getID() {
		return getShortName();
	}

	@Override
	public Icon getSmallIcon() {
		return null;
	}

	@Override
	public ArrayList<IStep> getSteps() {
		// A copy, so callers cannot change the substep list.
		return new ArrayList<IStep>(this.steps);
	}


	@Override
	public void setState(StepState state) {
		setState(state, false);
	}

	/**
	 * Sets the internal state to be returned and propagates the step state to the parent wizard by delegating
	 * the call to the wizard.  <br>
	 * If force is set to true the internal state is set even if the new state is INVALID while the current state is INCOMPLETE
	 */
	private void setState(StepState state, boolean force) {
		stateLock.lock();
		try {
			// only overwrite state if forced, if the current state is not incomplete or if the new state is not invalid
			if(force || this.state != StepState.INCOMPLETE ||  state != StepState.INVALID) {
				this.state = state;
			}
		} finally {
			stateLock.unlock();
		}
		// The wizard is told the requested state even when the stored state was left unchanged,
		// and this happens outside the lock.
		if(wizard != null) wizard.setStepState(this, state);
	}

	/**
	 * Computes the state from the stored value and the substeps, and writes the result back into
	 * the stored state as a side effect.
	 */
	@Override
	public StepState getState() {
		
		// if never visited return incomplete state otherwise the first substep found that was 
		// never visited immediately changes the step state
		if(!visited) return StepState.INCOMPLETE;
		
		StepState state = StepState.INCOMPLETE;
		stateLock.lock();
		try {
			if(this.state != StepState.FAILED) {

				// the first failed substep wins
				// if any substep failed move to failed state
				if(steps != null) {
					for(IStep step : steps) {
						boolean visited = step.isVisited();
						step.setVisited(true);
						try {
							if(step.getState().equals(StepState.FAILED)) {
								this.state = StepState.FAILED;
								break;
							}
						} finally {
							step.setVisited(visited);
						}
					}
				}
			} else {
				// A FAILED step with no substeps keeps FAILED, since only a substep check can
				// clear it.
				if(steps != null && steps.size() > 0) {
					boolean hasFailed = false;
					for(IStep step : steps) {
						boolean visited = step.isVisited();
						step.setVisited(true);
						try {
							if(step.getState() == StepState.FAILED) {
								hasFailed = true;
								break;
							}
						} finally {
							step.setVisited(visited);
						}
					}

					// in case of a failed state and no substep coming back as failed
					// reset the failed state back to incomplete
					if(!hasFailed) this.state = StepState.INCOMPLETE;
				}
			}

			// if the state is incomplete or completed and there are substeps,
			// we are completed only if all of the substeps are completed
			if((this.state == StepState.INCOMPLETE || this.state == StepState.COMPLETED) && steps.size() > 0) {
				boolean completed = true;
				for(IStep step : steps) {
					boolean visited = step.isVisited();
					step.setVisited(true);
					try {
						if(step.getState() != StepState.COMPLETED) {
							completed = false;
							break;
						}
					} finally {
						step.setVisited(visited);
					}
				}

				// we are complete if all substeps indicate they are complete
				if(completed) {
					this.state = StepState.COMPLETED;
				} else {
					this.state = StepState.INCOMPLETE;
				}
			}
			return this.state;
		} finally {
			stateLock.unlock();
		}
	}

	@Override
	public void setSubstepState(IStep step, StepState state) {
		if(wizard != null) wizard.setStepState(step, state);
	}

	@Override
	public JComponent getUI() {
		return stepUI;
	}

	@Override
	public ArrayList<ITopic> getTopics() {
		// Substep topics are collected lazily on the first call and cached; later changes to
		// substeps are not picked up while any topics exist.
		if(this.topics.size() == 0 && steps != null && steps.size() > 0) {
			ArrayList<ITopic> topics = null;
			for(IStep step : steps) {
				if((topics = step.getTopics()) != null) {
					this.topics.addAll(topics);
				}
			}
		}
		return new ArrayList<ITopic>(this.topics);
	}

	@Override
	public void stepChanging() {
		// this gets called when the step gets changed to a different step - compatibility method
	}

	@Override
	public void prepareForDisplay() {
		// The test image panel is shown only after a print was performed.
		if(testImagePanel != null) testImagePanel.setVisible(isPrintPerformed());
	}

	@Override
	public void cleanup() {
		// compatibility method
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void enableComponents(boolean enable) {
		// not implemented - the simple steps don't know what the wizard or task is that is using it
	}

	@Override
	public IStep getParentStep() {
		return parentStep;
	}

	@Override
	public boolean needsSaving() {
		return true;
	}

	@Override
	public boolean hasDynamicUI() {
		return false;
	}

	@Override
	public boolean hasModalUI() {
		return false;
	}

	@Override
	public WorkflowType getAllowedWorkflowType() {
		return this.allowedWorkflowType;
	}

	@Override
	public void setAllowedWorkflowType(WorkflowType type) {
		this.allowedWorkflowType = type;
		// for steps that can only work in one workflow set the action workflow type to the single choice
		// there can be no other choice than the one choice
		if(this.currentWorkflowType == WorkflowType.BASIC && this.allowedWorkflowType == WorkflowType.ADVANCED) {
			this.currentWorkflowType = WorkflowType.ADVANCED;
		}
		if(this.currentWorkflowType == WorkflowType.ADVANCED && this.allowedWorkflowType == WorkflowType.BASIC) {
			this.currentWorkflowType = WorkflowType.BASIC;
		}
	}

	@Override
	public void setCurrentWorkflowType(WorkflowType type) {

		// in case basic and advanced is requested pick the current type from the allowed type
		if(type == WorkflowType.BASIC_AND_ADVANCED) {

			// ensure the current type is one that we allow
			if(this.allowedWorkflowType == WorkflowType.BASIC) this.currentWorkflowType = WorkflowType.BASIC;
			if(this.allowedWorkflowType == WorkflowType.ADVANCED) this.currentWorkflowType = WorkflowType.ADVANCED;
			// we leave the default basic in place if the step does not care either way
			if(this.allowedWorkflowType == WorkflowType.BASIC_AND_ADVANCED) this.currentWorkflowType = WorkflowType.BASIC;
		} else {
			// otherwise take the requested type but make the step pick the only possible value
			// if the requested type is not allowed
			this.currentWorkflowType = type;
			if(type == WorkflowType.BASIC && this.allowedWorkflowType == WorkflowType.ADVANCED) {
				this.currentWorkflowType = WorkflowType.ADVANCED;
			}
			if(type == WorkflowType.ADVANCED && this.allowedWorkflowType == WorkflowType.BASIC) {
				this.currentWorkflowType = WorkflowType.BASIC;
			}
		}
	}

	@Override
	public boolean nextClickHandled() {
		return false;
	}

	@Override
	public boolean backClickHandled() {
		return false;
	}

	@Override
	public boolean stopClickHandled() {
		return false;
	}

	@Override
	public boolean finishClickHandled() {
		return false;
	}

	@Override
	public boolean discardChanges() {
		return true;
	}

	@Override
	public boolean saveChanges() {

		// mark the steps depending on this step as invalid
		updateDependents(wizard);

		stateLock.lock();
		try {
			
			// in case we were set invalid ensure we are updating the state to a valid state
			if(this.state == StepState.INVALID) this.state = getState();
		} finally {
			stateLock.unlock();
		}

		return true;
	}
	
	@Override
	public boolean isBusy() {
		boolean busy = false;
		if(this.busy) {
			busy = true;
		} else {
			if(steps != null) {
				for(IStep step : steps) {
					if(step.isBusy()) {
						busy = true;
						break;
					}
				}
			}
		}
		
		// Only a top-level step shows the warning, so a busy substep produces one dialog from its
		// root rather than one per level.
		if(busy && parentStep == null) {
			
			// display a warning within a modal dialog
			MessageDialog warning = new MessageDialog(ResourceProvider.Factory.getInstance().getString(BasicStep.class, "busy_warning"), "", MessageDialog.WARNING_MESSAGE, true, false);
			warning.showDialog(true);
		}
		return busy;
	}
	
	public final void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public void addDependentStep(IWizard wizard, IStep step) {
		// Null arguments are ignored silently.
		if(wizard == null || step == null) return;

		ArrayList<IStep> steps = dependentSteps.get(wizard);
		if(steps == null) steps = new ArrayList<IStep>();

		// The same step is stored once per wizard; repeated adds are no-ops.
		if(!steps.contains(step)) steps.add(step);
		dependentSteps.put(wizard, steps);
	}

	@Override
	public void updateDependents(IWizard wizard) {
		// This map is keyed by the exact wizard instance, with no name matching as in the
		// dependency lookups.
		ArrayList<IStep> steps = dependentSteps.get(wizard);
		if(steps != null && steps.size() > 0) {
			for(IStep step : steps) {
				// Each dependent goes through setState, so an INCOMPLETE dependent stays
				// INCOMPLETE rather than turning INVALID.
				step.setState(StepState.INVALID);
			}

			// The manager UI is refreshed only when at least one dependent was invalidated.
			if(this.wizard instanceof AbstractWizard) {
				IWizardManager wizMan = ((AbstractWizard) this.wizard).getWizardManager();
				if(wizMan != null) wizMan.updateManagerUI();
			}
		}
	}

	@Override
	public void removeDependents(IWizard wizard) {
		if(wizard == null) return;
		dependentSteps.remove(wizard);
	}
	

	@Override
	public NamedNode saveStepStatus(NamedNode parent) {
		if(parent == null) return null;

		NamedNode node = parent.createNamedNode(getShortName());
		stateLock.lock();
		try {
			// use the getter to evaluate the step state in order to get the correct state in fact
			// since some steps might only inspect their substeps dynamically
			node.setAttribute("status", getState().toString());
			node.setAttribute("visited", String.valueOf(isVisited()));
		} finally {
			stateLock.unlock();
		}

		for(IStep step : steps) {
			// Substeps are written as siblings under the same parent, not nested under this node,
			// so short names must be unique across the tree.
			step.saveStepStatus(parent);
		}

		// getWizardManager is dereferenced without a null check here, so an AbstractWizard must
		// have a manager when saving.
		if( wizard instanceof AbstractWizard && ((AbstractWizard) wizard).getWizardManager().getCurrentStep() == this) {
			node.setAttribute("current", Boolean.TRUE.toString());
		}

		node.addTo(parent);

		return node;
	}

	@Override
	public boolean loadStepStatus(NamedNode parent) {
		if(parent == null) return false;

		boolean ret = false;

		// visited is forced on while loading so the closing getState evaluates the real state; the
		// saved visited value, or the previous one, is restored afterwards.
		boolean visited = isVisited();
		setVisited(true);
		NamedNode node = parent.getChild(getShortName());
		if(node != null) {
			String status = node.getAttribute("status");
			// Forced so a saved INVALID overrides INCOMPLETE; StepState.valueOf throws
			// IllegalArgumentException for an unknown name.
			if(status != null && status.length() > 0) setState(StepState.valueOf(status), true);
			String current = node.getAttribute("current");
			// Returns true only when this step was saved as the wizard's current step; substeps do
			// not affect the return value.
			if(current != null && current.length() > 0 && Boolean.parseBoolean(current)) ret = true;
			String visitedStr = node.getAttribute("visited");
			if(visitedStr != null && visitedStr.length() > 0) visited = Boolean.parseBoolean(visitedStr);

			for(IStep step : steps) {
				// Substeps are looked up under the same parent, matching the flat layout written
				// by saveStepStatus.
				step.loadStepStatus(parent);
			}
		}

		// Substeps are loaded first so this rollup reflects their restored states before it is
		// pushed to the wizard.
		StepState state = getState();
		setVisited(visited);
		setState(state);

		return ret;
	}

	@Override
	public boolean isVisited() {
		return this.visited;
	}

	@Override
	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	@Override
	public String getDisabledString() {
		return null;
	}

	@Override
	public Dimension getPreferredSize() {
		if(stepUI != null) return stepUI.getPreferredSize();
		return new Dimension(0,0);
	}

	@Override
	public String getStatusPanelText() {
		return "";
	}

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		return null;
	}

	@Override
	public ArrayList<Component> getFocusableComponents() {
		return focusableComponents;
	}

	@Override
	public Component getDefaultFocusedComponent() {
		if(focusableComponents !=  null && focusableComponents.size() > 0) {
			return focusableComponents.get(0);
		} else {
			return null;
		}
	}

	@Override
	public void setFocusedComponent(Component component) {
		this.focusedComponent = component;
	}

	@Override
	public Component getFocusedComponent() {
		return this.focusedComponent;
	}


	///////////////////////////////////////////////////////////////////
	// code to deal with the dependencies on this step
	///////////////////////////////////////////////////////////////////

	/**
	 * Internal helper method that returns the wizard being passed in if it is already a key in the dependencies map
	 * or tries to find the wizard based on its name in its key set and if a wizard was found it returns it,
	 * otherwise it just returns the current parameter
	 */
	private IWizard getMatchingDependencyWorkflow(IWizard wizard) {
		if(wizard == null) return null;
		
		// simple case, the wizard maps back to the same instance
		if(dependencies.containsKey(wizard)) {
			return wizard;
		}else {
			// otherwise map the incoming wizard back to a key of the dependency map by its name
			
			IWizard matchingDepWizard;
			Set<IWizard> wizards;
			
			if((wizards = dependencies.keySet()) != null) {
				for(IWizard wiz : wizards) {
					// Assigning inside the condition only skips null keys; getName must not return
					// null or equals will throw.
					if((matchingDepWizard = wiz) != null) {
						
						// use the name to assess if they match
						if(matchingDepWizard.getName().equals(wizard.getName()))
							return matchingDepWizard;
					}
				}
			}
			// no match so just return the wizard
			return wizard;
		}
	}
	
	@Override
	public void addDependency(IWizard wizard, IStep step, boolean required) {
		if(wizard == null || step == null) return;

		ArrayList<StepDependency> dependencies;
		
		// The dependency is filed under an existing key with the same wizard name, so repeated
		// adds for an equal-named wizard share one list.
		wizard = getMatchingDependencyWorkflow(wizard);
		
		dependencies = this.dependencies.get(wizard);
		
		if(dependencies == null) dependencies = new ArrayList<StepDependency>();
		
		StepDependency dep = new StepDependency(step, required);
		// StepDependency equality compares only the step, so remove then add replaces the required
		// flag and moves the entry to the end.
		dependencies.remove(dep);
		dependencies.add(dep);
	
		this.dependencies.put(wizard, dependencies);
		
	}

	
	@Override
	public void removeDependencies(IWizard wizard) {
		if(wizard == null) return;
		
		// the dependencies are removed using the wizard object itself without matching by name
		dependencies.remove(wizard);
	}

	@Override
	public Collection<StepDependency> getDependencies(IWizard wizard) {
		if(wizard == null) return null;
		
		ArrayList<StepDependency> list;
		
		wizard = getMatchingDependencyWorkflow(wizard);
		
		if((list = dependencies.get(wizard)) != null) return new ArrayList<StepDependency>(list);
		else return new ArrayList<StepDependency>();
	}

	@Override
	public boolean meetsPrerequisites(IWizard wizard) {
		if(wizard == null) return true;

		ArrayList<StepDependency> steps;
		
		wizard = getMatchingDependencyWorkflow(wizard);
		
		if((steps = dependencies.get(wizard)) == null) return true;
 
		for(StepDependency dep : steps) {
			if(dep.isRequired()) {
				IStep step = dep.getStep();
				// Only steps that belong to this step's own wizard are checked, using this.wizard
				// rather than the argument; a required step outside it is ignored.
				if(step != null && this.wizard.getSteps().contains(step)) {
					boolean visited = step.isVisited();
					step.setVisited(true);
					StepState state = step.getState();
					step.setVisited(visited);

					// INVALID counts as satisfied, since an invalidated step was already completed
					// once before being marked for revisit.
					if(state != StepState.COMPLETED && state != StepState.INVALID) return false;
				}
			}
		}
		return true;
	}

	@Override
	public Collection<IStep> getMissingPrerequisites(IWizard wizard) {
		ArrayList<IStep> missing = new ArrayList<IStep>();
		if(wizard == null) return missing;

		ArrayList<StepDependency> steps;
		
		wizard = getMatchingDependencyWorkflow(wizard);
		
		if((steps = dependencies.get(wizard)) == null) return missing;

		for(StepDependency dep : steps) {
			if(dep.isRequired()) {
				IStep step = dep.getStep();
				// Unlike meetsPrerequisites, this does not filter by wizard membership, so it can
				// list steps that meetsPrerequisites ignores.
				if(step != null) {
					boolean visited = step.isVisited();
					step.setVisited(true);
					StepState state = step.getState();
					step.setVisited(visited);

					if(state != StepState.COMPLETED && state != StepState.INVALID) missing.add(step);
				}
			}
		}
		return missing;
	}
	

	@Override
	public Element getAsDocumentElement(Document doc, IWizard wizard) {
		if(doc == null) return null;

		Element node = doc.createElement("step");
		node.setAttribute("name", this.getID());
		if(wizard != null) {
			ArrayList<StepDependency> deps = dependencies.get(getMatchingDependencyWorkflow(wizard));
			if(deps != null && deps.size() > 0) {
				for(StepDependency dep : deps) {
					IStep step = dep.getStep();
					if(step != null) {
						Element sub = doc.createElement("depends");
						sub.setAttribute("name", step.getID());
						// The required attribute is written only when true; readers must treat its
						// absence as false.
						if(dep.isRequired()) sub.setAttribute("required", String.valueOf(dep.isRequired()));
						node.appendChild(sub);
					}
				}
			}
		}
		return node;
	}

	@Override
	public void drawInTree(boolean drawn) {
	}

	@Override
	public boolean isDrawnInTree() {
		return true;
	}
	
	@Override
	public boolean needsModeEvaluator() {
		return false;
	}
	
	public IWizard getWizard() {
		return wizard;
	}
	
	/** Convenience method for creating a test image step with the default position of the test image UI */
	public JComponent createTestImageStep(boolean isReprint, boolean generalReprintType) {
		return  createTestImageStep(isReprint, generalReprintType, 0);
	}

	public JComponent createTestImageStep(boolean isReprint, boolean generalReprintType, int position) {
		// Created once; later calls reuse the first step and ignore new arguments, only refetching
		// its UI.
		if(testImageStep == null) testImageStep = new GeneralPrintTestImageStep(wizard, this, isReprint, generalReprintType, position);
		testImagePanel = testImageStep.getUI();
		return testImagePanel;
	}

	@Override
	public void processModeChange(Object source, IMode mode) {
		if(testImageStep != null) testImageStep.processModeChange(source, mode);
	}

	public void enableTestImageStep(boolean enable) {
		if(testImageStep != null) testImageStep.enableComponents(enable);
	}

	public void setTestImageVisible(boolean visible) {
		if(testImagePanel != null) testImagePanel.setVisible(visible);
	}
}
