package onyx.mediamanager.workflow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;

import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Messenger;
import onyx.framework.repository.NamedNode;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.editor.features.G7ValidationFeature;
import onyx.mediamanager.steps.BasicSettingsStep;
import onyx.mediamanager.steps.BlackGenerationStep;
import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.steps.DefineBasicModeSettingsStep;
import onyx.mediamanager.steps.EditExistingMediaStep;
import onyx.mediamanager.steps.EditMediaAddModeSuccessStep;
import onyx.mediamanager.steps.EditMediaEditModeSuccessStep;
import onyx.mediamanager.steps.G7CalibrationSwatchStep;
import onyx.mediamanager.steps.G7ValidationStep;
import onyx.mediamanager.steps.GreyBalanceProfileStep;
import onyx.mediamanager.steps.GreyBalanceTableStep;
import onyx.mediamanager.steps.ICCRevisedSwatchStep;
import onyx.mediamanager.steps.ICCSwatchStep;
import onyx.mediamanager.steps.InkLimitsSwatchStep;
import onyx.mediamanager.steps.InkRestrictionsWrapperStep;
import onyx.mediamanager.steps.ManualTransitionsStep;
import onyx.mediamanager.steps.MediaForModeStep;
import onyx.mediamanager.steps.ModeCreationSuccessStep;
import onyx.mediamanager.steps.ModeEditedSuccessStep;
import onyx.mediamanager.steps.NewMediaStep;
import onyx.mediamanager.steps.SelectMediaModeStep;
import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines a customized media/mode creation workflow. The workflow consists of a series of steps that should be executed in the order
 * shown. Some of the steps are common to all workflows, while others are optional based on features that are selected.
 */
public abstract class CustomWorkflow extends AbstractWizard
{
	/**
	 * Contains information about the workflow type
	 */
	public enum WorkflowType
	{
		/**
		 * Descriptions are looked up from the resource strings once, when the enum class is first
		 * initialized; GENERIC has an empty description, so its toString is empty.
		 */
		CREATE_MEDIA("CreateMedia", WorkflowUtils.getString("new_media_workflow")), CREATE_MODE("CreateMode", WorkflowUtils.getString("new_mode_workflow")), 
		EDIT_MEDIA("EditMedia", WorkflowUtils.getString("edit_media_workflow_name")), EDIT_MODE("EditMode", WorkflowUtils.getString("edit_mode_name")),
		RECALIBRATE("Recalibrate", WorkflowUtils.getString("recalibrate")),
		/** generic supports tasks not in the linear workflow category */
		GENERIC("GenericWorkflow", "");
		
		/** workflow ID */
		private String id;
		
		/** workflow description */
		private String description;
		
		private WorkflowType(String id, String description)
		{
			this.id = id;
			this.description = description;
		}
		
		/** @return the workflow ID */
		public final String getID()
		{
			return id;
		}
		
		/** @return workflow description */
		public final String getDescription()
		{
			return description;
		}
		
		/**
		 * @param id workflow identifier
		 * @return workflow type; null if workflow type is not found
		 */
		public static WorkflowType getByID(String id)
		{
			// Linear scan over all constants; a null id never matches and returns null, since
			// equals on a non-null ID is false for null.
			for(WorkflowType t : WorkflowType.values())
			{
				if(t.getID().equals(id))
				{
					return t;
				}
			}
			
			return null;
		}
		
		@Override
		public final String toString()
		{
			return getDescription();
		}
	}

	/** workflow name */
	private String name;

	/** wizard dialog representing the workflow */
	protected BasicWizardManager dlg;

	/** workflow type */
	private WorkflowType type;

	/** indicates whether mode is ICC */
	private boolean isICC = true;

	/** indicates whether this workflow is temporary or permanent */
	private boolean temporary = false;
	
	/** indicates whether workflow should return to the home step */
	protected boolean homeStep = false;
	
	/** features to include in the workflow */
	protected List<Feature> features = new ArrayList<Feature>();

