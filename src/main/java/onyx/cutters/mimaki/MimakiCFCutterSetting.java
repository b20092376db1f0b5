/*
 * Holds a Mimaki CF cutter setting: a name, a list of HPGL settings and a manual-alignment flag,
 * and builds the Swing panel that edits them. Typing in the panel's name field writes settingName
 * on every change. The checkbox goes through setManualMarkDetect, which may requeue itself on the
 * active delegate, and refreshes every registered proxy once it runs. doSoftwareMarkDetect reports
 * the inverse of the manual flag.
 */
package onyx.cutters.mimaki;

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

public class MimakiCFCutterSetting extends AbstractCutterSetting
{
	/**
	 * Defaults to true (manual alignment), which makes doSoftwareMarkDetect return false.
	 */
	private boolean manualMarkDetect;
	private LinkedList<HPGLSetting> settings;
	
	public MimakiCFCutterSetting(){
		// Runs before settings is assigned, so its loop sees null and only the superclass part
		// does any work.
		initTransients();
		settings = new LinkedList<HPGLSetting>();
		settingName = MimakiCutter.getString("default");
		manualMarkDetect = true;
	}
	
	/**
	 * Copies the entries into this object's own list; later adds to or removals from the caller's
	 * list do not affect it.
	 */
	public MimakiCFCutterSetting(final LinkedList<HPGLSetting> settings){
		this();
		this.settings.addAll(settings);
	}
	
	@Override
	public void initTransients()
	{
		super.initTransients();
		// Guards the call the no-arg constructor makes before the list exists.
		if(settings != null){
			for(HPGLSetting setting : settings){
				setting.initTransients();
			}
		}
	}
	
	private void setManualMarkDetect(final boolean value) {
		// When queueActiveMethod accepts the message, this call stops and the same call runs again
		// later; only when it returns false is the field set and the proxies refreshed.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() { setManualMarkDetect(value); }
		}))
			return;

		manualMarkDetect = value;
		proxyManager.updateProxies();
	}
	
	/**
	 * Returns the live list, so callers see, and can change, the stored settings.
	 */
	public Collection<HPGLSetting> getSettings(){
		return settings;
	}
	
	public boolean doSoftwareMarkDetect()
	{
		if(!manualMarkDetect)
			return true;
		return false;
	}

	@Override
	public JComponent createProxy(UIProperty prop, UIType uiType)
	{
		// Only the configuration panel is registered with proxyManager, so updateProxies refreshes
		// it; every other property gets an empty panel.
		if(prop == ICutterSetting.CONFIGURATION_UI){
			return proxyManager.addProxy(new ConfigurationProxy());
		}
		
		return new JPanel();
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy
	{
		private static final long serialVersionUID = 4155730398263520104L;

		/**
		 * constructed makes the layout build run once; firstTime limits select-all to the first
		 * focus; updating makes actionPerformed ignore events while the panel syncs.
		 */
		boolean constructed = false;
		JTextField nameField;
		boolean firstTime = true;
		private boolean updating = false;
		
		private JCheckBox manualMarkDetectChk;
		
		public ConfigurationProxy(){
			super();
			// Builds the layout at once, so the panel is complete before anyone shows it.
			updateProxy(new Object());
		}
		
		public JComponent getComponent() {
			return this;
		}
		
		public void updateProxy(Object optionalData)
		{
			updating = true;
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(CENTER_ALIGNMENT);
				JLabel nameLabel = new JLabel(MimakiCutter.getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JPanel jp = new JPanel();
				jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));
				jp.add(nameLabel);
				jp.add(Box.createHorizontalStrut(5));
				jp.add(nameField);
				add(jp);
				add(Box.createVerticalStrut(10));
				
				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new SpringLayout());
				
				int rows = 0;
				// Only user-configurable settings get a label and editor row, and rows counts them
				// so the grid size is exact; for example, three such settings plus the checkbox
				// give a 4-by-2 grid.
				for(HPGLSetting setting : settings){
					if(setting.isUserConfigurable()){
						final JLabel label = new JLabel();
						label.setText(setting.getName());
						
						JComponent content = setting.createProxy(HPGLSetting.CONFIGURATION_UI, null);
						if(content instanceof JComponent){
							content.setOpaque(false);
						}
						
						settingsPanel.add(label);
						settingsPanel.add(content);
						
						rows ++;			
					}
				}
				
				manualMarkDetectChk = new JCheckBox();
				manualMarkDetectChk.addActionListener(this);
				settingsPanel.add(new JLabel(MimakiCutter.getString("manual_alignment")));
				settingsPanel.add(manualMarkDetectChk);
				
				// The checkbox state is set only here, on the first build; later updateProxy calls
				// refresh just the name field.
				manualMarkDetectChk.setSelected(manualMarkDetect);
				rows ++;
	
				LayoutUtil.makeCompactGrid(settingsPanel, rows, 2, 5, 5, 3, 3);
				settingsPanel.setOpaque(false);
				
				final JPanel panel = new JPanel();
				panel.setOpaque(false);
				panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
				panel.add(Box.createHorizontalGlue());
				panel.add(settingsPanel);
				panel.add(Box.createHorizontalGlue());
				
				// The settings grid and the name field are pinned to the wider of their two
				// preferred widths, so they line up.
				int width = Math.max(settingsPanel.getPreferredSize().width, nameField.getPreferredSize().width);
				
				Dimension dim = settingsPanel.getPreferredSize();
				dim.width = width;
				settingsPanel.setSize(dim);
				settingsPanel.setMaximumSize(dim);
				settingsPanel.setMinimumSize(dim);
				
				dim = nameField.getPreferredSize();
				dim.width = width;
				nameField.setSize(dim);
				nameField.setMaximumSize(dim);
				nameField.setMinimumSize(dim);
				
				add(panel);
				constructed = true;
			}
			// Runs on every update; setting the text fires the document listener, which writes the
			// same value back to settingName.
			nameField.setText(settingName);
			updating = false;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			if (updating)
				return;
			
			if (e.getSource() == manualMarkDetectChk)
				MimakiCFCutterSetting.this.setManualMarkDetect(manualMarkDetectChk.isSelected());
		}


		public void focusGained(FocusEvent e) {
			// Selects the whole name only on the first focus, so later clicks keep the caret where
			// the user puts it.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {
			
		}
		
		private class LabelListener implements DocumentListener
		{

			/**
			 * Each edit copies the whole field text into settingName, so the name stays current
			 * without a focus change.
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
	}
}
