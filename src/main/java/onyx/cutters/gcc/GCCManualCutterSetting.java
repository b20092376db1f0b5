package onyx.cutters.gcc;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Setting with a fixed localized name and no configuration panel.
 */
public class GCCManualCutterSetting extends AbstractCutterSetting {
	public GCCManualCutterSetting() {
		settingName = GCCCutter.getString("manual_setting_name");
	}

	/*
	 * The name of this setting is fixed; setting it has no effect.
	 */
	public void setName(String name) {
	}
	
	public JComponent createProxy (UIProperty property, UIType type) {
		return new JPanel();
	}
}
