/*
 * Adds an optional scale adjust button to a parent step; it opens a dialog for the mode most
 * recently published through ModeUpdateManager and saves that mode when the dialog is accepted. If
 * the parent implements ScaleAdjustUser, its validation is turned off while the dialog is open.
 * The constructor registers the mode listener, which stays until clearListener is called.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;

import onyx.mediamanager.controls.ScaleAdjustDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;

public class ScaleAdjustStep extends BasicStep implements ActionListener, IModeUpdateListener {
	private JButton scaleAdjustButton;
	private ScaleAdjustDialog scaleAdjustDlg;
	/**
	 * Non-null only when the parent implements ScaleAdjustUser.
	 */
	private ScaleAdjustUser user;
	private final BasicStep parent;
	/**
	 * Set by processModeChange; while null the button does nothing.
	 */
	private IMode mode;

	/** 
	 * A wizard step which needs an interface to enable/disable user interaction
	 * on the wizard UI.</br> 
	 * It will call back into the setValidation method.
	 */
	public interface ScaleAdjustUser extends IStep {
		/** Change the user interaction on the wizard UI.
		 * @param enable whether user interaction is allowed
		 */
		public void setValidation(boolean enable);
	}

	ScaleAdjustStep(BasicStep parent, int inColWidth) {
		super(parent.getWizard(), parent);
		this.parent = parent;

		if (parent instanceof ScaleAdjustUser) {
			user = (ScaleAdjustUser) parent;
		}

		scaleAdjustButton = new JButton(StepUtils.getString("scale_adjust"));
		scaleAdjustButton.setOpaque(false);
		focusableComponents.add(scaleAdjustButton);
		scaleAdjustButton.addActionListener(this);
		// Starts disabled until enableComponents turns it on.
		scaleAdjustButton.setEnabled(false);

		StepProgressPanel progressPanel = new StepProgressPanel(0,
				StepUtils.getString("scale_adjust_desc"));
		progressPanel.setOptional(true, null);
		progressPanel.addTop(scaleAdjustButton);
		// The strut of inColWidth pixels reserves column width next to the button.
		progressPanel.addTop(Box.createHorizontalStrut(inColWidth));
		stepUI = progressPanel;

		focusableComponents.add(scaleAdjustButton);
		ModeUpdateManager.addListener(this);
	}

	@Override
	public String getName() {
		return StepUtils.getString("mode_name");
	}

	@Override
	public void enableComponents(boolean state) {
		scaleAdjustButton.setEnabled(state);
	}

	@Override
	public StepState getState() {
		// Reports completed whether or not the dialog was ever used.
		return StepState.COMPLETED;
	}

	@Override
	public void processModeChange(Object source, IMode mode) {
		this.mode = mode;
	}

	@Override
	public void actionPerformed(ActionEvent arg) {
		// Unsaved parent changes are saved first; saveChanges is called only when needed, and a
		// false result stops the action.
		if (parent.needsSaving() == false || parent.saveChanges()) {
			if (mode == null) {
				return;
			}
			// Button, busy state and parent validation are switched off before the dialog and
			// restored after it returns.
			scaleAdjustButton.setEnabled(false);
			setBusy(true);
			if (user != null) {
				user.setValidation(false);
			}
			scaleAdjustDlg = new ScaleAdjustDialog(mode);
			scaleAdjustDlg.showDialog(true);
			if (user != null) {
				user.setValidation(true);
			}
			if (scaleAdjustDlg.isAcceptPressed()) {
				// Only an accepted dialog saves the mode.
				mode.save();
			}
			setBusy(false);
			scaleAdjustButton.setEnabled(true);
		}
	}

	// Stops listening for mode updates.
	public void clearListener() {
		ModeUpdateManager.removeListener(this);
	}

}
