/*
 * Holds one Gerber cut layer's features, settings, supported tools, selected tool and name, and
 * builds a Swing panel for editing them. The public constructor copies the given collections into
 * owned lists, which the getters then return live. setName and setSelectedTool try
 * activeDelegate's queue first. They assign the value and call proxyManager.updateProxies only
 * when the call is not queued. ConfigurationProxy creates its widgets on its first updateProxy and
 * sends edits back: a tool choice through setSelectedTool, and name typing directly into
 * settingName.
 */
package onyx.cutters.gerber;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.cutters.languages.dmpl.DMPLSetting;
import onyx.cutters.languages.gspgl.GSPGLFeature;
import onyx.cutters.languages.gspgl.GSPGLSetting;
import onyx.cutters.languages.gspgl.GSPGLTool;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class GerberCutLayerSetting extends AbstractCutLayerSetting {
	private LinkedList<GSPGLFeature> features;
	private LinkedList<GSPGLSetting> settings;
	/**
	 * Tools listed in the combo box; selectedTool is not required to be one of them.
	 */
	private LinkedList<GSPGLTool> supportedTools;
	private GSPGLTool selectedTool;
	
	/**
	 * initTransients is called while the lists are still null, hence the null checks there; the
	 * lists are then created empty for the public constructor to fill.
	 */
	private GerberCutLayerSetting() {
		initTransients();
		features = new LinkedList<GSPGLFeature>();
		settings = new LinkedList<GSPGLSetting>();
		supportedTools = new LinkedList<GSPGLTool>();
	}
	
	public GerberCutLayerSetting(Collection<GSPGLFeature> featureList, 
			Collection<GSPGLSetting> settingList, Collection<GSPGLTool> toolList,
			GSPGLTool selectedTool)
	{
		this();
		
		// The starting name comes from the text looked up under the key "default".
		this.settingName = OdysseyCutter.getString("default");
		
		// The elements are copied, so the caller's collections can change afterwards without
		// effect here; a null collection makes addAll throw NullPointerException.
		this.features.addAll(featureList);
		this.settings.addAll(settingList);
		this.supportedTools.addAll(toolList);
		this.selectedTool = selectedTool;
	}
	
	/**
	 * After the superclass, each feature and setting reinitialises its own transient state;
	 * supportedTools and selectedTool are left alone.
	 */
	public void initTransients() {
		super.initTransients();
		
		if (features != null) {
			for (GSPGLFeature feature : features) {
				feature.initTransients();
			}
		}
		
		if (settings != null) {
			for (GSPGLSetting setting : settings) {
				setting.initTransients();
			}
		}
	}
	
	/**
	 * A true return from queueActiveMethod means a message that re-invokes setName(name) was
	 * queued, and nothing changes now. A false return means the name is stored and every proxy is
	 * refreshed immediately.
	 */
	public void setName(final String name) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setName(name);
			}
		}))
			return;

		this.settingName = name;
		
		proxyManager.updateProxies();

	}
	/**
	 * A reference match on CONFIGURATION_UI gives a ConfigurationProxy registered with
	 * proxyManager. Other properties get a plain empty JPanel that is never refreshed, and type is
	 * unused.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		if (property == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		}
		return new JPanel();
	}
	
	/**
	 * Returns the owned list itself rather than a copy.
	 */
	public Collection<GSPGLFeature> getFeatures() {
		return features;
    }
	public Collection<GSPGLSetting> getSettings() {
		return settings;
    }
	public GSPGLTool getTool() {
		return this.selectedTool;
	}
	
	/**
	 * Has the same queue-or-apply shape as setName and is called from the proxy's combo box.
	 */
	private void setSelectedTool(final GSPGLTool tool) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setSelectedTool(tool);
			}
		}))
			return;

		this.selectedTool = tool;
		
		proxyManager.updateProxies();		
	}
	
	private class ConfigurationProxy extends JPanel 
		implements ActionListener, FocusListener, IVisualProxy
	{
		private static final long serialVersionUID = -8368239022954476533L;
		
		/**
		 * constructed records that initializeUI has run. updating marks the span in which
		 * updateProxy writes to the widgets, so that actionPerformed can ignore the resulting
		 * events.
		 */
		boolean constructed = false;
		boolean updating = false;
		
		JTextField nameField;
		JComboBox<ToolComboEntry> toolComboBox;
		
		/**
		 * Ensures the name text is selected only on the field's first focus.
		 */
		boolean firstTime = true;
		
		public JComponent getComponent() {
	        return this;
        }

		/**
		 * Creates the widgets on the first call, then shows settingName and selectedTool. The
		 * ActionEvent that setSelectedItem fires is dropped while updating is true, so the refresh
		 * cannot call setSelectedTool and loop back into updateProxies.
		 */
		public void updateProxy(Object data) {
			updating = true;
			
			if (!constructed) {
				initializeUI();
			
				constructed = true;
			}
			
			// setText fires LabelListener, which stores the same text back into settingName.
			nameField.setText(settingName);
			// The fresh wrapper finds the matching item because equality is decided by the wrapped
			// tool.
			toolComboBox.setSelectedItem(new ToolComboEntry(selectedTool));
			updating = false;
        }
		
		/**
		 * Lays out a column of the name row, the tool row and a bottom row holding the settings
		 * and features panels, centred by glue. nameField and toolComboBox are created here, so
		 * they are null before the first updateProxy.
		 */
		private void initializeUI() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			JLabel nameLabel = new JLabel(OdysseyCutter.getString("name"));
			nameField = new JTextField();
			nameField.getDocument().addDocumentListener(new LabelListener());
			nameField.addFocusListener(this);
			
			JPanel labelPanel = new JPanel();
			labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
			labelPanel.add(nameLabel);
			labelPanel.add(Box.createHorizontalStrut(5));
			labelPanel.add(nameField);
			
			JPanel toolsPanel = getToolsPanel();
			JPanel settingsPanel = getSettingsPanel();
			JPanel featuresPanel = getFeaturesPanel();
			
			JPanel bottomPanel = new JPanel();
			bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
			bottomPanel.add(Box.createHorizontalGlue());
			bottomPanel.add(settingsPanel);
			bottomPanel.add(Box.createHorizontalStrut(5));
			bottomPanel.add(featuresPanel);
			bottomPanel.add(Box.createHorizontalGlue());
			
			add(Box.createVerticalGlue());
			add(labelPanel);
			add(Box.createVerticalStrut(10));
			add(toolsPanel);
			add(Box.createVerticalStrut(5));
			add(bottomPanel);
			add(Box.createVerticalGlue());
		}
		
		/**
		 * A combo entry that shows the tool's name; equals and hashCode follow the tool, and a
		 * null tool hashes to 0.
		 */
		private class ToolComboEntry {
			public GSPGLTool tool;
			
			public ToolComboEntry(GSPGLTool tool) {
				this.tool = tool;
			}
			public String toString() {
				return tool.getName();
			}
			public boolean equals(Object other) {
				if (other instanceof ToolComboEntry) {
					return tool.equals(((ToolComboEntry)other).tool);
				}
				else return false;
			}
			public int hashCode() {
				if (tool == null) {
					return 0;
				}
				return tool.hashCode();
			}
		}
		
		private JPanel getToolsPanel() {
			toolComboBox = new JComboBox<>();
			// Because the listener is attached first, the first addItem selects its entry and
			// fires actionPerformed. That event is ignored only because updateProxy has set
			// updating before calling initializeUI.
			toolComboBox.addActionListener(this);
			for (GSPGLTool tool : supportedTools) {
				toolComboBox.addItem(new ToolComboEntry(tool));
			}
			
			JPanel panel = new JPanel();
			panel.setBorder(getEtchedBorder());
			panel.setOpaque(false);
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(Box.createHorizontalGlue());
			panel.add(new JLabel(OdysseyCutter.getString("gerbercuttersetting_selected_tool")));
			panel.add(Box.createHorizontalStrut(5));
			panel.add(toolComboBox);
			panel.add(Box.createHorizontalGlue());
			
			return panel;
		}
		
		/**
		 * Adds a name label, the setting's editor proxy and a units label for each
		 * user-configurable setting, and counts those rows. Five settings with two configurable
		 * give six children and a rowCount of 2.
		 */
		private JPanel getSettingsPanel() {
			JPanel panel = new JPanel();
			panel.setBorder(getTitledBorder(OdysseyCutter.getString("settings")));
			panel.setLayout(new SpringLayout());
			
			int rowCount = 0;
			
			for (GSPGLSetting setting : settings) {
				if (setting.isUserConfigurable()) {
					
					JLabel label = new JLabel();
					JLabel units = new JLabel();
					label.setText(setting.getName());
					
					JComponent component =
						setting.createProxy(DMPLSetting.CONFIGURATION_UI, null);
					
					units.setText(setting.getUnits());
					if (component instanceof JComponent) {
						component.setOpaque(false);
					}
					panel.add(label);
					panel.add(component);
					panel.add(units);
					rowCount++;
				}
			}
			// rowCount rows by three columns, one column per child added in the loop.
			LayoutUtil.makeCompactGrid(panel, rowCount, 3, 5, 5, 3, 3);
			
			return panel;
		}
		
		/**
		 * Builds one horizontal row per feature: its name label, a 5 px gap and the feature's
		 * editor proxy.
		 */
		private JPanel getFeaturesPanel() {
			JPanel panel = new JPanel();
			panel.setBorder(getTitledBorder(OdysseyCutter.getString("features")));
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			
			LinkedList<JLabel> labels = new LinkedList<JLabel>();
			LinkedList<JComponent> components = new LinkedList<JComponent>();
			
			for (GSPGLFeature feature : features) {
				JPanel row = new JPanel();
				row.setOpaque(false);
				row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));	
				JLabel label = new JLabel(feature.getName());
				labels.add(label);
				
				JComponent component = feature.createProxy(
						GSPGLFeature.CONFIGURATION_UI,
						UIType.UI_NORMAL);
				components.add(component);
				
				row.add(label);
				row.add(Box.createHorizontalStrut(5));
				row.add(component);
				
				panel.add(row);
			}
			
			// Give every feature label the width of the widest one
			Dimension maxDimension = labels.getFirst().getPreferredSize();
			// Begins with the first label's preferred size, so all labels share its height. Widths
			// 30, 90 and 64 leave 90. An empty features list makes getFirst throw
			// NoSuchElementException.
			for (JLabel label : labels) {
				maxDimension.width = 
					Math.max(maxDimension.width, label.getPreferredSize().width);
			}
			// Pinning the minimum, maximum and preferred sizes keeps BoxLayout from resizing the
			// labels, so the editors line up.
			for (JLabel label : labels) {
				label.setSize(maxDimension);
				label.setMinimumSize(maxDimension);
				label.setMaximumSize(maxDimension);
				label.setPreferredSize(maxDimension);
			}
			
			// Glue at the bottom absorbs extra height and keeps the rows at the top.
			panel.add(Box.createVerticalGlue());
			
			return panel;
		}
		
		/**
		 * Selects all text on the first focus only, so the default name can be typed over at once.
		 */
		public void focusGained(FocusEvent e) {
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}
		public void focusLost(FocusEvent e) {
			
		}
		/**
		 * Every insert, remove or attribute change copies the full field text into settingName
		 * directly. This skips setName's queueing and its updateProxies call.
		 */
		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent e) {
				GerberCutLayerSetting.this.settingName = nameField.getText();
			}	
			public void removeUpdate(DocumentEvent e) {
				GerberCutLayerSetting.this.settingName = nameField.getText();
			}
			public void changedUpdate(DocumentEvent e) {
				GerberCutLayerSetting.this.settingName = nameField.getText();
			}	
		}
		
		/**
		 * Lowered etched border with a title, padded 5 px inside.
		 */
		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(
					new TitledBorder(
							BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
							title),
					BorderFactory.createEmptyBorder(5,5,5,5));
				
		}
		
		private Border getEtchedBorder() {
			return BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					BorderFactory.createEmptyBorder(5,5,5,5));				
		}
		
		/**
		 * Returns early while updateProxy is writing the widgets; otherwise passes the chosen
		 * entry's tool to setSelectedTool.
		 */
		public void actionPerformed(ActionEvent e) {
			if (updating)
				return;
			
			if (e.getSource() == toolComboBox) {
				setSelectedTool(((ToolComboEntry)toolComboBox.getSelectedItem()).tool);
			}
		}
	}

}
