package onyx.core.cutter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * This class is an implementation of AbstractCutLayerSetting for manual cutters.
 */
@LanguageResourceKey("core/cutter")
public class ManualCutLayerSetting extends AbstractCutLayerSetting {

    /**
     * Constructor.
     */
    public ManualCutLayerSetting() {
        super();
        // The localized name is set once here, from the same manual_setting_name key as the other
        // manual settings. setName ignores later changes, so this name always holds.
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
        // manual cutters have no layer-specific settings to edit
        return new JPanel();
    }
    
}
