/*
 * Shows the failure reason as a single label in a padded panel, with only the accept button
 * visible and the button strip in the customizer's desktop colour. CutPathGenerator opens it from
 * failed in UI mode.
 */
package onyx.core.source.cutting;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;

/**
 * Displays a message to the user when cut path generation has failed.
 */
class CutPathGeneratorFailedDialog extends BasicDialog {

	public CutPathGeneratorFailedDialog(String reason) {
		super(false);

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.setLayout(new BorderLayout());

		JLabel label = new JLabel(reason);
		panel.add(label, BorderLayout.CENTER);

		setAcceptVisible(true);
		setCancelVisible(false);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setView(panel);
	}
}
