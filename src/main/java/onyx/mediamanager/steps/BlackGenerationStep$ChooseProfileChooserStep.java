package onyx.mediamanager.steps;

import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectBlackGenerationProfileTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * First sub-step. Its selection decides whether the build-table step and the test image are
 * enabled.
 */
class BlackGenerationStep$ChooseProfileChooserStep extends BasicStep implements ICMSChooserStep {
    private StepProgressPanel choosePanel;

    private AddSelectModeDataPanel CMSPanel;

    final BlackGenerationStep step;

    BlackGenerationStep$ChooseProfileChooserStep(BlackGenerationStep step) {
        super(step.wizard, step);
        this.step = step;

        final String name = step.getString("select_rename_blackgenerationprofile");
        // The same text is used for the instruction, success and failure states.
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

    /**
     * Returns the current selection, exactly as getCMS does.
     */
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
        // Clearing the selection puts both sub-steps back to INCOMPLETE.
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
        // The build step and test image are enabled first. The test image is disabled again below
        // if the table is not valid.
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
