package onyx.core.cutservice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import onyx.cutter.ICutJobSetting;

class CutLoadDialog$2 implements ActionListener {
	final JComboBox jobSettingCombo;
	final CutLoadDialog dialog;
	
	CutLoadDialog$2(CutLoadDialog dialog, JComboBox jobSettingCombo) {
		this.dialog = dialog;
		this.jobSettingCombo = jobSettingCombo;
	}
	
	public void actionPerformed(ActionEvent e) {
		// If two settings share a name, the one returned is whatever the cutter gives back for
		// that name.
		String selected = (String) jobSettingCombo.getSelectedItem();
		ICutJobSetting setting = dialog.cutter.getCutJobSetting(selected);
		
		// When the name matches no setting, the previous selection is kept.
		if (setting != null)
			dialog.selectedJobSetting = setting;
	}
}
