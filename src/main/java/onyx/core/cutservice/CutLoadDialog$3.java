package onyx.core.cutservice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import onyx.cutter.ICutterDriver;

class CutLoadDialog$3 implements ActionListener {
	final JComboBox rotationCombo;
	final CutLoadDialog dialog;
	
	CutLoadDialog$3(CutLoadDialog dialog, JComboBox rotationCombo) {
		this.dialog = dialog;
		this.rotationCombo = rotationCombo;
	}
	
	public void actionPerformed(ActionEvent e) {
		CutLoadDialog$RotationComboEntry entry
			= (CutLoadDialog$RotationComboEntry) rotationCombo.getSelectedItem();
		
		// Each entry wraps exactly one rotation value, so reading it is enough to know the user's
		// choice.
		ICutterDriver.Rotate rotation = entry.rotate;
		
		// A null rotation leaves the earlier choice in place.
		if (rotation != null) {
			dialog.selectedRotation = rotation;
		}
	}
}
