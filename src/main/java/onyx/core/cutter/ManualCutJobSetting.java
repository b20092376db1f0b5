package onyx.core.cutter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * This class is an implementation of AbstractCutJobSetting for manual cutters. 
 */
@LanguageResourceKey("core/cutter")
public class ManualCutJobSetting extends AbstractCutJobSetting {

	/**
	 * Constructor.
	 */
	public ManualCutJobSetting() {
		super();
		// The display name comes from the core/cutter resources under the key manual_setting_name.
		// Because setName does nothing, this stays the name.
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
		// manual cutters have no job-specific settings to edit
		return new JPanel();
    }
	
}
