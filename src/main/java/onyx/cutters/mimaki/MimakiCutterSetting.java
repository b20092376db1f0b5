/*
 * Holds a named Mimaki cutter setting: a list of HPGLSetting entries plus a flag for manual or
 * software mark alignment. The driver reads it through getSettings and doSoftwareMarkDetect. A
 * Swing configuration panel edits the name and the alignment flag. Flag changes go through
 * activeDelegate and then refresh every proxy registered with proxyManager.
 */
package onyx.cutters.mimaki;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCutterSetting extends AbstractCutterSetting{

	/** Whether the operator does the mark alignment manually */
	private boolean manualMarkDetect;
	
	/**
	 * Entries shown in the configuration panel; those that report isUserConfigurable get their own
	 * row.
	 */
	private LinkedList<HPGLSetting>	settings;
	
	/** No-arg Constructor, for creating a MimakiCutterSetting on a machine the first time.
	 */
	public MimakiCutterSetting ()
	{
		// initTransients runs here while settings is still null, so its loop is skipped for a new
		// instance.
		super();
		initTransients();		
		settings = new LinkedList<HPGLSetting>();
		settingName = MimakiCutter.getString("default");
		// New settings start as manual alignment, so doSoftwareMarkDetect returns false until the
		// checkbox is cleared.
		manualMarkDetect = true;
	}
	
	/** Constructor for MimakiCutterSetting with a list of settings */
	public MimakiCutterSetting(LinkedList<HPGLSetting> settings)
	{
		// this() runs first so the list exists before the given entries are added; addAll puts the
		// same HPGLSetting objects into this list, and a null argument throws
		// NullPointerException.
		this();
		this.settings.addAll(settings);
	}
	
	/** For initializing transients of all the Settings as well... **/
	@Override
	public void initTransients() {
		super.initTransients();
		// The null check covers the call made from the no-arg constructor, before the list is
		// assigned.
		if(settings != null)
			for(HPGLSetting i : settings)
				i.initTransients();
	}

	
	
	/**
	 * When queueActiveMethod accepts the message, this method runs again later through it; when it
	 * returns false, the value is stored here and the proxies are refreshed.
	 */
	private void setManualMarkDetect(final boolean value) {
		if (!activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				MimakiCutterSetting.this.setManualMarkDetect(value);
			}
		})) 
		{
			this.manualMarkDetect = value;
			proxyManager.updateProxies();
		}
	}	
	
	/**
	 * Returns the internal list itself, so changes made by a caller change this setting.
	 */
	public Collection<HPGLSetting> getSettings() { return settings; }
	
	/** Returns whether user has asked for software alignment **/
	public boolean doSoftwareMarkDetect(){
		if(!manualMarkDetect) //software is the opposite to manual
			return true;
		return false;
	}
	/**
	 * Populates the settings UI
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		// Property is compared by identity; any other property gets a new empty panel that is not
		// registered with proxyManager.
		if (property == ICutterSetting.CONFIGURATION_UI) {
				return proxyManager.addProxy(new ConfigurationProxy());
		}
		return new JPanel();
	}
	

	private class ConfigurationProxy
		extends JPanel
		implements ActionListener, FocusListener, IVisualProxy
	{
		private static final long serialVersionUID = -1542292084800285736L;
		
		/**
		 * Makes updateProxy build the components only on its first call.
		 */
		boolean constructed = false;
		JTextField nameField;

		boolean firstTime = true;
		
		/**
		 * True while updateProxy runs, so actionPerformed ignores events caused by setting values
		 * in code.
		 */
		private boolean updating = false;
		
		private JCheckBox manualMarkDetectChk;
		
		/** Basic Constructor **/
		public ConfigurationProxy() { 
			updateProxy(new Object());
		}

		/** Returns the component for this class, itself. **/
		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object update) {
			updating = true;
			
			if (!constructed) {

				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(Component.CENTER_ALIGNMENT);
											
				/* Name */
				JLabel nameLbl = new JLabel(MimakiCutter.getString("name"));
				nameField = new JTextField();
				
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
		
		
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel,BoxLayout.X_AXIS));
				namePanel.add(nameLbl);
				namePanel.add(Box.createHorizontalStrut(5));		
				namePanel.add(nameField);
				add(namePanel);
				add(Box.createVerticalStrut(10));

				/* for settings */
				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new SpringLayout());
				
				int rows = 0;
				// rows counts only the rows added here, so the grid gets exactly two cells per
				// row.
				for (HPGLSetting s : settings) {
					if (s.isUserConfigurable()) {
						JLabel settingLbl = new JLabel();
						settingLbl.setText(s.getName());
						JComponent settingAsComponent = s.createProxy(HPGLSetting.CONFIGURATION_UI, null);
						if (settingAsComponent instanceof JComponent) {
							settingAsComponent.setOpaque(false);
						}					
						settingsPanel.add(settingLbl);
						settingsPanel.add(settingAsComponent);
						rows++;
					}
				}				

				manualMarkDetectChk = new JCheckBox();
				manualMarkDetectChk.addActionListener(this);
				settingsPanel.add(new JLabel(MimakiCutter.getString("manual_alignment"))); 
				settingsPanel.add(manualMarkDetectChk);				
				// This runs while updating is true, so actionPerformed ignores any event it
				// causes.
				manualMarkDetectChk.setSelected(manualMarkDetect);
				rows++;

				
				// Lays out rows by 2 columns, one label and one control per row.
				LayoutUtil.makeCompactGrid(settingsPanel,rows, 2,5,5,3,3);
				settingsPanel.setOpaque(false);
				
				JPanel scalePanel = new JPanel();
				scalePanel.setOpaque(false);
				scalePanel.setLayout(new BoxLayout(scalePanel,BoxLayout.X_AXIS));
				scalePanel.add(Box.createHorizontalGlue());
				scalePanel.add(settingsPanel);
				scalePanel.add(Box.createHorizontalGlue());
								
				
				//format all the panels so they have the same minimum size
				int maxWidth = Math.max(settingsPanel.getPreferredSize().width,
										nameField.getPreferredSize().width); 

				Dimension d = settingsPanel.getPreferredSize();				
				d.width = maxWidth;				
				settingsPanel.setSize(d);
				settingsPanel.setMaximumSize(d);
				settingsPanel.setMinimumSize(d);
				
				d = nameField.getPreferredSize();
				d.width = maxWidth;				
				nameField.setSize(d);
				nameField.setMaximumSize(d);
				nameField.setMinimumSize(d);

				add(scalePanel);

				constructed = true;
			}
			// Always update the values
			nameField.setText(MimakiCutterSetting.this.settingName);
			updating = false;
		}

		/**
		 * When one of the checkboxes is checked we have to update the underlying settings
		 */
		public void actionPerformed(ActionEvent ae) {
			if(updating) { return; }//prevents feedback loops while updating
			Object source = ae.getSource();
			if (source == manualMarkDetectChk) { setManualMarkDetect(manualMarkDetectChk.isSelected());}			
		}

		//These are just for the name field, copying its text into the setting name
		private class LabelListener implements DocumentListener {
			/**
			 * Each kind of document change copies the whole field text, so settingName always
			 * matches the field.
			 */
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
		
        
		public void focusGained(FocusEvent fe) {
			// Only the first focus selects the whole name, so typing replaces the default; later
			// focus keeps the caret.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			} 
		}

		public void focusLost(FocusEvent fe) {
		}
	}
	
}
