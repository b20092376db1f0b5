/*
 * Holds the per-layer setting: an HPGL setting list and a name, with the same editing panel as the
 * job setting. The panel is built once. Its name field writes each edit into settingName. Each
 * user-configurable HPGL setting appears with its label in a grid that the setting's own proxy
 * edits.
 */
package onyx.cutters.gcc;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class GCCCutLayerSetting extends AbstractCutLayerSetting {
	
	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy {

		private static final long serialVersionUID = 1088215256702369948L;
		
		boolean constructed = false;
		
		JTextField nameField;
		
		/**
		 * Guards the one-time select-all on first focus so later focus changes keep the user's
		 * caret.
		 */
		boolean firstTime = true;
 
		/**
		 * Default constructor.
		 */
		public ConfigurationProxy() {
			
			// Building here guarantees nameField is set before createProxy hands the panel to
			// proxyManager.
			updateProxy(new Object());			
		}
	
		public JComponent getComponent() {
			return this;
		}
		
		public void stateChanged(ChangeEvent e) {					
		}
		
		public void updateProxy(Object parameter) {
			
			// Skips rebuilding on later calls; only the name text is refreshed below.
			if(!constructed) {
				
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				
				setAlignmentX(0.5f);
				
				// add the label...																											
				JLabel nameLabel = new JLabel(GCCCutter.getString("name"));									
														
				nameField = new JTextField();				
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel temp = new JPanel();
				temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
				temp.add(nameLabel);
				temp.add(Box.createHorizontalStrut(5));
				temp.add(nameField);
				
				this.add(temp);
				this.add(Box.createVerticalStrut(10));
				
				JPanel myTemp = new JPanel();
				myTemp.setLayout(new SpringLayout());				
				int count = 0;
				for(HPGLSetting setting : settings) {
					// Settings not marked user-configurable are kept in the list but get no row in
					// the panel.
					if(setting.isUserConfigurable()) {
						JLabel label = new JLabel();
						
						label.setText(setting.getName());						
						Object component = setting.createProxy(HPGLSetting.CONFIGURATION_UI, null);				
						if(component instanceof JComponent) {
							((JComponent)component).setOpaque(false);
							Dimension d = ((JComponent)component).getMinimumSize();
							// Multiplying the minimum width by ten keeps each editor readable when
							// the grid is narrow; a 15-pixel minimum becomes 150.
							d.width *= 10;
							((JComponent)component).setMinimumSize(d);
						}
						myTemp.add(label);
						myTemp.add((JComponent) component);
						count++;
					}
				}		
				
				LayoutUtil.makeCompactGrid(myTemp, count, 2, 5, 5, 3, 3);
				myTemp.setOpaque(false);
				
				// make it all centered...
				JPanel centered = new JPanel();		
				centered.setOpaque(false);
				centered.setLayout(new BoxLayout(centered, BoxLayout.X_AXIS));
				centered.add(Box.createHorizontalGlue());
				centered.add(myTemp);				
				centered.add(Box.createHorizontalGlue());
								
				// Both the grid and the name field are fixed at the larger preferred width, e.g.
				// 60 and 220 give 220 for both, so their edges align.
				int width = Math.max(myTemp.getPreferredSize().width,nameField.getPreferredSize().width);
				
				Dimension d = myTemp.getPreferredSize();
				d.width = width;
				myTemp.setSize(d);
				myTemp.setMaximumSize(d);
				myTemp.setMinimumSize(d);
								
				d = nameField.getPreferredSize();
				d.width = width;
				nameField.setSize(d);
				nameField.setMaximumSize(d);
				nameField.setMinimumSize(d);
				
				add(centered);
				
				constructed = true;
			}

			// setText fires LabelListener, which stores the same text back into settingName.
			nameField.setText(settingName);
		}

		public void focusGained(FocusEvent e) {
			if(firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {
		}
		
		/**
		 * All three document callbacks copy the whole field text, so settingName follows every
		 * keystroke with no apply step.
		 */
		private class LabelListener implements DocumentListener {
						
			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}					
		}
	}

	public LinkedList<HPGLSetting> settings;
	
	public int adjustment;
	
	public GCCCutLayerSetting() {
		// settings is still null at this point, which is why initTransients checks for null before
		// looping.
		initTransients();		
		
		settings = new LinkedList<HPGLSetting>();
		settingName = "Default";
	}
	
	public void initTransients() {
		super.initTransients();
		
		if(settings != null) {
			for(HPGLSetting setting : settings)
				setting.initTransients();			
		}
	}
	
	public GCCCutLayerSetting(LinkedList<HPGLSetting> settings) {
		this();		
		
		// addAll copies the references into the new list, so the caller's list stays separate from
		// this setting.
		this.settings.addAll(settings);
	}			
	
	public Collection<HPGLSetting> getSettings() {
		return settings;
	}
	
	public JComponent createProxy(UIProperty property, UIType type) {
		
		// Identity comparison against the configuration constant selects the full editor; other
		// properties receive a blank panel.
		if(property == ICutterSetting.CONFIGURATION_UI) {
		
			ConfigurationProxy proxy = new ConfigurationProxy();
			
			return proxyManager.addProxy(proxy);
		}
		else {			
			return new JPanel();
		}
	}
	
}
