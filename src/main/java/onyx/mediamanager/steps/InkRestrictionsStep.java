/*
 * Drives the ink restriction stage of the media wizard as one shared step with two substeps.
 * PrintSwatchStep prints a test swatch or lets the user skip printing, and ChooseRestrictionsStep
 * picks new restriction levels from a grid. The step keeps the mode's originalRestrictions and an
 * editable clone in newRestrictions. A mode change is deferred until prepareForDisplay, where
 * setMode reloads both and resets progress unless state was just loaded from disk. A print goes
 * through prepareImages, which queues an InkRestrictionsRunnable on a single-thread executor.
 * saveChanges writes newRestrictions to the printer only when they differ from the originals.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.controls.PrintImageDropdownButton.PrintImageUser;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.ChooseRestrictionsValueTopic;
import onyx.mediamanager.helptopics.MeasurementToolTopic;
import onyx.mediamanager.helptopics.PrintRestrictionsSwatchTopic;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import onyx.printer.PageSize;

public class InkRestrictionsStep extends AbstractInkRestrictionsStep {
    /**
     * The swatch last built by ChooseRestrictionsStep.updateGrid; PrintSwatchStep.getImage renders
     * from it.
     */
    ColorSpaceSwatch colorSpaceSwatch;

    JPanel statusArea;
    /**
     * Replaced on every print and placed in statusArea; it stays null until the first print.
     */
    StatusDisplayPanel statusPanel;

    PrintSwatchStep printSwatchStep;
    ChooseRestrictionsStep chooseRestrictionsStep;

    @GuardedBy("InkRestrictionsStep.class") private static InkRestrictionsStep instance;

    InkRestrictionsWrapperStep wrapper;
    /**
     * Set by changeMode and consumed by prepareForDisplay, which then runs setMode.
     */
    private boolean reset = false;

    /**
     * True once a swatch copy has printed successfully. It is cleared when a new print starts, and
     * by setMode unless the data came from disk.
     */
    boolean swatchPrinted = false;

    PrintOptions printOptions;
    /**
     * Created once per mode by prepareImages and cleared by setMode. InkRestrictionsRunnable takes
     * the preview image from it.
     */
    ImageProducer imageProducer;
    ISourceImage sourcePreviewImage;

    /**
     * One worker thread, so queued swatch prints run one after another in submission order.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    InkRestrictionsRunnable inkRestrictionsRunnable;

    /**
     * Mirrors the allow-selection checkbox: when true, the user may pick values without printing a
     * swatch.
     */
    boolean allowSelection = false;

    /**
     * Set while saved status is loading, so that setMode keeps the loaded progress. Cleared after
     * the next prepareForDisplay and by saveChanges.
     */
    private boolean loadedFromDisk;

    /**
     * The first call builds the step and its UI. Later calls only swap in the new wizard, keeping
     * the first wrapper and all current state.
     */
    public static InkRestrictionsStep getInstance(IWizard wizard, InkRestrictionsWrapperStep wrapper) {
        if(instance == null) {
            instance = new InkRestrictionsStep(wizard, wrapper);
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
        // Cleared first so that a repeated initialization does not duplicate topics or focus
        // entries.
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
        // allowSelection is false at this point, so the grid is not built yet. setMode, or
        // enabling the substep later, builds it.
        chooseRestrictionsStep.enableComponents(allowSelection);

        steps.clear();
        steps.add(printSwatchStep);
        steps.add(chooseRestrictionsStep);

        // Each substep's panel is stacked at the top, in the order of steps.
        for(IStep step : steps) {
            focusableComponents.addAll(step.getFocusableComponents());
            stepUI.add(step.getUI(), BorderLayout.NORTH);
        }

        // Holds the status panel during a print. It is emptied by setMode, by loadStepStatus and
        // on print failures.
        statusArea = new JPanel(new StackedBorderLayout());
        stepUI.add(statusArea, BorderLayout.NORTH);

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
        // The swatch producer and print options belong to the previous mode.
        imageProducer = null;
        printOptions = null;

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
            // Both maps are rebuilt for the new mode, and newRestrictions becomes a clone of the
            // originals that can be edited.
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
            for(MLInfo.Channel channel : newRestrictions.keySet()) {
                Vector<InkRestriction> list = newRestrictions.get(channel);
                InkRestriction hundred = list.lastElement();
                int hundredValue = hundred.getRestriction();
                for(InkRestriction res : list) {
                    if(!res.equals(hundred)) {
                        // With a last value of 200, every other entry must be exactly
                        // (int)(200*0.8) = 160, or the warning is shown.
                        if((int) (hundredValue * 0.8) != res.getRestriction()) {
                            warn = true;
                        }
                    }
                }
            }
            chooseRestrictionsStep.showWarning(warn);
        }

        // Can only be true here when the data was loaded from disk, because otherwise both flags
        // were just cleared.
        if(allowSelection || swatchPrinted) {
            printSwatchStep.setState(StepState.COMPLETED);
        }

        // The grid is rebuilt after the maps are reloaded so that it reflects them, and completion
        // is then rechecked.
        chooseRestrictionsStep.updateGrid();
        chooseRestrictionsStep.validateComplete();
        statusArea.removeAll();
    }

    public void updateInkRestrictions(LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> restrictions) {
        // After the new values are stored, the grid is rebuilt to show them, and the inconsistency
        // warning is shown every time.
        setNewRestrictions(restrictions);
        chooseRestrictionsStep.updateGrid();
        chooseRestrictionsStep.showWarning(true);
        chooseRestrictionsStep.validateComplete();
    }

    @Override
    public boolean saveChanges() {
        // Error checking
        if(printSwatchStep.needsSaving()) {
            new MessageDialog(getString("complete_all_steps"), "",
                    MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
            return false;
        }

        // Requires the grid to exist; completion is rechecked only while the grid is usable.
        if(chooseRestrictionsStep.grid.isEnabled()) {
            chooseRestrictionsStep.validateComplete();
        }

        boolean needNoSave = false;

        // An empty selection falls back to the originals and counts as already saved. If there are
        // no originals either, saving is refused.
        if(newRestrictions.isEmpty()) {
            if(originalRestrictions.isEmpty()) {
                new MessageDialog(getString("restrictions_needed"), "",
                        MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
                return false;
            } else {
                newRestrictions = cloneRestrictions(originalRestrictions);
                needNoSave = true;
                chooseRestrictionsStep.setState(StepState.COMPLETED);
                // Recomputes the combined state from the substeps and stores it.
                setState(getState());
            }
        }

        if(!needNoSave) {
            // Restrictions equal to the originals are not written back.
            needNoSave = equalRestrictions(newRestrictions, originalRestrictions);
        }

        if(!needNoSave) {
            saveInkRestrictions(newRestrictions);
        }

        needsSaving = false;
        loadedFromDisk = false;
        // Marks this step complete, and through setState both substeps as well.
        setState(StepState.COMPLETED);
        return true;
    }

    @Override
    public boolean needsSaving() {
        // Requires both the edit flag and an actual difference, so edits that return to the
        // original values need no save.
        if(needsSaving && !equalRestrictions(newRestrictions, originalRestrictions)) {
            return true;
        }

        return false;
    }

    @Override
    public void prepareForDisplay() {
        // changeMode only sets reset, so setMode runs the next time the step is shown.
        if(reset) {
            // Mode has changed
            setMode();
            reset = false;
        }

        super.prepareForDisplay();

        // Cleared after setMode, so the loaded-from-disk exception applies to one display only.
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
        // Set before loading so that a following setMode keeps the loaded selection state instead
        // of resetting it.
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
        super.setState(state);
        // Substeps are null-checked because initUI creates them only after construction.
        if (printSwatchStep != null) {
            printSwatchStep.setState(state);
        }
        if (chooseRestrictionsStep != null) {
            chooseRestrictionsStep.setState(state);
        }
    }

    @Override
    public StepState getState() {
        // A missing substep counts as INCOMPLETE. The result is COMPLETED only when both substeps
        // are complete; any other mix falls back to the stored state.
        StepState printSwatchState = (printSwatchStep == null) ? StepState.INCOMPLETE : printSwatchStep.getState();
        StepState chooseRestrictionsState = (chooseRestrictionsStep == null) ? StepState.INCOMPLETE : chooseRestrictionsStep.getState();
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

    /**
     * The first substep: it prints the swatch through the print button, or lets the user skip
     * printing with the allow-selection checkbox.
     */
    static class PrintSwatchStep extends BasicStep
            implements ActionListener, PrintImageUser {
        protected StepProgressPanel printSwatchPanel;
        PrintImageDropdownButton printButton;
        private JCheckBox allowSelectionCB;

        final InkRestrictionsStep restrictionsStep;

        PrintSwatchStep(final InkRestrictionsStep restrictionsStep) {
            super(restrictionsStep.wizard, restrictionsStep);
            this.restrictionsStep = restrictionsStep;

            // Create our UI
            String startText = restrictionsStep.getString("print_swatch");
            String completedText = restrictionsStep.getString("print_swatch_complete");
            String failureText = restrictionsStep.getString("print_swatch_failure");
            // Panel number 1, with separate text for start, completion and failure.
            printSwatchPanel = new StepProgressPanel(1, startText, completedText, failureText);

            printButton = new PrintImageDropdownButton(this, restrictionsStep.getString("print_swatch"));
            printButton.setEnableProfiles(false);
            focusableComponents.add(printButton);
            printButton.addActionListener(this);

            allowSelectionCB = new JCheckBox(restrictionsStep.getString("allow_selection"));
            allowSelectionCB.setOpaque(false);
            focusableComponents.add(allowSelectionCB);
            allowSelectionCB.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent evt) {
                    handleAllowSelectionClick();
                }
            });
            // Starts in step with the shared flag. JCheckBox.setSelected fires no action event, so
            // code that changes the box later does not reach handleAllowSelectionClick.
            allowSelectionCB.setSelected(restrictionsStep.allowSelection);

            printSwatchPanel.addTop(printButton);
            printSwatchPanel.add(allowSelectionCB, "NorthRight");

            stepUI = printSwatchPanel;

            if(restrictionsStep.allowSelection) {
                setState(StepState.COMPLETED);
            }
        }

        /**
         * Copies the checkbox into the shared flag. When the box is unchecked and no swatch has
         * printed, both substeps are reset and the grid is disabled. Otherwise this step is marked
         * complete and the grid enabled; enabling builds the grid if needed, or revalidates the
         * choose step if the grid already exists.
         */
        final void handleAllowSelectionClick() {
            restrictionsStep.allowSelection = allowSelectionCB.isSelected();
            if(!restrictionsStep.allowSelection && !restrictionsStep.swatchPrinted) {
                setState(StepState.INCOMPLETE);
                restrictionsStep.chooseRestrictionsStep.setState(StepState.INCOMPLETE);
                printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
                restrictionsStep.chooseRestrictionsStep.enableComponents(false);
            } else {
                setState(StepState.COMPLETED);
                printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
                restrictionsStep.chooseRestrictionsStep.enableComponents(true);
            }

            // Any click marks the parent as edited; loadStepStatus clears this again after
            // replaying a saved choice.
            restrictionsStep.needsSaving = true;
        }

        /**
         * Enable or disable the components of this step.
         *
         * @param enabled true to enable the component, false to disable it
         */
        @Override
        public void enableComponents(boolean enabled) {
            printButton.setEnabled(enabled);
            allowSelectionCB.setEnabled(enabled);
            // A disabled step is shown as busy.
            setBusy(!enabled);
        }

        public void setAllowSelection(boolean allow) {
            // Changes only the checkbox; the parent's allowSelection flag keeps its value.
            allowSelectionCB.setSelected(allow);
        }

        @Override
        public String getHeadline() {
            return restrictionsStep.getString("print_swatch");
        }

        @Override
        public String getName() {
            return restrictionsStep.getString("print_swatch");
        }

        @Override
        public ArrayList<ITopic> getTopics() {
            return new ArrayList<ITopic>(topics);
        }

        /**
         * Override to propagate the state back to the parent step.
         */
        @Override
        public void setState(StepState state) {
            // Unlike ChooseRestrictionsStep, this applies and propagates the state even when it is
            // unchanged.
            super.setState(state);

            if (state == StepState.COMPLETED) {
                printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
            } else if (state == StepState.FAILED) {
                printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
            } else {
                printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
            }

            // Propagate the state back to the parent step.
            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }

        @Override
        public StepState getState() {
            // An unvisited step reports INCOMPLETE whatever its panel shows.
            if (!isVisited()) {
                return StepState.INCOMPLETE;
            }

            StepState ans;
            switch (printSwatchPanel.getState()) {
                case COMPLETE:
                    ans = StepState.COMPLETED;
                    break;
                case INCOMPLETE:
                    ans = StepState.INCOMPLETE;
                    break;
                case FAILURE:
                    ans = StepState.FAILED;
                    break;
                default:
                    ans = super.getState();
            }

            return ans;
        }

        // Pressing the print button clears the allow-selection checkbox.
        @Override
        public void actionPerformed(ActionEvent evt) {
            if(evt.getSource() == printButton) {
                // setSelected fires no action event, so the parent's allowSelection keeps its
                // current value.
                allowSelectionCB.setSelected(false);
            }
        }

        /**
         * Starts printing the swatch with the given settings.
         */
        @Override
        public void startPrint(PrintSettings printSettings) {
            // Without a mode there is nothing to print, and nothing changes.
            if(restrictionsStep.mode == null) {
                return;
            }
            prepareImages(printSettings);
        }

        private void prepareImages(PrintSettings settings) {
            // A new print invalidates any earlier printed swatch until this print succeeds.
            restrictionsStep.swatchPrinted = false;
            setBusy(true);
            restrictionsStep.printSwatchStep.enableComponents(false);
            restrictionsStep.chooseRestrictionsStep.enableComponents(false);
            restrictionsStep.statusArea.removeAll();

            // Show the status display
            restrictionsStep.statusPanel = new StatusDisplayPanel(null);
            restrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.PROCESSING);
            restrictionsStep.statusPanel.setNumberOfJobs(1);
            restrictionsStep.statusPanel.setCancelVisible(true);
            restrictionsStep.statusPanel.setMessage(restrictionsStep.getString("generating"));
            restrictionsStep.statusPanel.setIndeterminate(true);
            restrictionsStep.statusArea.add(restrictionsStep.statusPanel, BorderLayout.CENTER);

            // The producer and options are created once per mode and reused for later prints. Only the
            // settings are refreshed each time.
            if(restrictionsStep.imageProducer == null) {
                restrictionsStep.imageProducer = new ImageProducer(InkRestrictionsStep.getImage(restrictionsStep.createSwatch(), restrictionsStep.mode.getResolution()));
            }
            if(restrictionsStep.printOptions == null) {
                restrictionsStep.printOptions = new PrintOptions(restrictionsStep.mode);
                restrictionsStep.printOptions.disableAllLinearization();
            }
            restrictionsStep.imageProducer.setPrintOptions(restrictionsStep.printOptions, settings);

            // Each print gets its own runnable, stored on the parent so that it can be cancelled.
            // The executor runs queued prints one at a time.
            restrictionsStep.inkRestrictionsRunnable = new InkRestrictionsRunnable(restrictionsStep, settings);
            restrictionsStep.executor.execute(restrictionsStep.inkRestrictionsRunnable);
        }

        /**
         * Returns the image to be printed.
         *
         * @param resolution The resolution of the image requested.
         * @return The image that is to be printed.
         */
        @Override
        public ISourceImage getImage(Resolution resolution) {
            // Uses the swatch last built by updateGrid rather than building a new one.
            return InkRestrictionsStep.getImage(restrictionsStep.colorSpaceSwatch, resolution);
        }

        @Override
        public File getImageFile() {
            return null;
        }

        @Override
        public IMode getMode() {
            return restrictionsStep.mode;
        }

        @Override
        public PageSize getPageSize() {
            return restrictionsStep.pageSize;
        }

        @Override
        public String getImageName() {
            return restrictionsStep.getString("restrictions_image_name");
        }

        @Override
        public boolean needsSaving() {
            // The step needs attention only when printing was neither skipped nor completed.
            if (!allowSelectionCB.isSelected() && printSwatchPanel.getState() != StepProgressPanel.State.COMPLETE) {
                return true;
            }
            return false;
        }

        @Override
        public boolean loadStepStatus(NamedNode parentNode) {
            if (parentNode != null) {
                NamedNode node = parentNode.getChild(getShortName());
                if (node != null) {
                    String ans;
                    // Read before handleAllowSelectionClick, so that call sees the loaded
                    // swatchPrinted value.
                    if ((ans = node.getAttribute("swatchPrinted")) != null && ans.length() > 0) {
                        // The value is read before allowSelection, so handleAllowSelectionClick
                        // sees it.
                        restrictionsStep.swatchPrinted = Boolean.parseBoolean(ans);
                    }
                    if ((ans = node.getAttribute("allowSelection")) != null && ans.length() > 0) {
                        restrictionsStep.allowSelection = Boolean.parseBoolean(ans);
                        allowSelectionCB.setSelected(restrictionsStep.allowSelection);
                        handleAllowSelectionClick();
                        // handleAllowSelectionClick sets needsSaving, but replaying loaded data is
                        // not an edit, so the flag is cleared.
                        restrictionsStep.needsSaving = false;
                    }
                }
            }
            return super.loadStepStatus(parentNode);
        }

        @Override
        public NamedNode saveStepStatus(NamedNode parentNode) {
            NamedNode node = super.saveStepStatus(parentNode);
            if (node != null) {
                // Both flags are written so that loadStepStatus can restore them.
                node.setAttribute("allowSelection", String.valueOf(restrictionsStep.allowSelection));
                node.setAttribute("swatchPrinted", String.valueOf(restrictionsStep.swatchPrinted));
            }
            return node;
        }
    }
}