	/**
	 * Rebuilds the step list from the steps of each feature
	 */
	protected void loadStepsFromFeatures()
	{
		// Steps are rebuilt from scratch, so calling this twice does not duplicate steps; any
		// steps added by other means are dropped.
		steps.clear();

		// load the steps for each feature
		for(Feature f : features)
		{
			for(StepInfo stepInfo : f.getSteps())
			{
				// Step order follows feature order, then each feature's step order; a name that
				// maps to no step is logged and skipped, not fatal.
				IStep step = getStepFromName(stepInfo.getStepName(), this);

				if(step != null)
				{
					// Each step takes the print flag of the feature that lists it, so a step
					// listed by two features ends up with the flag of the later one.
					step.setPrintPerformed(f.isPrintPerformed());
					steps.add(step);
					continue;
				}

				ErrorLog.getInstance().logError("Couldn't load step '" + stepInfo.getStepName() + "'");
			}
		}
	}

	/**
	 * @return returns list of features associated with this workflow
	 */
	public List<Feature> getFeatures()
	{
		return new ArrayList<Feature>(features);
	}

	/**
	 * @param workflowName workflow name
	 * @param type workflow type
	 * @param featureList list of workflow features
	 */
	public CustomWorkflow(String workflowName, WorkflowType type, NodeList featureList)
	{
		this.name = workflowName;
		this.type = type;

		if(featureList == null)
		{
			return;
		}

		// Each feature node must carry a name attribute; a node with attributes but no name makes
		// nameAttr null and throws here.
		for(int i = 0, end_i = featureList.getLength(); i < end_i; ++i)
		{
			Node node = featureList.item(i);
			NamedNodeMap nodeAttributes = node.getAttributes();

			if(nodeAttributes == null)
			{
				continue;
			}

			Node nameAttr = nodeAttributes.getNamedItem("name");
			Node printAttr = nodeAttributes.getNamedItem("print");
			boolean printPerformed = false;
			String featureName = nameAttr.getNodeValue();

			if(featureName == null)
			{
				continue;
			}

			Feature f = null;

			// A missing print attribute leaves printPerformed false; any value other than "true"
			// (case-insensitive) also gives false.
			boolean printSet = printAttr != null;

			if(printSet)
			{
				printPerformed = Boolean.parseBoolean(printAttr.getNodeValue());
			}

			// Unknown names come back as null from the factory rather than throwing; both outcomes
			// skip the node.
			try
			{
				f = FeatureFactory.getFeature(featureName, this);
			}

			catch(IllegalArgumentException e)
			{
				f = null;
			}

			if(f == null)
			{
				continue;
			}

			// set whether print is performed
			f.setPrintPerformed(printPerformed);

			// check for G7 support
			if(f instanceof G7ValidationFeature)
			{
				// G7 validation is only kept when the security provider reports the G7 curve
				// feature; otherwise it is silently dropped.
				if(OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE))
				{
					features.add(f);
				}

				continue;
			}

			features.add(f);
		}
	}

	/**
	 * Display UI for the wizard
	 * 
	 * @param root first step to display
	 * @param modeName mode name to display in the UI
	 */
	public void displayUI(IStep root, String modeName)
	{
		// A fresh dialog is created on every call and stored in dlg, replacing any earlier one.
		dlg = new MediaManagerWizardManager((JFrame)OnyxApp.getOwningFrame(), this);

		this.setWizardManager(dlg);
		dlg.setResizable(true);

		String name = this.name;

		// Recalibration always uses its own resource title; otherwise a mode name gives e.g.
		// "Glossy (Create Mode)".
		if(type == WorkflowType.RECALIBRATE)
		{
			name = getString("recalibrate_mode");
		}

		else if(modeName != null)
		{
			name = (modeName + " (" + name + ")");
		}

		dlg.setTitle(name);
		dlg.setWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				stopClicked();
			}
		});

		if(root != null)
		{
			dlg.setCurrentStep(root);

			// Marks every step up to and including root, and their child steps, as visited, so
			// earlier steps count as done when resuming at root. If root is not in steps, every
			// step is marked.
			for(int i = 0; i < steps.size(); ++i)
			{
				IStep step = steps.get(i);

				step.setVisited(true);

				// This local shadows the steps field for the rest of the loop body only.
				ArrayList<IStep> steps = step.getSteps();

				if(steps != null)
				{
					for(IStep childStep : steps)
					{
						childStep.setVisited(true);
					}
				}

				if(step == root)
				{
					break;
				}
			}
		}

		else if(steps.size() > 0)
		{
			IStep first = steps.get(0);

			dlg.setCurrentStep(first);
		}

		dlg.setPosition(WindowPosition.CENTERWINDOW);
		dlg.setVisible(true);

		// Blocks the calling thread, polling once a second, until the dialog is hidden; interrupts
		// are swallowed, so the wait only ends when the dialog closes.
		while(dlg.isVisible())
		{
			try
			{
				Thread.sleep(1000);
			}

			catch(InterruptedException e)
			{}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.mediamanager.wizard.IWizard#getName()
	 */
	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the workflow name
	 * 
	 * @param workflowName workflow name
	 */
	public void setName(String workflowName)
	{
		name = workflowName;
	}

	/**
	 * @return true if the workflow is temporary - i.e. has an unpersisted mode - false otherwise
	 */
	public boolean isTemporary()
	{
		return temporary;
	}

	/**
	 * @param temporary true to indicate that the workflow is temporary - false otherwise
	 */
	public void setTemporary(boolean temporary)
	{
		this.temporary = temporary;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Called when a step is completed; typically overridden, however, steps may call this method if they wish to alert the manager of completion
	 * status changes
	 */
	public void stepCompleted(IStep step, boolean completed)
	{
		if(manager != null)
		{
			manager.updateManagerUI();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.mediamanager.wizard.IWizard#stepActivated(onyx.mediamanager.wizard.IStep)
	 */
	@Override
	public void stepActivated(IStep step)
	{
		// default behavior is to just update the UI; derived classes can override to enable/disable UI
		super.stepActivated(step);
		setupStep(step);
	}

	/**
	 * Setup the specified step
	 */
	protected void setupStep(IStep step)
	{
		if(manager instanceof BasicWizardManager)
		{
			BasicWizardManager mgr = (BasicWizardManager)manager;

			mgr.updateManagerUI();

			int stepIndex = steps.indexOf(step);
			// With one step, the first-step branch shows only the finish button and no next
			// button.
			boolean multipleSteps = steps.size() > 1;

			if(stepIndex == 0)
			{
				// Arguments follow setNavigationButtons order as used here: back, a button always
				// shown, next, finish. The first step has no back; the last has no next.
				mgr.setNavigationButtons(false, true, multipleSteps, !multipleSteps);
			}
			else if(stepIndex == steps.size() - 1)
			{
				mgr.setNavigationButtons(multipleSteps, true, false, true);
			}
			else
			{
				mgr.setNavigationButtons(multipleSteps, true, multipleSteps, false);
			}

			// All four buttons are enabled each time, whatever was shown above.
			mgr.enableNavigationButtons(true, true, true, true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.mediamanager.wizard.IWizard#finishClicked()
	 */
	@Override
	public void finishClicked()
	{
		super.finishClicked();
		dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.mediamanager.wizard.IWizard#stopClicked()
	 */
	@Override
	public int stopClicked()
	{
		// The prompt is shown unless the ShowSessionClosingMessage property is set to something
		// other than "true". Returns 1 after save, -1 after discard, and 0 on cancel or when no
		// prompt is shown, in which case nothing is stopped.
		if(Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true")))
		{
			// Assumes displayUI has run; dlg is null before that.
			StopSessionDialog dialog = new StopSessionDialog(dlg.getDialog(), getString("stop_session"), getString("save_before_stop"),
					getString("yes"), getString("no"), getString("cancel"));
			dialog.setVisible(true);

			StopSessionDialog.Selection selection = dialog.getSelection();

			if(selection == StopSessionDialog.Selection.SAVE)
			{
				super.stopClicked();
				return 1;
			}

			else if(selection == StopSessionDialog.Selection.DISCARD)
			{
				// Don't save
				dispose();
				return -1;
			}
		}

		return 0;
	}

	/**
	 * 
	 * @param saveDoneCancel true to use the default stop handling without the session closing prompt
	 * @return result of the stop handling
	 */
	public int stopClicked(boolean saveDoneCancel)
	{
		// True skips the prompt and uses the base stop handling directly.
		if(saveDoneCancel)
		{
			return super.stopClicked();
		}
		else
		{
			return stopClicked();
		}
	}

	/**
	 * @param key resource key
	 * @return resource string
	 */
	private String getString(String key)
	{
		return WorkflowUtils.getString(key);
	}

	/** called when the underlying wizard is closed; derived classes can override to implement their dispose behavior */
	protected void dispose()
	{
		// remove the listener if it is an event listener
		if(this instanceof ISubscriber)
		{
			// Workflows that subscribe to the messenger must be unsubscribed here, or they would
			// keep receiving messages after closing.
			Messenger.unsubscribe((ISubscriber)this);
		}

		if(dlg != null)
		{
			// Listeners are removed before the dialog is disposed; cleanup runs last, even when no
			// dialog was created.
			dlg.cleanupListeners();
			dlg.dispose();
		}

		cleanup();
	}

	/**
	 * Clears the working set to prevent later steps from loading information not currently relevant
	 */
	protected void clearWorkingSet()
	{
		// Each update manager is reset to null for this workflow as the sender.
		ModeUpdateManager.setMode(this, null);
		MediaUpdateManager.setMedia(this, null);
		PageSizeUpdateManager.setPageSize(this, null);
		MediaGroupUpdateManager.setMediaGroup(this, null);
	}
	
	/**
	 * @return true if the current step should return to home at end of workflow - false otherwise
	 */
	public boolean returnToHomeStep()
	{
		return homeStep;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.mediamanager.wizard.IWizard#saveWizard(onyx.framework.repository.NamedNode)
	 */
	@Override
	public void saveWizard(NamedNode node)
	{
		if(node == null)
		{
			return;
		}

		super.saveWizard(node);

		// set the last workflow
		NamedNode last = node.createNamedNode("_LastWorkflow");
		last.setAttribute("value", getName());
		last.addTo(node);

		// update the status for each step
		for(IStep step : steps)
		{
			step.saveStepStatus(node);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.mediamanager.wizard.IWizard#loadWizard(onyx.framework.repository.NamedNode)
	 */
	@Override
	public IStep loadWizard(NamedNode n)
	{
		return super.loadWizard(n);
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see onyx.mediamanager.wizard.AbstractWizard#getAsDocumentElement(org.w3c.dom.Document)
	 */
	@Override
	public Element getAsDocumentElement(Document owner)
	{
		if(owner == null)
		{
			return null;
		}

		Element parent = owner.createElement("workflow");
		parent.setAttribute("name", getName());
		parent.setAttribute("icc", String.valueOf(isICCWorkflow()));

		for(Feature f : features)
		{
			// Disabled features are left out of the saved element, so reloading the XML drops
			// them.
			if(!f.isEnabled())
			{
				continue;
			}

			Element feature = owner.createElement("feature");
			feature.setAttribute("name", f.getID());
			feature.setAttribute("print", String.valueOf(f.isPrintPerformed()));
			parent.appendChild(feature);
		}

		return parent;
	}

	/**
	 * @return true if the workflow deals with ICC modes/media - false otherwise
	 */
	public boolean isICCWorkflow()
	{
		return isICC;
	}

	/**
	 * @param isICC if true indicates that this mode/media workflow deals with an ICC mode - false otherwise
	 */
	public void setICCWorkflow(boolean isICC)
	{
		this.isICC = isICC;
	}

	/**
	 * @param stepName step name
	 * @param workflow parent wizard
	 * @return return step instance from the specified step name; null if the step doesn't exist
	 */
	public static IStep getStepFromName(String stepName, IWizard workflow)
	{
		if(stepName == null)
		{
			return null;
		}

		BasicStep step = null;

		// Only the names listed here map to steps; anything else returns null. Most steps come
		// from getInstance(workflow); the select-mode step also passes false.
		if(stepName.equals(StepDefinition.BLACK_GENERATION_STEP.getID()))
		{
			step = BlackGenerationStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.CALIBRATION_SWATCH_STEP.getID()))
		{
			step = CalibrationSwatchStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.EDIT_MEDIA_STEP.getID()))
		{
			step = EditExistingMediaStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.G7_CALIBRATION_STEP.getID()))
		{
			step = G7CalibrationSwatchStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.G7_VALIDATION_STEP.getID()))
		{
			step = G7ValidationStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.GREY_BALANCE_PROFILE_STEP.getID()))
		{
			step = GreyBalanceProfileStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.GREY_BALANCE_TABLE_STEP.getID()))
		{
			step = GreyBalanceTableStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.ICC_SWATCH_STEP.getID()))
		{
			step = ICCSwatchStep.getInstance(workflow);
		}
		
		else if(stepName.equals(StepDefinition.ICC_REVISED_SWATCH_STEP.getID()))
		{
			step = ICCRevisedSwatchStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.INK_LIMITS_SWATCH_STEP.getID()))
		{
			step = InkLimitsSwatchStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.INK_RESTRICTIONS_STEP.getID()))
		{
			step = InkRestrictionsWrapperStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.MEDIA_ADD_MODE_SUCCESS_STEP.getID()))
		{
			step = EditMediaAddModeSuccessStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.MEDIA_EDIT_MODE_SUCCESS_STEP.getID()))
		{
			step = EditMediaEditModeSuccessStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.MEDIA_FOR_MODE_STEP.getID()))
		{
			step = MediaForModeStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.MEDIA_SETTINGS_STEP.getID()))
		{
			step = BasicSettingsStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.MODE_CREATED_FINISHED_STEP.getID()))
		{
			step = ModeCreationSuccessStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.MODE_EDIT_FINISHED_STEP.getID()))
		{
			step = ModeEditedSuccessStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.MODE_SETTINGS_STEP.getID()))
		{
			step = DefineBasicModeSettingsStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.NEW_MEDIA_STEP.getID()))
		{
			step = NewMediaStep.getInstance(workflow);
		}

		else if(stepName.equals(StepDefinition.SELECT_MODE_STEP.getID()))
		{
			step = SelectMediaModeStep.getInstance(workflow, false);
		}

		else if(stepName.equals(StepDefinition.VAR_DOT_TRANSITION_STEP.getID()))
		{
			step = ManualTransitionsStep.getInstance(workflow);
		}

		return step;
	}

	/**
	 * Sets the features
	 * 
	 * @param set features to use in the workflow
	 */
	public void setFeatures(List<Feature> set)
	{
		// The old list is cleared before the field is replaced, so any list handed out earlier by
		// reference is emptied too; getFeatures hands out copies and is not affected.
		features.clear();
		features = new ArrayList<Feature>(set);
	}

	/**
	 * Link two steps; the first step is a dependency of the second; i.e. the second step cannot be entered from the home step before visiting the first
	 * 
	 * @param dependency first step
	 * @param dependent second step
	 * @param required true if dependency is required to perform the second step - false otherwise
	 */
	protected void linkSteps(IStep dependency, IStep dependent, boolean required)
	{
		if(dependency == null || dependent == null)
		{
			return;
		}

		// Links are made in both directions: the dependent records its dependency and the
		// dependency records its dependent.
		dependent.addDependency(this, dependency, required);
		dependency.addDependentStep(this, dependent);
	}

	/**
	 * Adds the steps of the specified feature and establishes the specified dependencies
	 * 
	 * @param feature feature to add
	 * @param dependencies steps that each step of the feature depends on
	 */
	protected void addFeature(Feature feature, IStep... dependencies)
	{
		// Maps step names seen so far in this feature; a dependency resolves only to a step listed
		// earlier, so forward references are ignored.
		HashMap<String, IStep> stepMap = new HashMap<String, IStep>();

		if(feature == null)
		{
			return;
		}

		// load the steps for each feature
		for(StepInfo stepInfo : feature.getSteps())
		{
			IStep step = getStepFromName(stepInfo.getStepName(), this);

			if(step == null)
			{
				ErrorLog.getInstance().logError("Couldn't load step '" + stepInfo.getStepName() + "'");
				continue;
			}

			step.setPrintPerformed(feature.isPrintPerformed());

			// create the dependencies
			if(dependencies != null)
			{
				for(IStep dependency : dependencies)
				{
					// Every step of the feature requires each dependency passed in; null entries
					// are skipped by linkSteps.
					linkSteps(dependency, step, true);
				}
			}

			stepMap.put(stepInfo.getStepName(), step);

			// link the step to the others through the dependency list
			for(Dependency dependency : stepInfo.getDependencies())
			{
				IStep dependencyStep = stepMap.get(dependency.getStepName());

				if(dependencyStep != null)
				{
					linkSteps(dependencyStep, step, dependency.isRequired());
				}
			}

			steps.add(step);
		}
	}

	/**
	 * @return the workflow type
	 */
	public WorkflowType getType()
	{
		return type;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == this)
		{
			return true;
		}
		
		if(obj instanceof CustomWorkflow)
		{
			CustomWorkflow w = (CustomWorkflow)obj;
			
			// Equality uses only the name and the temporary flag, matching hashCode; a null name
			// throws here and in hashCode.
			if(name.equals(w.name) && temporary == w.temporary)
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 37;
		final int base = 17;
		
		int value = base;
		
		value = (value * prime) + name.hashCode();
		value = (value * prime) + (temporary ? 1 : 0);
		
		return value;
	}
}
