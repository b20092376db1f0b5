package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.BuildTableBlackGenerationTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IModeData;
import onyx.repository.ModeRepository;

/**
 * Sub-step that reads a swatch and builds the table. Every profiling callback does its UI work
 * through SwingExecutor.
 */
class BlackGenerationStep$BuildTableStep extends BasicStep implements IProfileStep {
    protected StepProgressPanel buildTablePanel;

    private ReadSwatchDropdownButton readButton;

    StepState tempState;

    final BlackGenerationStep step;

    BlackGenerationStep$BuildTableStep(BlackGenerationStep step) {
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
                // A build counts as completed only if the mode reloads and then saves
                // successfully.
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
                // The state before profiling is kept so that a cancel can restore it.
                tempState = getState();
                setState(StepState.INCOMPLETE);
                // The whole step stays disabled while profiling runs. Every outcome re-enables it.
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
        // Profiling works on the chooser's current selection.
        return step.defaultModeData();
    }

    final boolean saveTableInfo() {
        // The mode is reloaded from the repository before saving, and the result of save decides
        // success.
        ModeRepository.reloadMode(step.mode);
        return step.mode.save();
    }

    @Override
    public void setState(StepState state) {
        super.setState(state);
        buildTablePanel.setState(state);

        if (parentStep != null) {
            parentStep.setSubstepState(this, state);
        }
    }
}
