/*
 * Provides the wizard sub-step whose button builds an ICC table for the owner step's current
 * default mode data. A click runs buildTable on a Worker, which signals profileStarted and then
 * runs Profiler.constructTable in a SwingWorker while a status dialog is shown. The outcome is
 * reported through one of profileCanceled, profileSucceeded or profileFailed. Each of these
 * callbacks moves to the Swing thread through SwingExecutor, re-enables the owner's components and
 * refreshes the ICC chooser with the owner's default mode data. The button stays disabled whenever
 * the security provider reports the ONXBUILDICC profiler feature as unsupported.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.SwingWorker;

import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICCBuildStatusDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.helptopics.BuildIccBuildTopic;
import onyx.mediamanager.helptopics.BuildIccEditTopic;
import onyx.mediamanager.helptopics.BuildIccNoteTopic;
import onyx.mediamanager.updates.ModeDataUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IModeData;

/**
 * Step to build an ICC table
 */
class BuildICCStep extends BasicStep implements ActionListener, IProfileStep {
    /**
     * This progress panel is the step's UI. setState keeps it in line with the step state, and
     * profileFailed forces it to FAILURE.
     */
    protected StepProgressPanel buildICCPanel;
    private JButton buildBtn;
    /**
     * The parent swatch step supplies the strings, the profile and the mode, plus the sibling
     * chooser step that every callback refreshes.
     */
    final ICCSwatchStep owner;

    /**
     * Constructor
     *
     * @param step The owner step
     */
    BuildICCStep(ICCSwatchStep step) {
        super(step.wizard, step);
        this.owner = step;

        String busyBuildIccText = step.getString("icc_build_instructions");
        String buildInstructionText = step.getString("icc_build_instructions");
        String buildFailedText = step.getString("icc_build_failed");
        buildICCPanel = new StepProgressPanel(4, busyBuildIccText, buildInstructionText, buildFailedText);
        buildICCPanel.setOpaque(false);
        buildBtn = new JButton(step.getString("build_icc_profile_2"));

        // The feature check is made here at construction. enableComponents repeats it, so a later
        // enable cannot turn the button back on when the feature is unsupported.
        if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC)) {
            buildBtn.setEnabled(false);
        }

        buildBtn.addActionListener(this);
        buildICCPanel.addTop(buildBtn);
        // A strut of AddSelectModeDataPanel.BUTTON_WIDTH is added here, as the other sub-step
        // panels of the owner also do at the end of their top rows.
        buildICCPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));


        stepUI = buildICCPanel;
        focusableComponents.add(buildBtn);

        topics.add(new BuildIccEditTopic());
        topics.add(new BuildIccBuildTopic());
        topics.add(new BuildIccNoteTopic());
    }

    @Override
    public String getHeadline() {
        return owner.getString("build_icc_profile");
    }

    @Override
    public String getName() {
        return owner.getString("build_icc_profile");
    }

    @Override
    public ArrayList<ITopic> getTopics() {
        return new ArrayList<ITopic>(topics);
    }

    @Override
    public void setState(StepState state) {
        // The panel and the parent's record of this sub-step are updated together with the base
        // state, so the parent sees every change.
        super.setState(state);
        buildICCPanel.setState(state);
        if (parentStep != null) {
            parentStep.setSubstepState(this, state);
        }
    }

    @Override
    public void enableComponents(boolean enabled) {
        buildBtn.setEnabled(enabled);

        if (!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC)) {
            buildBtn.setEnabled(false);
        }

        buildICCPanel.setEnabled(enabled);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(buildBtn)) {
            // getModeData returns the owner's default mode data, which can be null when nothing is
            // chosen; buildTable turns that case into a cancel.
            buildTable(getModeData());
        }
    }

    private void buildTable(IModeData data) {
        new Worker(new IWorkMessage() {
            @Override
            public void performWork(Worker worker) {
                // Started is signalled before the null check, so with no mode data the step is
                // ended as canceled.
                profileStarted();

                if (data == null) {
                    profileCanceled();
                    return; // no modeData to profile
                }

                // The owner's mode is replaced by the mode of the data being built before
                // getProfile runs, so a profile that getProfile creates here uses this mode.
                owner.mode = data.getMode();
                final Profile profile = owner.getProfile();
                final ICCBuildStatusDialog dialog = new ICCBuildStatusDialog(owner.getUI(), profile);
                try {
                    // Table construction runs in the SwingWorker, away from this Worker thread.
                    // done() disposes the dialog as soon as construction ends, whether it
                    // succeeded or threw.
                    SwingWorker<Object,Object> build = new SwingWorker<Object,Object>() {
                        @Override
                        protected Object doInBackground() throws Exception { Profiler.constructTable(profile); return null; }
                        @Override
                        protected void done() { dialog.dispose(); }
                    };
                    build.execute();
                    dialog.setVisible(true);
                    // A close without cancel is reported by the build's result: success, or
                    // failure when the construction threw.
                    if (dialog.cancelPressed()) {
                        profileCanceled();
                    } else {
                        try {
                            // get() waits for the build and rethrows a construction exception
                            // wrapped in ExecutionException, so the failure text passed on is the
                            // wrapper's message.
                            build.get();
                            profileSucceeded();
                        } catch (Exception ex) {
                            profileFailed(ex.getMessage());
                        }
                    }
                } finally {
                    // The dialog is disposed on every path, including cancel and exceptions, even
                    // though done() may already have disposed it.
                    dialog.dispose();
                }
            }
        }, new IResponse() {
            // No response work is needed, because performWork reports all outcomes itself.
            @Override
            public void respond() {
            }
        });
    }

    @Override
    public void profileFailed(String profileName) {
        // The string argument is not used here. Refreshing the chooser reruns its state logic, and
        // the FAILED state set afterwards replaces whatever that logic left for this step.
        new SwingExecutor() {
            @Override
            public void performOnSwingThread() {
                owner.enableComponents(true);
                owner.chooseICCStep.CMSSelected(owner.defaultModeData());
                BuildICCStep.this.setState(StepState.FAILED);
                BuildICCStep.this.buildICCPanel.setState(State.FAILURE);
                BuildICCStep.this.setBusy(false);
            }
        };
    }

    @Override
    public void profileSucceeded() {
        new SwingExecutor() {
            @Override
            public void performOnSwingThread() {
                owner.enableComponents(true);
                // clearSct runs before the new ICC is published, removing SCET mode data that
                // belongs to the previous table. The chooser refresh at the end then recomputes
                // every sub-step's state from the rebuilt entry.
                owner.clearSct();
                IModeData defaultModeData = owner.defaultModeData();
                ModeDataUpdateManager.setModeData(this, CMSType.ICC, defaultModeData);
                BuildICCStep.this.setBusy(false);
                owner.chooseICCStep.CMSSelected(defaultModeData);
            }
        };
    }

    @Override
    public void profileStarted() {
        new SwingExecutor() {
            @Override
            public void performOnSwingThread() {
                // This runs before any build work. It marks the step busy and disables all of the
                // owner's sub-steps for the length of the build.
                BuildICCStep.this.setBusy(true);
                owner.enableComponents(false);
            }
        };
    }

    @Override
    public void profileCanceled() {
        new SwingExecutor() {
            @Override
            public void performOnSwingThread() {
                BuildICCStep.this.setBusy(false);
                owner.enableComponents(true);
                owner.chooseICCStep.CMSSelected(owner.defaultModeData());
            }
        };
    }

    @Override
    public IModeData getModeData() {
        return owner.defaultModeData();
    }
}
