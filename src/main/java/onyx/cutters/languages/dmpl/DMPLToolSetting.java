/*
 * Keeps a list of supported tools plus the current tool, and writes the current one as "SET
 * <command>=<tool command>.". For CONFIGURATION_UI, the proxy is a combo box. Each updateProxy
 * refills it from supportedTools and selects currentTool through DMPLTool.equals. User picks are
 * written back into currentTool, and the updating flag suppresses the events fired while the box
 * is refilled.
 */
package onyx.cutters.languages.dmpl;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

/**
 * A DMPL tool setting.
 *
 */
public class DMPLToolSetting extends DMPLSetting {
	
	//public/protected/private fields
	LinkedList<DMPLTool> supportedTools = new LinkedList<DMPLTool>();
	DMPLTool currentTool;
	
	//private constructors
	private DMPLToolSetting(){};
	
	//public/protected application constructors
	public DMPLToolSetting(ID id, DMPLTool[] supportedTools, DMPLTool currentTool, boolean userConfigurable) {
		super(id,userConfigurable);
		// Copies the array's elements into the list, so later changes to the array have no effect;
		// a null array throws here.
		for( DMPLTool tool : supportedTools ) {
			this.supportedTools.add(tool);
		}
		this.currentTool = currentTool;
	}

	ByteString toByteString() {
		String knifeString;
		// Example: a DRAG_KNIFE tool under ID TOOL gives "SET TOOL=DRAG_KNIFE.". A null tool
		// command yields an empty ByteString, and a null currentTool throws.
		if( (knifeString = currentTool.getToolCommand()) != null) {
			return new ByteString("SET "+getCommand()+"="+knifeString+'.'); 
		}
		
		return new ByteString("");
	}
	
	public JComponent createProxy(UIProperty property, UIType uiType) {
		if( property == DMPLSetting.CONFIGURATION_UI ){
			return proxyManager.addProxy(new ConfigurationProxy(this));
		}else{
			return new JPanel(); //empty panel
		}
	}
	
	//inner classes
	static class ConfigurationProxy extends JComboBox<DMPLTool> implements ItemListener, IVisualProxy {
		private static final long serialVersionUID = 7176359025803220997L;
		
		boolean updating = false;
		
		final DMPLToolSetting setting;
		public ConfigurationProxy(DMPLToolSetting setting) {
			super();
			this.setting=setting;
			this.addItemListener(this);
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(Object o) {
			// Must be set before removeAllItems and addItem. Adding the first item to an empty box
			// selects it and fires an event, which would otherwise overwrite currentTool.
			this.updating = true;
			
			this.removeAllItems();
			for( DMPLTool tool : setting.supportedTools) {
				this.addItem(tool);
			}
			
			// JComboBox matches by equals and changes the selection only if an equal item is
			// found. If currentTool is not in the list, the first added tool stays shown.
			this.setSelectedItem(setting.currentTool);
			
			
			this.setEnabled(setting.userConfigurable);
			
			this.updating = false;
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			if(updating) return;
			
            // Only SELECTED events from this box are acted on; the DESELECTED event for the old
            // item is ignored.
            if (e.getSource() == this && e.getStateChange() == ItemEvent.SELECTED) {

            	Object selectedItem;
            	
            	if( (selectedItem = this.getSelectedItem()) != null && selectedItem instanceof DMPLTool ) {
                    setting.currentTool = (DMPLTool)selectedItem;
                }
            }
		}
		
	}
}
