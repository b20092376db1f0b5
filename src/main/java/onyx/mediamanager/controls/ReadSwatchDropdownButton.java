/*
 * A button whose main click runs Profiler.processTable on the step's current mode data, and whose
 * drop-down menu either shows that data's measurements or opens the color device manager. One
 * actionPerformed serves all three sources and tells them apart by event source. Both color
 * actions hand their work to a Worker, build a Profile from the mode data, dispose it in a finally
 * block and store the data's mode in the shared mode field. Results of the table run go back to
 * the step through profileStarted, profileSucceeded, profileCanceled and profileFailed.
 */
package onyx.mediamanager.controls;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.ColorDeviceManager;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.steps.NewInkRestrictionsStep;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.printer.CMMType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

@LanguageResourceKey("mediamanager/controls")
public class ReadSwatchDropdownButton extends DropDownButtonMenu implements ActionListener {
    private static final long serialVersionUID = -5081153918922120677L;
    /**
     * Set from the mode data by each worker run and overwritten by the next one.
     */
    IMode mode;
    /**
     * getModeData is called on it at each action, so the data used is the one current at click
     * time, not at construction.
     */
    IProfileStep step;

    private JMenuItem viewMeasurementsMenuItem;
    private JMenuItem colorDeviceSetupMenuItem;

    /**
     * A "read swatch" button. Clicking it processes the color table of the
     * step's mode data; its drop-down menu offers viewing measurements and
     * setting up the color device.
     * 
     * @param step the profile step this button works for
     */
    public ReadSwatchDropdownButton(IProfileStep step) {
        super(getString("read_swatch"), null);

        JPopupMenu popup = new JPopupMenu();

        // The icon is loaded relative to NewInkRestrictionsStep's class, so the image path
        // resolves against that class's location.
        ImageIcon diamond = ImageUtil.createImageIcon(NewInkRestrictionsStep.class,
                "images/black_diamond.png", new Dimension(16, 16));
        viewMeasurementsMenuItem = new JMenuItem(getString("view_measurements"), diamond);
        viewMeasurementsMenuItem.addActionListener(this);
        popup.add(viewMeasurementsMenuItem);

        colorDeviceSetupMenuItem = new JMenuItem(getString("color_device_setup"));
        colorDeviceSetupMenuItem.addActionListener(this);
        popup.add(colorDeviceSetupMenuItem);
        setMenu(popup);

        this.setOpaque(false);

        // Registers for the button's own clicks; those are the events that fall through to the
        // last branch of actionPerformed.
        this.addActionListener(this);
        this.step = step;
    }

    // Respond to either a button click on this button or selection of a 
    // dropdown menu item.
    public void actionPerformed(ActionEvent e) {
        // Anything not from one of the two menu items is treated as a click on the button itself.
        if (e.getSource().equals(viewMeasurementsMenuItem)) {
            viewMeasurements(step.getModeData());
        } else if (e.getSource().equals(colorDeviceSetupMenuItem)) {
            try {
                // A failure to open the device manager is only logged; no step callback is made.
                ColorDeviceManager.getInstance().manageDevices();
            } catch (ColorProcessException ex) {
                ErrorLog.getInstance().logError("Unable to launch color device manager (" + ex.getMessage() + ")");
            }
        } else {
            processTable(step.getModeData());
        }
    }

    // Processes the color table of the given mode data in the background and
    // reports the outcome to the step.
    private void processTable(final IModeData data) {
        // Create a Worker
        new Worker(new IWorkMessage() {
            public void performWork(Worker worker) {
                // profileStarted is called before the null check, so missing mode data still gives
                // the step a started call followed by a failed call.
                step.profileStarted();

                if (data == null) {
                    step.profileFailed("Invalid mode data");
                    return;
                }

                mode = data.getMode();

                // Recalibration holds only when the step is a BasicStep whose wizard is a
                // CustomWorkflow of type RECALIBRATE; any other step or wizard gives a normal
                // profile.
                boolean isRecalibration = false;
                if (step instanceof BasicStep) {
                    IWizard wizard = ((BasicStep) step).getWizard();
                    if (wizard instanceof CustomWorkflow) {
                        isRecalibration =
                                ((CustomWorkflow) wizard).getType().equals(
                                        CustomWorkflow.WorkflowType.RECALIBRATE);
                    }
                }
                Profile profile = new Profile(data, mode, isRecalibration);

                try {
                    Profiler.processTable(profile);
                    step.profileSucceeded();
                } catch (ColorProcessException e) {
                    // A cancel status is reported as a cancel rather than a failure; the return
                    // still runs the finally block, so the profile is disposed on every path.
                    if (e.getType().equals(CMSStatus.CANCEL)) {
                        step.profileCanceled();
                        return;
                    }

                    step.profileFailed(e.getMessage());
                } finally {
                    profile.dispose();
                }
            }
        }, new IResponse() {
            // Nothing has to happen after the work, so the response is empty.
            public void respond() {}
        });
    }

    // Shows the measurements of the given mode data, using the ONYX CMM.
    private void viewMeasurements(final IModeData data) {
        //Create a Worker that performs the view measurements action
        new Worker(new IWorkMessage() {
            public void performWork(Worker worker) {
                // Missing mode data ends the work without any report, unlike processTable.
                if (data == null) {
                    return;
                }

                mode = data.getMode();

                // Built with recalibration off, since measurements are only shown here.
                Profile profile = new Profile(data, mode, false);
                try {
                    profile.setCMM(CMMType.ONYX);
                    Profiler.viewMeasurements(profile);
                } catch (ColorProcessException e) {
                    ErrorLog.getInstance().logError("Unable to view measurements (" + e.getMessage() + ")");
                } finally {
                    profile.dispose();
                }
            }
        }, new IResponse() {
            public void respond() {}
        });
    }

    // Get localized string for this class.
    static private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(ReadSwatchDropdownButton.class, key);
    }
}
