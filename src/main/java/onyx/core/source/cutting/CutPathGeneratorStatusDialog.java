/*
 * Shows the progress of cut path generation in a WorkingPanel and receives the status messages
 * that the generator's workers send. Percentage messages from edge detection and contour tracing
 * drive the progress bar, and any other message's text replaces the label. Its cancel button text
 * comes from the generator's resources, and the dialog's events go to a StatusDialogListener built
 * with the generator.
 */
package onyx.core.source.cutting;

import java.awt.Dimension;

import onyx.core.cutpath.contourtrace.ContourTracePercentStatusMessage;
import onyx.core.cutpath.edgedetection.EdgeDetectorPercentageStatusMessage;
import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IStatusMessage;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
 * Displays status about the cut path generation to the user.
 */
class CutPathGeneratorStatusDialog extends BasicDialog implements IStatusListener {

	private WorkingPanel workingPanel;
	final CutPathGenerator generator;

	public CutPathGeneratorStatusDialog(CutPathGenerator generator) {
		super(OnyxApp.getOwningFrame(), false);
		this.workingPanel = new WorkingPanel(this);
		this.generator = generator;

		setView(workingPanel);
		setSize(new Dimension(300, 150));
		setTitle(generator.getString("gen_display_tab_title"));

		setCancelVisible(true);
		setCancelText(generator.getString("cancel"));

		setPosition(WindowPosition.CENTERWINDOW);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setListener(new StatusDialogListener(this, generator));
	}

	public void setMessage(String message) {
		workingPanel.setMessage(message);
	}

	public void setPercent(double percent, String messsage) {
		workingPanel.setPercent(percent, messsage);
	}

	public void receiveStatus(IStatusMessage statusMessage) {

		// Percent messages set the bar with no extra text, so WorkingPanel shows just the
		// percentage, or an indeterminate bar for values outside 0 to 1.
		if (statusMessage instanceof EdgeDetectorPercentageStatusMessage) {
			setPercent(((EdgeDetectorPercentageStatusMessage) statusMessage).getPercent(), null);
			return;
		}
		else if (statusMessage instanceof ContourTracePercentStatusMessage) {
			ContourTracePercentStatusMessage ctStatusMessage = (ContourTracePercentStatusMessage) statusMessage;
			setPercent(ctStatusMessage.getPercent(), null);
			return;
		}

		// Any message that is not a percent message shows its text in the label above the bar.
		setMessage(statusMessage.getStatusMessage());
	}
}
