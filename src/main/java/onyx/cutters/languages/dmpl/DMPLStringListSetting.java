/*
 * Holds one string chosen from a fixed array of allowed strings and writes it as "SET
 * <command>=<value>.". For CONFIGURATION_UI, the proxy is a combo box that lists the allowed
 * strings. updateProxy shows the current value in it, and user selections are written back into
 * currentString. The updating flag stops selections made by updateProxy itself from being treated
 * as user choices.
 */
package onyx.cutters.languages.dmpl;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

/**
 * A DMPL setting that accepts one string out of a list of valid strings.
 *
 */
public class DMPLStringListSetting extends DMPLSetting {
	
	//public/protected/private fields
	String validStrings[] = {};
	/**
	 * Not checked against validStrings. A null value would appear as "null" in the command.
	 */
	String currentString;
	
	
	//private constructors
	private DMPLStringListSetting(){};
	
	//public/protected application constructors
	public DMPLStringListSetting(ID id, String [] validStrings, String currentString, boolean userConfigurable) {
		super(id,userConfigurable);
		this.validStrings = validStrings;
		this.currentString = currentString;
	}

	ByteString toByteString() {
		// Example: with command "SMOOTHING" and currentString "ON", the output is "SET
		// SMOOTHING=ON.".
		return new ByteString("SET "+getCommand()+"="+currentString+'.'); 
	}
	
	public JComponent createProxy(UIProperty property, UIType uiType) {
		if( property == DMPLSetting.CONFIGURATION_UI ){
			return proxyManager.addProxy(new ConfigurationProxy(this));
		}else{
			return new JPanel(); //empty panel
		}
	}
	
	//inner classes
	static class ConfigurationProxy extends JComboBox<String> implements ItemListener, IVisualProxy {
		private static final long serialVersionUID = -8033653538164442560L;
		
		DefaultComboBoxModel<String> model;
		
		private boolean updating = false;
		
		final DMPLStringListSetting setting;
		
		public ConfigurationProxy(DMPLStringListSetting setting) {
			super();
			this.setting=setting;
			// DefaultComboBoxModel copies the array's items at this point, so later changes to
			// validStrings do not reach the box.
			model = new DefaultComboBoxModel<String>(setting.validStrings);
			this.setModel(model);
			
			this.addItemListener(this);
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(Object o) {
			// While this flag is true, itemStateChanged ignores the selection event fired by
			// setSelectedItem below.
			updating=true;
			// Disabling the box blocks user changes when the setting is not user-configurable.
			this.setEnabled(setting.userConfigurable);
			model.setSelectedItem(setting.currentString);
			updating=false;
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			if(updating) return;
			
            // Only SELECTED events count; the DESELECTED event for the previously chosen item is
            // skipped.
            if (e.getSource() == this && e.getStateChange() == ItemEvent.SELECTED) {

            	Object selectedItem;
            	
            	if( (selectedItem = this.getSelectedItem()) != null && selectedItem instanceof String ) {
                    // The selection is written straight into the shared setting, so the next
                    // toByteString uses it.
                    setting.currentString = (String)selectedItem;
                }
            }
		}
	}
}
