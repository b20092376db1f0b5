package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.helptopics.ChooseRestrictionsValueAdvancedTopic;
import onyx.mediamanager.helptopics.LevelsTopic;
import onyx.mediamanager.helptopics.MeasurementToolTopic;
import onyx.mediamanager.helptopics.PrintRestrictionsSwatchTopic;
import onyx.mediamanager.helptopics.ResetAllValuesTopic;
import onyx.mediamanager.helptopics.SetAllTo100Topic;
import onyx.mediamanager.helptopics.SetLightsTopic;
import onyx.mediamanager.helptopics.UseDarksOnlyTopic;
import onyx.mediamanager.helptopics.UseDefaultSwatchTopic;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import onyx.printer.Transition;

/**
 * Wizard step for editing per-channel ink restrictions and level transitions, with an optional
 * printed swatch to check them. A single shared instance is built lazily by getInstance.
 */
public class AdvancedInkRestrictionsStep extends AbstractInkRestrictionsStep {
    AdvancedInkRestrictionsStep$ChooseImageStep chooseImageStep;
    AdvancedInkRestrictionsStep$ChooseRestrictionsStep chooseRestrictionsStep;
    private boolean reset = false;

    final ExecutorService executor = Executors
		    .newSingleThreadExecutor();

    /**
     * Only read or written inside the synchronized static getInstance, which locks on the class.
     */
    @GuardedBy("AdvancedInkRestrictionsStep.class") private static AdvancedInkRestrictionsStep instance;

    InkRestrictionsWrapperStep wrapper;

    boolean useDefaultSwatch = true;
    private boolean loadedFromDisk;
    JPanel statusArea;
    StatusDisplayPanel statusPanel;
    boolean swatchPrinted = false;

    ISourceImage sourcePreviewImage;
    AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable advancedInkRestrictionsRunnable;
    ImageProducer imageProducer;
    PrintOptions printOptions;
    File file;

    Vector<Transition> originalTransitions;
    Vector<Transition> newTransitions;

    HashMap<MLInfo.Channel, Vector<Transition>> originalChannelTransitionList;
    HashMap<MLInfo.Channel, Vector<Transition>> newChannelTransitionList;

    /**
     * Builds the UI only on the first call. Later calls just rebind the wizard, so the wrapperStep
     * passed then is ignored and the first one stays in use.
     */
    public static synchronized AdvancedInkRestrictionsStep getInstance(
		    IWizard parentWizard, InkRestrictionsWrapperStep wrapperStep) {
	if (instance == null) {
	    instance = new AdvancedInkRestrictionsStep(parentWizard,
			    wrapperStep);
	    instance.initUI();
	} else {
	    instance.wizard = parentWizard;
	}

	return instance;
    }

    private AdvancedInkRestrictionsStep(IWizard parentWizard,
		    InkRestrictionsWrapperStep wrapperStep) {
	super(parentWizard);
	this.wrapper = wrapperStep;
    }

    /**
     * Clears the inherited lists before filling them. The substeps are added in order, image first
     * and then restrictions, and that order is also the order of the focusable components.
     */
    private void initUI() {
	focusableComponents.clear();
	originalRestrictions.clear();
	topics.clear();

	stepUI = new TransPanel(new StackedBorderLayout(5, 5));
	stepUI.setBorder(null);

	chooseImageStep = new AdvancedInkRestrictionsStep$ChooseImageStep(this);
	chooseRestrictionsStep = new AdvancedInkRestrictionsStep$ChooseRestrictionsStep(this);
	chooseRestrictionsStep.enableComponents(true);

	steps.clear();
	steps.add(chooseImageStep);
	steps.add(chooseRestrictionsStep);

	for (IStep step : steps) {
	    stepUI.add(step.getUI(), BorderLayout.NORTH);
	    focusableComponents.addAll(step.getFocusableComponents());
	}

	statusArea = new JPanel(new StackedBorderLayout());
	stepUI.add(statusArea, BorderLayout.NORTH);

	topics.add(new UseDefaultSwatchTopic());
	topics.add(new ChooseRestrictionsValueAdvancedTopic());
	topics.add(new LevelsTopic());
	topics.add(new ResetAllValuesTopic());
	topics.add(new UseDarksOnlyTopic());
	topics.add(new SetLightsTopic());
	topics.add(new SetAllTo100Topic());
	topics.add(new PrintRestrictionsSwatchTopic());
	topics.add(new MeasurementToolTopic());
    }

    @Override
    public Dimension getPreferredSize() {
	return new Dimension(620, 500);
    }

    @Override
    public String getHeadline() {
	return getString("restrictions_step_headline");
    }

