/*
 * Cutter-level settings that carry only a name, with a configuration panel that holds no editable
 * fields. createProxy returns a registered ConfigurationProxy for the configuration property and
 * an unregistered empty panel for any other property. The proxy's first updateProxy call adds a
 * single empty grid panel.
 */
package onyx.cutters.summa;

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

/**
 * The settings for a Summa P2P cutter.
 */
@LanguageResourceKey("cutters/summa")
public class P2PCutterSetting extends AbstractCutterSetting {	
	/**
	 * Initializes the superclass's transient state before assigning the default name.
	 */
	public P2PCutterSetting() {
		initTransients();
		
		settingName = "Default";
	}

	/**
	 * {@inheritDoc}
	 */
	public void initTransients() {
		super.initTransients();
	}

	/**
	 * {@inheritDoc}
	 */	
	public JComponent createProxy(UIProperty property, UIType type) {
		if (property == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());

		return new JPanel();
	}
	
	/**
	 * ConfigurationProxy manages the configuration panel of the cutter settings.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = -2941681965695590193L;
		boolean constructed = false;
		private boolean updating = false;

		boolean firstTime = true;
		
		public JComponent getComponent() {
			return this;
		}
		
		/**
		 * Builds the layout on the first call only; data is not read, and later calls just set and
		 * clear updating.
		 */
		public void updateProxy(Object data) {
			updating = true;

			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(JPanel.LEFT_ALIGNMENT);

				JPanel innerPanel = new JPanel();
				innerPanel.setLayout(new SpringLayout());
				// Lays out the grid with zero rows while innerPanel has no children, so the panel
				// stays empty.
				LayoutUtil.makeCompactGrid(innerPanel, 0, 2, 5, 5, 3, 3);
				innerPanel.setOpaque(false);

				add(innerPanel);
								
				constructed = true;
			}

			updating = false;
		}
		
		/**
		 * Only clears the first-focus flag; nothing else happens on focus.
		 */
		public void focusGained(FocusEvent e) {
			if (firstTime) {
				firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e) {
		} 
		
		public void actionPerformed(ActionEvent e) {
		}
		
		/**
		 * Returns early either way, so no change is ever recorded.
		 */
		public void stateChanged(ChangeEvent e) {
			if(updating) return;
		}
		
	}


}
