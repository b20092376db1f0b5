/*
 * Implements the black generation (GCR) wizard step as a single shared instance with two substeps.
 * ChooseProfileChooserStep selects or creates the mode data, and BuildTableStep reads a swatch to
 * build its table. Mode changes arrive through ModeUpdateManager; processModeChange remembers the
 * mode's default GCR data so needsSaving can detect a different selection. Profile-reading
 * callbacks update substep state, busy display and component enabling through SwingExecutor. A
 * successful read saves the mode, and the test image step is enabled only when the chosen data has
 * a valid table.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.BuildTableBlackGenerationTopic;
import onyx.mediamanager.helptopics.SelectBlackGenerationProfileTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;
import onyx.repository.ModeRepository;

public class BlackGenerationStep extends BasicStep implements IModeUpdateListener {
    static final CMSType stepType = CMSType.GCR;

    IMode mode;

    /**
     * Access is guarded by the class lock, which the synchronized static getInstance holds.
     */
    @GuardedBy("BlackGenerationStep.class")
    private static BlackGenerationStep instance = null;

    private ChooseProfileChooserStep chooseProfileStep;
    BuildTableStep buildTableStep;
    private IModeData originalModeData = null;

    /**
     * The first call builds the step and its UI; later calls only swap in the new wizard, so the
     * UI and selections persist between uses.
     */
    public synchronized static BlackGenerationStep getInstance(IWizard wizard) {
        if (instance == null) {
            instance = new BlackGenerationStep(wizard);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }

        return instance;
    }

    private BlackGenerationStep(IWizard wizard) {
        super(wizard, null);
        // Registration happens once, in the single construction, so processModeChange receives
        // mode updates for as long as the instance lives.
        ModeUpdateManager.addListener(this);
    }

    private void initUI() {
        // The topic, focus and substep collections are cleared before refilling so a rebuild does
        // not duplicate entries.
        topics.clear();
        focusableComponents.clear();
        stepUI = new TransPanel(new StackedBorderLayout(5, 5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
        chooseProfileStep = new ChooseProfileChooserStep(this);
        buildTableStep = new BuildTableStep(this);
        // Table building stays disabled until CMSSelected reports a chosen profile.
        buildTableStep.enableComponents(false);
        steps.clear();
        steps.add(chooseProfileStep);
        steps.add(buildTableStep);

        for (IStep step : steps) {
            stepUI.add(step.getUI(), BorderLayout.NORTH);
            focusableComponents.addAll(step.getFocusableComponents());
        }

        stepUI.add(createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH + 5), BorderLayout.SOUTH);
    }

    @Override
    public String getHeadline() {
        return StepDefinition.BLACK_GENERATION_STEP.getDescription();
    }

    @Override
    public String getName() {
        return StepDefinition.BLACK_GENERATION_STEP.getName();
    }

    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
        return StatusPanelCreator.createStatusPanels(mode);
    }

    @Override
    public void processModeChange(Object selectedModeKey, IMode curMode) {
        // See if the mode is different
        if (mode == curMode) {
            return;
        }
        mode = curMode;
        originalModeData = null;

        if (mode != null) {
            // originalModeData becomes the first GCR mode data flagged as default, or stays null
            // when none is flagged or the mode is null.
            List<IModeData> curModeDataList = new ArrayList<IModeData>(mode.getModeData(stepType));
            for (IModeData curStepModeData : curModeDataList) {
                if (curStepModeData.isDefault()) {
                    originalModeData = curStepModeData;
                    break;
                }
            }
        }

        super.processModeChange(selectedModeKey, curMode);
    }

    @Override
    public void enableComponents(boolean enabled) {
        chooseProfileStep.enableComponents(enabled);
        buildTableStep.enableComponents(enabled);
        final IModeData modeData = defaultModeData();
        boolean hasTable = false;
        TableFile tableFile;
        // The test image step needs both the enabled flag and a valid table on the selected data;
        // missing data or a missing table keeps it disabled.
        if (modeData != null && ((tableFile = modeData.getTable()) != null) && tableFile.isValid()) {
            hasTable = true;
        }
        enableTestImageStep(enabled && hasTable);
    }

    /**
     * The selection in the chooser panel is returned, not necessarily the mode's stored default.
     */
    final IModeData defaultModeData() {
        return chooseProfileStep.getDefault();
    }

    final String getString(String text) {
        return StepUtils.getString(text);
    }

    @Override
    public void prepareForDisplay() {
        if (mode == null) {
            enableComponents(false);
        } else {
            enableComponents(true);
            chooseProfileStep.setMode(mode);
        }

        super.prepareForDisplay();
    }

    @Override
    public boolean saveChanges() {
        // A null mode makes saving return false, while a mode with no profile chosen counts as
        // success because the step is optional.
        if (mode != null) {
            final IModeData cms = chooseProfileStep.getCMS();
            if (cms == null) {
                ErrorLog.getInstance().logInfo("Black Generation Profile not specified, but not needed to complete the workflow.");
                return true;
            }
            TableFile newBGTable = null;
            // The data is saved when it has a valid table or a valid swatch. It then becomes the
            // mode's default, the mode is saved, and it is recorded as the new baseline for
            // needsSaving; otherwise false is returned.
            if ((newBGTable = cms.getTable()) != null && newBGTable.isValid() || (cms.getSwatch() != null && cms.getSwatch().isValid())) {
                // NOTE: preserve TableFile with ModeData by putting it in
                // mode
                mode.setDefaultModeData(cms);
                mode.save();
                originalModeData = cms;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean needsSaving() {
        final IModeData cms = chooseProfileStep.getCMS();
        if (cms == null)
            return false;
        // Saving is needed only for valid data that is either not flagged default or not the
        // object remembered as original.
        if (!cms.isDefault() || cms != originalModeData) {
            if (cms.isValid()) {
                return true;
            }
        }
        return false;
    }

    static class ChooseProfileChooserStep extends BasicStep implements ICMSChooserStep {
        private StepProgressPanel choosePanel;

        private AddSelectModeDataPanel CMSPanel;

        final BlackGenerationStep step;

        ChooseProfileChooserStep(BlackGenerationStep step) {
            super(step.wizard, step);
            this.step = step;

            final String name = step.getString("select_rename_blackgenerationprofile");
            // The same text is used for the panel's instruction, success and failure messages.
            choosePanel = new StepProgressPanel(1, name, name, name);

            CMSPanel = new AddSelectModeDataPanel(this, null, BlackGenerationStep.stepType,
                    step.getString("blackgenerationprofile_create"), step.getString("blackgenerationprofile_name_exists"));
            choosePanel.addTop(CMSPanel);

            stepUI = choosePanel;
            focusableComponents.addAll(CMSPanel.getFocusableComponents());
            topics.add(new SelectBlackGenerationProfileTopic());
            choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
            setState(StepState.INCOMPLETE);
        }

        public IModeData getDefault() {
            return getCMS();
        }

        @Override
        public String getName() {
            return step.getString("choose_blackgenerationprofile");
        }

        @Override
        public void enableComponents(boolean enabled) {
            CMSPanel.enableComponents(enabled);
            choosePanel.setEnabled(enabled);
        }

        @Override
        public void setMode(IMode mode) {
            CMSPanel.setMode(mode);
        }

        @Override
        public IModeData getCMS() {
            return CMSPanel.getCMS();
        }

        @Override
        public void CMSSelected(IModeData selectedData) {
            // Clearing the selection resets both substeps to incomplete, disables table building
            // and the test image; a selection completes this substep.
            if (selectedData == null) {
                choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
                setState(StepState.INCOMPLETE);
                step.buildTableStep.setState(StepState.INCOMPLETE);
                step.buildTableStep.setEnabled(false);
                step.enableTestImageStep(false);
                return;
            }
            choosePanel.setState(StepProgressPanel.State.COMPLETE);
            setState(StepState.COMPLETED);
            step.buildTableStep.enableComponents(true);
            step.enableTestImageStep(true);

            // Data without a table object counts as an invalid table.
            if (selectedData.getTable() != null && selectedData.getTable().isValid()) {
                step.buildTableStep.setState(StepState.COMPLETED);
            } else {
                step.buildTableStep.setState(StepState.INCOMPLETE);
                step.enableTestImageStep(false);
            }
        }
    }

    static class BuildTableStep extends BasicStep implements IProfileStep {
        protected StepProgressPanel buildTablePanel;

        private ReadSwatchDropdownButton readButton;

        /**
         * Holds the state from before a read started so profileCanceled can restore it.
         */
        StepState tempState;

        final BlackGenerationStep step;

        BuildTableStep(BlackGenerationStep step) {
            super(step.wizard, step);
            this.step = step;

            final String instructionsString = step.getString("blackgenerationprofile_read_instructions");
            final String successString = step.getString("blackgenerationprofile_read_success");
            final String failureString = step.getString("blackgenerationprofile_read_failure");
            buildTablePanel = new StepProgressPanel(2, instructionsString, successString, failureString);
            readButton = new ReadSwatchDropdownButton(this);
            readButton.setText(step.getString("build_table"));
            buildTablePanel.addTop(readButton);

            buildTablePanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));

            stepUI = buildTablePanel;
            focusableComponents.add(readButton);
            topics.add(new BuildTableBlackGenerationTopic());

        }

        @Override
        public void enableComponents(boolean enabled) {
            readButton.setEnabled(enabled);
            buildTablePanel.setEnabled(enabled);
        }

        @Override
        public String getHeadline() {
            return step.getString("build_table");
        }

        @Override
        public String getName() {
            return step.getString("build_table");
        }

        @Override
        public ArrayList<ITopic> getTopics() {
            return new ArrayList<>(topics);
        }

        @Override
        public void profileFailed(String message) {
            // Each profile callback does its UI work in performOnSwingThread; a failure marks the
            // substep failed and re-enables the whole step.
            new SwingExecutor() {
                public void performOnSwingThread() {
                    setState(StepState.FAILED);
                    setBusy(false);
                    step.enableComponents(true);
                }
            };
        }

        @Override
        public void profileSucceeded() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    // Success depends on saveTableInfo: the substep completes only if saving the
                    // reloaded mode returns true.
                    if (saveTableInfo()) {
                        setState(StepState.COMPLETED);
                    } else {
                        setState(StepState.FAILED);
                    }
                    setBusy(false);
                    step.enableComponents(true);
                }
            };
        }

        @Override
        public void profileStarted() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    // The current state is remembered before being set to incomplete, and the step
                    // is disabled and shown busy while reading.
                    tempState = getState();
                    setState(StepState.INCOMPLETE);
                    step.enableComponents(false);
                    setBusy(true);
                }
            };
        }

        @Override
        public void profileCanceled() {
            new SwingExecutor() {
                public void performOnSwingThread() {
                    setState(tempState);
                    step.enableComponents(true);
                    setBusy(false);
                }
            };
        }

        @Override
        public IModeData getModeData() {
            return step.defaultModeData();
        }

        final boolean saveTableInfo() {
            // The mode is reloaded from the repository before saving, and the save result becomes
            // the method's result.
            ModeRepository.reloadMode(step.mode);
            return step.mode.save();
        }

        @Override
        public void setState(StepState state) {
            super.setState(state);
            buildTablePanel.setState(state);

            // Each state change is mirrored into the progress panel and reported to the parent
            // step when one is set.
            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }
    }
}