    @Override
    public String getName() {
	return getString("restrictions_step_title");
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
	return StatusPanelCreator.createStatusPanels(mode);
    }

    /**
     * When the status was loaded from disk, the substep states restored there are kept. Otherwise
     * both substeps start out INCOMPLETE.
     */
    private void setMode() {
	if (!loadedFromDisk) {
	    chooseImageStep.setState(StepState.INCOMPLETE);
	    chooseImageStep.enableComponents(true);

	    chooseRestrictionsStep.setState(StepState.INCOMPLETE);
	    chooseRestrictionsStep.enableComponents(true);
	}

	// The working copies (new*) are cloned from the mode's values so that edits can be compared
	// against, and reset to, the originals.
	if (mode != null) {
	    originalRestrictions = getModeRestrictions();
	    newRestrictions = cloneRestrictions(originalRestrictions);
	    originalTransitions = mode.getTransitions();
	    newTransitions = new Vector<Transition>(originalTransitions);
	} else {
	    originalRestrictions.clear();
	    newRestrictions.clear();
	}

	// Passing nulls rebuilds the tabs from the original values.
	chooseRestrictionsStep.updateGraphData(null, null);
	statusArea.removeAll();
    }

    /**
     * Stores the given restrictions as the new ones and redraws the tabs using the current
     * transitions.
     */
    public void updateInkRestrictions(LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> inkRestrictions) {
	setNewRestrictions(inkRestrictions);
	chooseRestrictionsStep.updateGraphData(inkRestrictions,
			newTransitions);
    }

    /**
     * Fails with a dialog if an image has not been chosen, or if there are no restrictions at all.
     * When only the new set is empty, the originals are saved unchanged.
     */
    @Override
    public boolean saveChanges() {
	if (chooseImageStep.needsSaving()) {
	    new MessageDialog(getString("complete_all_steps"), "",
			    0, true, false)
			    .showDialog(true);
	    return false;
	}

	if (newRestrictions.isEmpty()) {
	    if (originalRestrictions.isEmpty()) {
		new MessageDialog(getString("restrictions_needed"), "",
				0, true,
				false).showDialog(true);
		return false;
	    }

	    newRestrictions = cloneRestrictions(originalRestrictions);
	    chooseRestrictionsStep.setState(StepState.COMPLETED);
	    setState(getState());
	}

	// Appends each channel's edited transitions not already present to newTransitions before the
	// snapshot below is taken, so the saved mode gets them.
	for (Vector<Transition> transitionList : newChannelTransitionList
			.values()) {
	    for (Transition transition : transitionList) {
		if (!newTransitions.contains(transition)) {
		    newTransitions.add(transition);
		}
	    }
	}

	// Takes copies of the current values as the new baseline, so that needsSaving compares against
	// what was just saved.
	originalRestrictions = cloneRestrictions(newRestrictions);
	originalTransitions = cloneTransitions(newTransitions);
	originalChannelTransitionList.clear();

	for (Map.Entry<MLInfo.Channel, Vector<Transition>> entry : newChannelTransitionList
			.entrySet()) {
	    originalChannelTransitionList.put(entry.getKey(),
			    cloneTransitions(entry.getValue()));
	}

	chooseRestrictionsStep.updateGraphData(originalRestrictions,
			originalTransitions);

	saveInkRestrictions(newRestrictions);

	mode.setTransitions(newTransitions);
	mode.save();

	setState(StepState.COMPLETED);
	// Cleared after a save, so needsSaving only reports later edits.
	needsSaving = false;

	return true;
    }

    @Override
    public boolean needsSaving() {
	return needsSaving
			|| !equalRestrictions(newRestrictions, originalRestrictions)
			|| !equalTransitions(newChannelTransitionList,
					originalChannelTransitionList);
    }

    /**
     * A mode change flagged earlier is applied again here, because the step may not have been
     * visible when the change happened.
     */
    @Override
    public void prepareForDisplay() {
	if (reset) {
	    setMode();
	    reset = false;
	}

	chooseImageStep.handleUseDefaultSwatchClick();

	super.prepareForDisplay();
	loadedFromDisk = false;
    }

    @Override
    public void changeMode() {
	reset = true;
	setMode();
    }

    @Override
    public void changePageSize() {
    }

    /**
     * The flag stops the next setMode from resetting substep states that were just restored.
     * prepareForDisplay clears it again.
     */
    @Override
    public boolean loadStepStatus(NamedNode parent) {
	loadedFromDisk = true;
	boolean ret = super.loadStepStatus(parent);

	statusArea.removeAll();

	return ret;
    }

    @Override
    public boolean isEnabled() {
	return super.isEnabled();
    }

}
