/*
 * Holds a free-text value and writes it as "SET <command>=<value>.". For CONFIGURATION_UI, the
 * proxy is a text field. updateProxy fills it from the setting, and the field copies its text back
 * when it loses focus, but only for a user-configurable setting. Typing alone does not change
 * value until focus leaves the field.
 */
package onyx.cutters.languages.dmpl;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

/**
 * A DMPL setting that accepts an arbitrary string.
 *
 */
public class DMPLStringSetting extends DMPLSetting {
	
	//public/protected/private fields
	String value;
	
	
	//public/protected application constructors
	public DMPLStringSetting(ID id, String value, boolean userConfigurable) {
		super(id,userConfigurable);
		this.value = value;
	}

	//public methods
	public ByteString toByteString() {
		// The value is inserted as is, with no escaping. Example: DRAG_OFFSET with "0.25" gives
		// "SET DRAG_OFFSET=0.25.".
		return new ByteString("SET "+getCommand()+"="+this.value+'.');
	}
	
	public JComponent createProxy(UIProperty property, UIType uiType) {
		if( property == DMPLSetting.CONFIGURATION_UI ){
			return proxyManager.addProxy(new ConfigurationProxy(this));
		}else{
			return new JPanel(); //empty panel
		}
	}
	
	//inner classes
	public static class ConfigurationProxy extends JTextField implements FocusListener, IVisualProxy {
		private static final long serialVersionUID = -4365788557553436465L;

		final DMPLStringSetting setting;
		
		public ConfigurationProxy(DMPLStringSetting setting) {
			super();
			this.setting=setting;
			
			this.addFocusListener(this);
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(Object o) {
			this.setEnabled(setting.userConfigurable);
			
			// Overwrites any text typed but not yet committed by a focus loss.
			this.setText(setting.value);
		}

		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Only a configurable setting takes the typed text; an empty field is stored as an
			// empty string.
			if(setting.userConfigurable){
				setting.value = this.getText();
			}
		}
	}
}
