/*
 * Button that, when pressed, runs a profile table adjustment for its step's current mode data
 * through a Worker and reports the outcome back to the step. The click handler passes
 * step.getModeData() to tweakTable. The work builds a Profile from the data, its mode and a
 * recalibrate flag, then calls Profiler.adjustTable. The result is mapped onto the step's
 * profileSucceeded, profileCanceled or profileFailed callbacks.
 */
package onyx.mediamanager.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * The TweakSwatchDropdownButton adjusts the profile table of the mode data of its profile step.
 */
@LanguageResourceKey("mediamanager/controls")
public class TweakSwatchDropdownButton extends JButton {


    private static final long serialVersionUID = -4703301141854348162L;


    /**
     * Assigned from the mode data each time the work in tweakTable runs, so it holds the mode of
     * the latest adjustment.
     */
    IMode mode;


    IProfileStep step;


    /**
     * Creates a new instance of TweakSwatchDropdownButton.
     *
     * @param step The step this button works in
     */
    public TweakSwatchDropdownButton(final IProfileStep step) {
        // The label comes from a static helper because no instance method can be called before
        // super() returns.
        super(getString("read_swatch"), null);//$NON-NLS-1$
        this.step = step;

        setOpaque(false);

        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                tweakTable(step.getModeData());
            }
        });
    }

    final void tweakTable(final IModeData data) {
        new Worker(new IWorkMessage() {
            @Override
            public void performWork(Worker worker) {
                step.profileStarted();

                // With null data, profileStarted has already been reported and the work ends here
                // with no further callback to the step.
                if (data == null) {
                    return;
                }

                mode = data.getMode();
                boolean isRecalibrate = false;

                // The flag is true only when the step is a BasicStep whose wizard is a
                // CustomWorkflow of type RECALIBRATE; any other combination leaves it false.
                if (step instanceof BasicStep) {
                    IWizard wizard = ((BasicStep) step).getWizard();
                    if (wizard instanceof CustomWorkflow) {
                        isRecalibrate = ((CustomWorkflow) wizard).getType().equals(CustomWorkflow.WorkflowType.RECALIBRATE);
                    }
                }



                Profile profile = new Profile(data, mode, isRecalibrate);

                try {
                    Profiler.adjustTable(profile);
                    step.profileSucceeded();
                } catch (ColorProcessException e) {
                    // A CANCEL status is reported as a cancel rather than a failure; every other
                    // ColorProcessException passes its message to profileFailed.
                    if (e.getType().equals(CMSStatus.CANCEL)) {

                        step.profileCanceled();
                    } else {
                        step.profileFailed(e.getMessage());
                    }
                } finally {
                    // Runs after success, cancel or failure alike, so the profile created above is
                    // disposed on every path.
                    profile.dispose();

                }
            }
        }, new IResponse() {

            // The response does nothing; results reach the step only through the callbacks in
            // performWork.
            @Override
            public void respond() {

            }
        });
    }

    private static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(TweakSwatchDropdownButton.class, key);
    }
}
