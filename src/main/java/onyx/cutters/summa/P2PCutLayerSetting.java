/*
 * Holds the per-layer cutting parameters (tool index, knife velocity, knife pressure and the
 * derived knife and flex flags) and builds the Swing panel that edits them. createProxy hands the
 * framework a ConfigurationProxy. On its first updateProxy call, that proxy builds a name field,
 * tool and velocity combos and a pressure spinner from the current field values. After that, the
 * proxy's listeners write each user change straight into the outer object's fields, so the panel
 * and this object share state directly. The tool list and pressure limit come from the
 * two-argument constructor and must be set before the panel is built.
 */
package onyx.cutters.summa;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.cutters.languages.dmpl.DMPLSetting;
import onyx.cutters.languages.dmpl.DMPLTool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * The settings for a Summa cut layer.
 */
@LanguageResourceKey("cutters/summa")
public class P2PCutLayerSetting extends AbstractCutLayerSetting {
	/**
	 * Custom settings list; initTransients forwards to each entry, and the no-argument constructor
	 * creates it empty.
	 */
	private LinkedList<DMPLSetting> settings;  // Keep list of custom settings
	/**
	 * Velocity choices, added to the combo in this same order, so a combo index maps directly to
	 * an entry here and parseInt of that entry gives knifeVelocity.
	 */
	private String[] knifeVelocityValues = new String[] {
			"1000", "900", "800", "700", "600", "500", "400", "300", "200", "100"
	};

	/**
	 * Recomputed by enablePressureControls from toolSelected's position once the panel is built,
	 * replacing these constructor defaults.
	 */
	public boolean knifeTool;
	public boolean flexTool;
	/**
	 * Index into supportedTools and the tool combo; it is passed to setSelectedIndex, so it must
	 * be below the tool count.
	 */
	public int toolSelected;
	public int knifeVelocity;
	public int knifePressure;
	/**
	 * Set only by the two-argument constructor; the panel adds one combo entry per tool.
	 */
	private DMPLTool[] supportedTools; 
	private int maxPressure;
	public boolean UseCutterDefault;

	public P2PCutLayerSetting() {
		// Runs while settings is still null, so only the superclass part is initialized here.
		initTransients();
		
		settings = new LinkedList<DMPLSetting>();
		settingName = "Layer Default";
		
		knifeTool = true;
		flexTool = false;
		
		toolSelected = 0;
		knifeVelocity = 400;
		knifePressure = 120;
		maxPressure = 400;
	}
	
	public P2PCutLayerSetting(DMPLTool[] supportedTools, int maxPressure) {
		// Applies every default first, then replaces the default maxPressure of 400.
		this();
		this.supportedTools = supportedTools;
		this.maxPressure = maxPressure;
	}

	/**
	 * {@inheritDoc}
	 */
	public void initTransients() {
		super.initTransients();
		
		// The null check covers the call from the constructor, which is made before the list
		// exists.
		if (settings != null)
			for (DMPLSetting setting : settings)
				setting.initTransients();
	}	
	
	/**
	 * Get a list of the settings.
	 * 
	 * @return The current list of settings.
	 */
	public Collection<DMPLSetting> getSettings() {
		return settings;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		// Compared by reference to the constant; any other property gets an empty panel that is
		// not registered with proxyManager.
		if (property == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());

		return new JPanel();
	}
	
