package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.helptopics.ChooseRestrictionsValueTopic;
import onyx.mediamanager.helptopics.MeasurementToolTopic;
import onyx.mediamanager.helptopics.PrintRestrictionsSwatchTopic;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;

/**
 * Wizard step that prints an ink restriction swatch and then lets the user pick one restriction
 * value per channel from a grid. It owns two substeps: printing the swatch, then choosing the
 * restrictions.
 */
public class InkRestrictionsStep extends AbstractInkRestrictionsStep {
    ColorSpaceSwatch colorSpaceSwatch;

    JPanel statusArea;
    StatusDisplayPanel statusPanel;

    PrintSwatchStep printSwatchStep;
    ChooseRestrictionsStep chooseRestrictionsStep;

    /**
     * One shared instance. Later calls to getInstance reuse it and only swap the wizard, so the
     * wrapper passed on later calls is ignored.
     */
    @GuardedBy("InkRestrictionsStep.class") private static InkRestrictionsStep instance;

    InkRestrictionsWrapperStep wrapper;
    private boolean reset = false;

    boolean swatchPrinted = false;

    PrintOptions printOptions;
    ImageProducer imageProducer;
    ISourceImage sourcePreviewImage;

    /**
     * Single thread, so swatch print jobs run one at a time and in the order they were submitted.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    InkRestrictionsRunnable inkRestrictionsRunnable;

    boolean allowSelection = false;

    private boolean loadedFromDisk;

    /**
     * This method does not synchronize, even though the field is marked as guarded by the class
     * lock. Callers must not race on the first call.
     */
    public static InkRestrictionsStep getInstance(IWizard wizard, InkRestrictionsWrapperStep wrapper) {
        if(instance == null) {
            instance = new InkRestrictionsStep(wizard, wrapper);
            // initUI is called here and not in the constructor, because the substeps it builds
            // read fields of this instance, such as allowSelection.
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }

        return instance;
    }

    private InkRestrictionsStep(IWizard wizard, InkRestrictionsWrapperStep wrapper) {
        super(wizard);
        this.wrapper = wrapper;
    }

    private void initUI() {
        topics.clear();
        focusableComponents.clear();

        // Don't do this if we just loaded saved data
        if(!loadedFromDisk) {
            newRestrictions.clear();
            originalRestrictions.clear();
        }

        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(null);
        allowSelection = false;

        printSwatchStep = new PrintSwatchStep(this);

        chooseRestrictionsStep = new ChooseRestrictionsStep(this);
        // The grid stays disabled until a swatch has been printed or the user allows selection
        // without printing.
        chooseRestrictionsStep.enableComponents(allowSelection);

        steps.clear();
        steps.add(printSwatchStep);
        steps.add(chooseRestrictionsStep);

        // The substeps are stacked in list order, so the print step sits above the choose step.
        for(IStep step : steps) {
            focusableComponents.addAll(step.getFocusableComponents());
            stepUI.add(step.getUI(), BorderLayout.NORTH);
        }

        statusArea = new JPanel(new StackedBorderLayout());
        stepUI.add(statusArea, BorderLayout.NORTH);

        // The test image panel sits at the bottom, below the status area.
        stepUI.add(createTestImageStep(true, true), BorderLayout.SOUTH);
        enableTestImageStep(true);

        // Set up topics
        topics.add(new PrintRestrictionsSwatchTopic());
        topics.add(new ChooseRestrictionsValueTopic());
        topics.add(new MeasurementToolTopic());
    }

    @Override
    public String getString(String key) {
        return StepUtils.getString(key);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(620, 480);
    }

    @Override
    public String getHeadline() {
        return StepDefinition.INK_RESTRICTIONS_STEP.getDescription();
    }

    @Override
    public String getName() {
        return StepDefinition.INK_RESTRICTIONS_STEP.getName();
    }

    @Override
    public String getID() {
        return StepDefinition.INK_RESTRICTIONS_STEP.getID();
    }

    /**
     * Sets the appropriate mode-specific ink restrictions.
     * Disable/enables related UI components.
     */
    private void setMode() {
        // Reset the selection state unless the data was just loaded from disk.
        if(!loadedFromDisk) {
            allowSelection = false;
            swatchPrinted = false;
            printSwatchStep.setState(StepState.INCOMPLETE);
            printSwatchStep.enableComponents(true);
            printSwatchStep.setAllowSelection(false);
            chooseRestrictionsStep.setState(StepState.INCOMPLETE);
            chooseRestrictionsStep.enableComponents(false);
        }

        if(mode != null) {
            // The working copy is a clone, so edits made in the grid leave the original
            // restrictions untouched. Without a mode, both maps are emptied.
            originalRestrictions = getModeRestrictions();
            newRestrictions = cloneRestrictions(originalRestrictions);
        } else {
            originalRestrictions.clear();
            newRestrictions.clear();
        }

        if(newRestrictions.size() > 0) {
            // Warn if, for any channel, a restriction other than the last one
            // is not 80% of the last one.
            boolean warn = false;
            // The comparison uses integer truncation. For example, a last value of 255 gives
            // (int)(255 * 0.8) = 204, which matches what saveInkRestrictionData writes. An empty
            // vector for a channel would make lastElement throw.
            for(MLInfo.Channel channel : newRestrictions.keySet()) {
                Vector<InkRestriction> list = newRestrictions.get(channel);
                InkRestriction hundred = list.lastElement();
                int hundredValue = hundred.getRestriction();
                for(InkRestriction res : list) {
                    if(!res.equals(hundred)) {
                        if((int) (hundredValue * 0.8) != res.getRestriction()) {
                            warn = true;
                        }
                    }
                }
            }
            chooseRestrictionsStep.showWarning(warn);
        }

        // Loaded data can already have selection allowed or a swatch printed, and then the print
        // substep counts as done.
        if(allowSelection || swatchPrinted) {
            printSwatchStep.setState(StepState.COMPLETED);
        }

        chooseRestrictionsStep.updateGrid();
        chooseRestrictionsStep.validateComplete();
        statusArea.removeAll();
    }

