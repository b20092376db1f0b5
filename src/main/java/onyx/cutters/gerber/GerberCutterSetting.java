/*
 * Holds one Gerber cutter setting and builds a Swing panel for editing it. The setting is a name,
 * lists of feature and setting objects, the tools on offer and the chosen tool. setName and
 * setSelectedTool first offer the call to activeDelegate, which may queue a message that
 * re-invokes the same method. Once a change is applied, proxyManager.updateProxies is called to
 * refresh the panels. ConfigurationProxy builds its widgets on its first updateProxy call. Its
 * updating flag keeps a refresh of the combo box from being taken as a user's choice.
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
import onyx.cutter.impl.AbstractCutterSetting;
import onyx.cutters.languages.dmpl.DMPLSetting;
import onyx.cutters.languages.gspgl.GSPGLFeature;
import onyx.cutters.languages.gspgl.GSPGLSetting;
import onyx.cutters.languages.gspgl.GSPGLTool;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class GerberCutterSetting extends AbstractCutterSetting {

	/**
	 * Each feature and setting supplies its own proxy widget, and these fill the features and
	 * settings panels in list order.
	 */
	private LinkedList<GSPGLFeature> features;
	private LinkedList<GSPGLSetting> settings;
	private LinkedList<GSPGLTool> supportedTools;
	private GSPGLTool selectedTool;

	/**
	 * initTransients runs before the lists exist, so its null checks skip both loops here; the
	 * lists then start empty.
	 */
	private GerberCutterSetting() {
		initTransients();
		
		features = new LinkedList<GSPGLFeature>();
		settings = new LinkedList<GSPGLSetting>();
		supportedTools = new LinkedList<GSPGLTool>();
	}
	
	/**
	 * addAll copies the elements into this setting's own lists, so later changes to the caller's
	 * collections do not reach it. defaultTool is stored without checking that it appears in
	 * toolDefaults.
	 */
	public GerberCutterSetting(	Collection<GSPGLFeature> featureDefaults,
								Collection<GSPGLSetting> settingDefaults,
								Collection<GSPGLTool> toolDefaults,
								GSPGLTool defaultTool) {
		this();
		
		settingName = OdysseyCutter.getString("default");
		
		features.addAll(featureDefaults);
		settings.addAll(settingDefaults);
		supportedTools.addAll(toolDefaults);
		selectedTool = defaultTool;
	}
	
	/**
	 * Re-initialises transient state in each feature and setting. supportedTools and selectedTool
	 * are left as they are; the null checks cover the call from the private constructor.
	 */
	public void initTransients() {
		super.initTransients();
		
		if (features != null)
			for (GSPGLFeature feature : features)
				feature.initTransients();
		
		if (settings != null)
			for (GSPGLSetting setting : settings)
				setting.initTransients();
	}
	
	/**
	 * When queueActiveMethod returns true, the call has been handed off as a message that calls
	 * setName again later, so this invocation stops. Otherwise the name is stored here and the
	 * panels are refreshed.
	 */
	public void setName(final String name) {		
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
            	setName(name);
            }
        })){return;}
		settingName = name;
		proxyManager.updateProxies();
	}
	
	/**
	 * The property is compared by identity. Only CONFIGURATION_UI yields a ConfigurationProxy
	 * registered with proxyManager; any other property gets a plain empty panel.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		if (property == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		} else {
			return new JPanel();
		}
	}
	
	/**
	 * Returns the internal list itself, so a caller that changes it changes this setting.
	 */
	public Collection<GSPGLFeature> getFeatures() {
		return features;
	}
	
	public Collection<GSPGLSetting> getSettings() {
		return settings;
	}
	
	public GSPGLTool getTool() {
		return selectedTool;
	}
	
	/**
	 * Uses the same queue-or-apply pattern as setName; it is reached from the combo box's
	 * actionPerformed.
	 */
	private void setSelectedTool(final GSPGLTool selectedTool) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setSelectedTool(selectedTool);
            }
        })){return;}
		this.selectedTool = selectedTool;
		proxyManager.updateProxies();
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {

        private static final long serialVersionUID = 4641402267893316449L;
				
		/**
		 * constructed records that initializeUI has run; updating is true only while updateProxy
		 * writes values into the widgets.
		 */
		boolean constructed = false;
		boolean updating = false;
		
		JTextField nameField;
		JComboBox<ToolComboEntry> toolComboBox;
		
		
        public JComponent getComponent() {
			return this;
		}
		
	
		/**
		 * The first call builds the widgets. updating stays true for the whole body, including the
		 * build, so actionPerformed ignores combo-box events raised here.
		 */
		public void updateProxy(Object context) {
			updating = true;
			
			if (!constructed) {
				initializeUI();
				constructed = true;
			}
			
			nameField.setText(settingName);
			// A new entry is passed in. JComboBox finds the matching item with equals, which
			// compares tools, so the list entry holding selectedTool becomes selected.
			toolComboBox.setSelectedItem(new ToolComboEntry(selectedTool));
			
			updating = false;
		}
		
		
		/**
		 * Stacks the name row, the tool row, and a row with the settings and features panels side
		 * by side. Vertical glue above and below keeps the block centred.
		 */
		private void initializeUI() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			JLabel nameLabel = new JLabel(OdysseyCutter.getString("name"));
			nameField = new JTextField();
			nameField.getDocument().addDocumentListener(new LabelListener());
			nameField.addFocusListener(this);
			
            JPanel namePanel = new JPanel();
            namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
            namePanel.add(nameLabel);
            namePanel.add(Box.createHorizontalStrut(5));
            namePanel.add(nameField);
            
			JPanel toolsPanel = getToolsPanel();
			JPanel settingsPanel = getSettingsPanel();
			JPanel featuresPanel = getFeaturesPanel();
			JPanel wrappingPanel = new JPanel();
			wrappingPanel.setLayout(new BoxLayout(wrappingPanel, BoxLayout.X_AXIS));
			wrappingPanel.add(Box.createHorizontalGlue());
			wrappingPanel.add(settingsPanel);
			wrappingPanel.add(Box.createHorizontalStrut(5));
			wrappingPanel.add(featuresPanel);
			wrappingPanel.add(Box.createHorizontalGlue());
			
			add(Box.createVerticalGlue());
			add(namePanel);
			add(Box.createVerticalStrut(10));
			add(toolsPanel);
			add(Box.createVerticalStrut(5));
			add(wrappingPanel);
			add(Box.createVerticalGlue());
		}
		
		
		/**
		 * The listener is attached before the items, so adding the first item can select it and
		 * fire an ActionEvent. This runs inside updateProxy with updating true, so the event is
		 * ignored.
		 */
		private JPanel getToolsPanel() {
			toolComboBox = new JComboBox<ToolComboEntry>();
			toolComboBox.addActionListener(this);
			
			for (GSPGLTool tool : supportedTools)
				toolComboBox.addItem(new ToolComboEntry(tool));
			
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
		 * Only user-configurable settings get a row of three components: name label, proxy and
		 * units label.
		 */
		private JPanel getSettingsPanel() {
			int rows = 0;
			
			JPanel panel = new JPanel();
			panel.setBorder(getTitledBorder(OdysseyCutter.getString("settings")));
			panel.setLayout(new SpringLayout());
			
			for (GSPGLSetting setting : settings) {
				if (setting.isUserConfigurable()) {
					JLabel settingNameLabel = new JLabel();
					JLabel unitsLabel = new JLabel();
					
					settingNameLabel.setText(setting.getName());
					JComponent proxy = setting.createProxy(DMPLSetting.CONFIGURATION_UI, null);
					unitsLabel.setText(setting.getUnits());
					
					if (proxy instanceof JComponent)
						proxy.setOpaque(false);
					
					panel.add(settingNameLabel);
					panel.add(proxy);
					panel.add(unitsLabel);
					
					rows++;
				}
			}
			
			// rows counts exactly the rows added, so the grid is rows by 3 and matches the number
			// of components in the panel.
			LayoutUtil.makeCompactGrid(panel, rows, 3, 5, 5, 3, 3);
			return panel;
		}
		
		
		/**
		 * Each feature gets a row with its name label and its proxy. An empty feature list makes
		 * labels.getFirst() throw NoSuchElementException.
		 */
		private JPanel getFeaturesPanel() {			
			JPanel panel = new JPanel();
			panel.setBorder(getTitledBorder(OdysseyCutter.getString("features")));
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				
			LinkedList<JLabel> labels = new LinkedList<JLabel>();
			LinkedList<JComponent> proxies = new LinkedList<JComponent>();
			for (GSPGLFeature feature : features) {
				JPanel rowPanel = new JPanel();
				rowPanel.setOpaque(false);
				rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
				
				JLabel label = new JLabel(feature.getName());	
				labels.add(label);
				JComponent proxy = feature.createProxy(GSPGLFeature.CONFIGURATION_UI, UIType.UI_NORMAL);
				proxies.add(proxy);
				
				rowPanel.add(label);
				rowPanel.add(Box.createHorizontalStrut(5));
				rowPanel.add(proxy);
				
				panel.add(rowPanel);
			}
			
			// Give all feature labels the width of the widest one
			Dimension minimumLabelSize = labels.getFirst().getPreferredSize();
			
			// Label widths of 40, 72 and 55 give every label a width of 72, with the height taken
			// from the first label's preferred size.
			for (JLabel label : labels)
				minimumLabelSize.width = Math.max(minimumLabelSize.width, label.getPreferredSize().width);
			
			for (JLabel label : labels) {
				label.setSize(minimumLabelSize);
				label.setMinimumSize(minimumLabelSize);
				label.setMaximumSize(minimumLabelSize);
				label.setPreferredSize(minimumLabelSize);
			}
			
			panel.add(Box.createVerticalGlue());
			return panel;
		}


		/**
		 * Selects the whole name only the first time the field gains focus in this proxy; later
		 * focus leaves the caret where it is.
		 */
		public void focusGained(FocusEvent e) {
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		
		public void focusLost(FocusEvent e) {}
		
		boolean firstTime = true;
		
		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
							title),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		private Border getEtchedBorder() {
			return BorderFactory.createCompoundBorder(
						BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		/**
		 * Programmatic changes made during updateProxy are dropped. A user's choice goes to
		 * setSelectedTool, whose refresh calls updateProxy again under the updating guard, so the
		 * calls do not loop.
		 */
		public void actionPerformed(ActionEvent e) {
			if (updating) return;
			
			if (e.getSource() == toolComboBox)
				setSelectedTool(((ToolComboEntry) toolComboBox.getSelectedItem()).tool);
		}
		
		
		/**
		 * Writes every edit straight into settingName, without going through setName, so no
		 * message is queued and no refresh is triggered. The setText call in updateProxy also
		 * fires these events and writes back the same text.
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
		
		
		/**
		 * Wraps a tool for the combo box. toString supplies the text shown, and equals and
		 * hashCode delegate to the tool so that lookup by a fresh entry works.
		 */
		private class ToolComboEntry {
			public GSPGLTool tool;
			
			public ToolComboEntry(GSPGLTool tool) {
				this.tool = tool;
			}
			
			public String toString() {
				return tool.getName();
			}
			
			
			@Override
			public boolean equals(Object o) {
				if (o instanceof ToolComboEntry)
					return tool.equals(((ToolComboEntry) o).tool);
				else
					return false;
			}
			
			
			@Override
			public int hashCode() {
				if (tool == null)
					return 0;
				else
					return tool.hashCode();
			}
		}
	
	}
	

}
