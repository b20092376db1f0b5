/*
 * A button that prints a colour swatch for the mode data of the profile step it was built with,
 * and reports start, success, cancellation or failure back to that step. A click passes the step's
 * current mode data to processSwatch, which hands the printing to a Worker. Its enabled state is
 * also held off whenever the application reports printing as disabled.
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
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.printer.IMode;
import onyx.printer.IModeData;

@LanguageResourceKey("mediamanager/controls")
public class PrintSwatchDropdownButton extends JButton {

	private static final long serialVersionUID = 2538411990351609107L;
	/**
	 * Overwritten by each processSwatch run that gets non-null mode data.
	 */
	IMode mode;
	final IProfileStep step;

	public PrintSwatchDropdownButton(IProfileStep stp) {
		super(getString("print_swatch"), null);
		step = stp;
		setOpaque(false);

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Mode data is read from the step at click time, not at construction.
				processSwatch(step.getModeData());
			}
		});
	}

	/**
	 * This method should be called to start swatch printing
	 * 
	 * @param data
	 *            mode data used for the swatch
	 */
	public void processSwatch(final IModeData data) {
		new Worker(new IWorkMessage() {
			public void performWork(Worker w) {
				step.profileStarted();
				// Null data is reported as a failure after profileStarted, so the step always sees
				// a start before the outcome.
				if (data == null) {
					step.profileFailed("Invalid mode data");
					return;

				} else
					mode = data.getMode();

				boolean useNonUniformity = false;

				IWizard wizard = null;

				// Non-uniformity is used only for a BasicStep whose wizard is a CustomWorkflow of
				// type RECALIBRATE; any other step leaves it false.
				if (step instanceof BasicStep && (wizard = ((BasicStep) step).getWizard()) instanceof CustomWorkflow) {
					useNonUniformity = ((CustomWorkflow) wizard).getType().equals(
							CustomWorkflow.WorkflowType.RECALIBRATE);
				}

				Profile profile = new Profile(data, mode, useNonUniformity);
				try {
					Profiler.printSwatch(profile);
					step.profileSucceeded();

				} catch (ColorProcessException ex) {
					// A CANCEL status is reported as a cancellation rather than a failure.
					if (ex.getType().equals(CMSStatus.CANCEL))
						step.profileCanceled();
					else
						step.profileFailed(ex.getMessage());
					return;

				} finally {
					// Runs on success and on both exception branches, so the profile is always
					// disposed.
					profile.dispose();
				}

			}

		}, new IResponse() {
			public void respond() {
			}
		});
	}

	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value && MediaManagerApp.isPrintingEnabled());
	}

	@Override
	public boolean isEnabled() {
		// Reports true only when both the Swing state and the printing flag allow it, so a button
		// enabled earlier reads as disabled once printing is turned off.
		return super.isEnabled() && MediaManagerApp.isPrintingEnabled() ? true : false;
	}

	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(PrintSwatchDropdownButton.class, key);
	}
}