    /**
     * Called with restrictions that came from elsewhere. The warning is always shown here, because
     * those values were not produced by this grid.
     */
    public void updateInkRestrictions(LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> restrictions) {
        setNewRestrictions(restrictions);
        chooseRestrictionsStep.updateGrid();
        chooseRestrictionsStep.showWarning(true);
        chooseRestrictionsStep.validateComplete();
    }

    /**
     * Returns false and keeps the step open if the swatch step is still pending, or if there are
     * no restrictions at all.
     */
    @Override
    public boolean saveChanges() {
        // Error checking
        if(printSwatchStep.needsSaving()) {
            new MessageDialog(getString("complete_all_steps"), "",
                    0, true, false).showDialog(true);
            return false;
        }

        if(chooseRestrictionsStep.grid.isEnabled()) {
            chooseRestrictionsStep.validateComplete();
        }

        boolean needNoSave = false;

        // An empty working set falls back to the originals. Nothing is written in that case,
        // because the two are then equal.
        if(newRestrictions.isEmpty()) {
            if(originalRestrictions.isEmpty()) {
                new MessageDialog(getString("restrictions_needed"), "",
                        0, true, false).showDialog(true);
                return false;
            } else {
                newRestrictions = cloneRestrictions(originalRestrictions);
                needNoSave = true;
                chooseRestrictionsStep.setState(StepState.COMPLETED);
                setState(getState());
            }
        }

        if(!needNoSave) {
            needNoSave = equalRestrictions(newRestrictions, originalRestrictions);
        }

        if(!needNoSave) {
            saveInkRestrictions(newRestrictions);
        }

        // Reaching this point means the step is completed, whether or not anything was written.
        needsSaving = false;
        loadedFromDisk = false;
        setState(StepState.COMPLETED);
        return true;
    }

    @Override
    public boolean needsSaving() {
        // A pending flag alone is not enough. If the edits match the originals, nothing needs
        // saving.
        if(needsSaving && !equalRestrictions(newRestrictions, originalRestrictions)) {
            return true;
        }

        return false;
    }

    @Override
    public void prepareForDisplay() {
        // A mode change is deferred to the next display, so repeated changeMode calls cause only
        // one reset.
        if(reset) {
            // Mode has changed
            setMode();
            reset = false;
        }

        super.prepareForDisplay();

        // The loaded-from-disk guard lasts for one display only. After that, a mode change resets
        // the selection state again.
        loadedFromDisk = false;
    }

    @Override
    public void changePageSize() {
        // This does not apply to this step.
    }

    @Override
    public void changeMode() {
        reset = true;
    }

    @Override
    public boolean loadStepStatus(NamedNode parentNode) {
        // Set before the superclass load, so a setMode or initUI that runs during the load keeps
        // the loaded restrictions.
        loadedFromDisk = true;
        boolean changed = false;
        changed |= super.loadStepStatus(parentNode);

        statusArea.removeAll();

        return changed;
    }


    /**
     * Override to propagate the state to the substeps.
     */
    @Override
    public void setState(StepState state) {
        // The substeps may still be null here if the superclass constructor calls setState before
        // initUI runs.
        super.setState(state);
        if (printSwatchStep != null) {
            printSwatchStep.setState(state);
        }
        if (chooseRestrictionsStep != null) {
            chooseRestrictionsStep.setState(state);
        }
    }

    @Override
    public StepState getState() {
        StepState printSwatchState = (printSwatchStep == null) ? StepState.INCOMPLETE : printSwatchStep.getState();
        StepState chooseRestrictionsState = (chooseRestrictionsStep == null) ? StepState.INCOMPLETE : chooseRestrictionsStep.getState();
        // The step counts as complete once both substeps are complete. Otherwise the state stored
        // in the superclass applies.
        if (printSwatchState.equals(StepState.COMPLETED) &&
                chooseRestrictionsState.equals(StepState.COMPLETED)) {
            return StepState.COMPLETED;
        } else {
            return super.getState();
        }
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }
}
