package onyx.core.cutter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * This class is an implementation of AbstractCutterSetting for manual cutters. 
 */
@LanguageResourceKey("core/cutter")
public class ManualCutterSetting extends AbstractCutterSetting {

	/**
	 * Constructor.
	 */
	public ManualCutterSetting() {
		super();
		// The display name is read from the core/cutter resources under the key
		// manual_setting_name. setName is a no-op, so the name is fixed.
		settingName = ResourceProvider.Factory.getInstance().getString(
		        getClass(), "manual_setting_name");
	}

	/**
	 * The name of this setting cannot be changed.
	 */
	public void setName(String name) {
		// name cannot be changed
	}
	
	/**
	 * Creates an empty panel as the proxy for this setting.
	 */
	public JComponent createProxy(final UIProperty property,
	        final UIType viewType) {
		// manual cutters have no general settings to edit
		return new JPanel();
    }
	
}
