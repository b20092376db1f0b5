/*
 * Supplies the default cutter setting, named "Default", and a configuration panel for it.
 * createProxy returns a registered ConfigurationProxy only for the configuration UI property and a
 * new empty panel for any other property; the proxy builds its layout on its first update.
 */
package onyx.cutters.summa;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class P2CCutterSetting extends AbstractCutterSetting {
	
	public P2CCutterSetting() {
		initTransients();
		settingName = "Default";
	}
	
	@Override
	public void initTransients() {
		super.initTransients();
	}

	
	public JComponent createProxy(UIProperty property, UIType type) {
		if (property == ICutterSetting.CONFIGURATION_UI) {
			// The proxy is passed to proxyManager, and the component returned by addProxy is what
			// the caller receives.
			return proxyManager.addProxy(new ConfigurationProxy());
		}
		return new JPanel();
	}
	
	private class ConfigurationProxy
		extends JPanel
		implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		private static final long serialVersionUID = -9103633855844686058L;
		/**
		 * Set once the layout is built, so later updateProxy calls leave the panel unchanged.
		 */
		boolean constructed = false;
		
		/**
		 * True while updateProxy runs; stateChanged returns at once while it is set.
		 */
		private boolean updating = false;
		
		boolean firstTime = true;
		
		public JComponent getComponent() {
			return this;
		}
		
		@Override
		
		public void updateProxy(Object data) {
			updating = true;
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(Component.LEFT_ALIGNMENT);
				JPanel newPanel = new JPanel();
				newPanel.setLayout(new SpringLayout());
				
				// Two columns with 5-pixel start offsets and 3-pixel padding; newPanel has no
				// children yet, so the grid has zero rows.
				LayoutUtil.makeCompactGrid(newPanel, 0, 2, 
			            5, 5,    //initX, initY
			            3, 3);   //xPad, yPad
				
				newPanel.setOpaque(false);
				add(newPanel);
				
				constructed = true;
			}
			updating = false;
			
		}
		
		public void focusGained(FocusEvent e) {
			if (firstTime) {
				firstTime = false;
			}
		}
	
		public void focusLost(FocusEvent e) {
			
		}

		public void actionPerformed(ActionEvent e) {
			
			
		}
		
		public void stateChanged(ChangeEvent e) {
			if (updating) return;
			
			
		}
	}
}