	/**
	 * Helper function to simplify the retrieval of language strings.
	 * 
	 * @param name The resource whose value is to be retrieved.
	 * @return The localized string.
	 */
	private static String getString(String name) {
		// Resolves names against SummaCutterSetting's resources rather than this class's.
		return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, name);
	}
	
	/**
	 * ConfigurationProxy manages the configuration panel of the layer settings.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = 5236878502438395946L;
		boolean constructed = false;
		/**
		 * True while updateProxy runs, so listener callbacks fired by programmatic changes such as
		 * addItem, setSelectedIndex and setValue leave the fields alone.
		 */
		private boolean updating = false;
		
		JTextField nameField;
		
		boolean firstTime = true;
		
		private JComboBox<String> toolCombo, velocityCombo;
		private JSpinner knifePressureSpinner;
		private JLabel toolLabel, velocityLabel, knifePressureLabel;
		
		public JComponent getComponent() {
			return this;
		}
		
		/**
		 * Builds the panel only on the first call, from the current field values; later calls just
		 * set and clear updating, and data is never read.
		 */
		public void updateProxy(Object data) {
			updating = true;

			if (!constructed) {				
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(JPanel.CENTER_ALIGNMENT);

				JLabel nameLabel = new JLabel(getString("name"));
				
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JPanel namePanel = new JPanel();				
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				add(namePanel);
				add(Box.createVerticalStrut(10));
				
				JPanel toolPanel = new JPanel();
				toolPanel.setLayout(new SpringLayout());
				toolPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_tool_settings")));
				toolPanel.setOpaque(false);
				
				toolCombo = new JComboBox<String>();
				toolCombo.setOpaque(false);
				toolCombo.addActionListener(this);
				
				// supportedTools must be non-null here, so the panel needs an instance built with
				// the two-argument constructor.
				for (int i = 0; i < supportedTools.length; i++) {
					toolCombo.addItem(supportedTools[i].getToolName());
				}
				toolCombo.setSelectedIndex(toolSelected);

				toolLabel = new JLabel(DMPL.getString("dmpl_setting_tool_name"));
				toolPanel.add(toolLabel);
				toolPanel.add(toolCombo);
				
				velocityCombo = new JComboBox<String>();
				velocityCombo.setOpaque(false);
				velocityCombo.addActionListener(this);
				
				// The first addItem auto-selects index 0, so if knifeVelocity matches no entry
				// (say 450), index 0 stays selected and the read-back below turns knifeVelocity
				// into 1000.
				for (int i = 0; i < knifeVelocityValues.length; i++) {
					velocityCombo.addItem(knifeVelocityValues[i]);
					if (knifeVelocity == Integer.parseInt(knifeVelocityValues[i])) {						
						velocityCombo.setSelectedIndex(i);
					}
				}
				
				velocityLabel = new JLabel(DMPL.getString("dmpl_setting_velocity_name"));
				toolPanel.add(velocityLabel);
				toolPanel.add(velocityCombo);
				

				//Spinner controls
				SpinnerNumberModel knifePressureModel = new SpinnerNumberModel(120, 0, maxPressure, 1);
				knifePressureSpinner = new JSpinner(knifePressureModel);
				knifePressureSpinner.setOpaque(false);
				knifePressureSpinner.addChangeListener(this);
				// The model starts at 120; this replaces that value with the stored pressure.
				knifePressureSpinner.setValue(knifePressure);
				knifePressureLabel = new JLabel(DMPL.getString("dmpl_setting_knife_pressure_name"));
				toolPanel.add(knifePressureLabel);
				toolPanel.add(knifePressureSpinner);

				// Reads back the control values so the fields match what the panel shows.
				knifePressure = (Integer)knifePressureSpinner.getValue();
				knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);
				
				// Three rows of two columns, matching the three label-then-control pairs added
				// above.
				LayoutUtil.makeCompactGrid(toolPanel, 3, 2, 5, 5, 3, 3);

				JPanel centerPanel = new JPanel();
				centerPanel.setOpaque(false);
				centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
				centerPanel.add(Box.createHorizontalGlue());
				centerPanel.add(toolPanel);
				centerPanel.add(Box.createHorizontalGlue());
								
				// Set after LabelListener is attached, so the listener writes the same name back
				// into settingName.
				nameField.setText(settingName);
				
				add(centerPanel);
				
				// Called explicitly because the tool combo's action event was ignored while
				// updating was true.
				enablePressureControls();
								
				constructed = true;
			}

			updating = false;
		}
		
		public void focusGained(FocusEvent e) {
			// Selects the whole name only on the first focus, so the default can be typed over.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e) {
		} 
		
		public void actionPerformed(ActionEvent e) {
			if(updating) return;
			if (e.getSource() == toolCombo) {
				// A tool change re-derives the tool flags and which controls are enabled.
				toolSelected = toolCombo.getSelectedIndex();
				enablePressureControls();
			}
			if (e.getSource() == velocityCombo) {
				knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);
			}
		}
		
		public void stateChanged(ChangeEvent e) {
			if(updating) return;
			if (e.getSource() == knifePressureSpinner) {
				knifePressure = (Integer)knifePressureSpinner.getValue();
			}
		}
		
		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(
			                new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
			                BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		/**
		 * Class to handle label name edit events.
		 */
		private class LabelListener implements DocumentListener {
			/**
			 * Every document change copies the full text into settingName, so the name updates
			 * live with no separate commit step.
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
		
		/**
		 * Derives the tool type from its position in the tool list and enables the matching controls.
		 */
		private void enablePressureControls() {
			// With 6 tools, index 1 or 2 gives count minus index of 5 or 4, so knifeTool is set.
			// Index 5 is the last entry, so flexTool is set, which also disables velocity.
			// Pressure is enabled only for a knife tool that is not the last entry.
			int count = toolCombo.getItemCount();
			knifeTool = count-toolSelected == 4 || count-toolSelected == 5;
			flexTool = (count == toolSelected+1);
			knifePressureSpinner.setEnabled(knifeTool && !flexTool);
			knifePressureLabel.setEnabled(knifeTool && !flexTool);
			velocityCombo.setEnabled(!flexTool);
			velocityLabel.setEnabled(!flexTool);
		}
	}
}
