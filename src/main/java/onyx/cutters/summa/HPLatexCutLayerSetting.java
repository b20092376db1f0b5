/*
 * Holds one layer's cutting options for an HP Latex cutter (tool index, knife velocity, knife
 * pressure and whether velocity and pressure are sent) and builds the Swing panel that edits them
 * in place. createProxy hands out a ConfigurationProxy whose updateProxy builds the controls once,
 * guarded by the updating flag so that events fired during construction do not overwrite the
 * stored fields. After that, each listener writes straight back into the outer object's public
 * fields. enablePressureControls then shows or hides the velocity and pressure rows from the
 * tool's position in the tool list.
 */
package onyx.cutters.summa;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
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

@XStreamAlias("HPLatexCutLayerSetting")
@LanguageResourceKey("cutters/summa")
public class HPLatexCutLayerSetting extends AbstractCutLayerSetting {
	/**
	 * Nested settings whose transients are re-initialised together with this object's.
	 */
	private LinkedList<DMPLSetting> settings;
	/**
	 * Choices shown in the velocity combo; a combo index maps back to a velocity by parsing the
	 * string at the same position.
	 */
	private String knifeVelocityValues[] = { "1000", "900", "800", "700", "600", "500", "400", "300", "200", "100" };
	public boolean knifeTool;
	public boolean flexTool;
	/**
	 * Index into supportedTools, in the same order the tool combo lists them.
	 */
	public int toolSelected;
	public int knifeVelocity;
	public int knifePressure;
	/**
	 * Filled only by the two-argument constructor; updateProxy fills the tool combo from it, so it
	 * must be set before the panel is first built.
	 */
	private DMPLTool[] supportedTools;
	/**
	 * Upper bound of the pressure spinner's model.
	 */
	private int maxPressure;
	public boolean sendVelocity;
	public boolean sendPressure;
	public boolean UseCutterDefault;
	
	public HPLatexCutLayerSetting(){
		// Runs before settings is assigned, which is why initTransients checks settings for null.
		initTransients();
		settings = new LinkedList<DMPLSetting>();
		
		settingName = "Layer Default";
		knifeTool=true;
		flexTool=false;
		toolSelected=0;
		knifeVelocity=400;
		knifePressure = 120;
		maxPressure=400;
		sendVelocity=true;
		sendPressure=true;
	}
	
	public HPLatexCutLayerSetting(DMPLTool[] supportedTools, int defaultToolPosition)
	{
		this();
		this.supportedTools = supportedTools;
		this.settings.addAll(settings);
		
	}

	@Override
	public void initTransients() {
		super.initTransients();		
		if (settings != null)
		{
			for (DMPLSetting setting : settings)
			{
				setting.initTransients();
			}
		}
	}
	
	public Collection<DMPLSetting> getSettings()
	{
		return settings;
	}

	/**
	 * Only the configuration UI gets a real, registered editor; any other property gets an empty
	 * panel.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {		
		if( property == ICutterSetting.CONFIGURATION_UI ) {
			return proxyManager.addProxy(new ConfigurationProxy());
		} else
			return new JPanel();
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		private static final long serialVersionUID = 9088966271171516700L;

		boolean constructed = false;
		private boolean updating = false;
		JTextField nameField;
		boolean firstTime = true;
		
		private JComboBox<String> toolCombo;
		private JComboBox<String> velocityCombo;
		private JSpinner knifePressureSpinner;
		
		private JLabel toolLabel;
		private JLabel velocityLabel;
		private JLabel knifePressureLabel;
		
		private JCheckBox velocityCheckBox;
		private JCheckBox pressureCheckBox;
		
		private JLabel sendVelocityLabel;
		private JLabel sendKnifePressureLabel;
		
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(Object data) {
			// Raised for the whole build so that listener callbacks fired by setSelectedIndex or
			// addItem are ignored rather than written back into the fields.
			updating = true;
			
			// The controls are built only on the first call; later calls just re-run
			// enablePressureControls.
			if (!constructed)
			{
				
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(0.5f);
				
				//label
				JLabel label = new JLabel(getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel labelPanel = new JPanel();
				labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
				labelPanel.add(label);
				labelPanel.add(Box.createHorizontalStrut(5));
				labelPanel.add(nameField);
				
				add(labelPanel);
				add(Box.createVerticalStrut(10));
				
				//The cutter's settings panel
				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new SpringLayout());
				settingsPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_tool_settings")));
				settingsPanel.setOpaque(false);
				
				
				//Tool Combo
				toolCombo = new JComboBox<String>();
				toolCombo.setOpaque(false);
				toolCombo.addActionListener(this);
				
				for (int i=0; i<supportedTools.length; i++)
				{
					toolCombo.addItem(supportedTools[i].getToolName());
				}

					// Fires actionPerformed, which returns early because updating is set; an index
					// outside 0..tool count-1 makes JComboBox throw.
					toolCombo.setSelectedIndex(toolSelected);
					
					
				
				toolLabel = new JLabel(DMPL.getString("dmpl_setting_tool_name"));
				settingsPanel.add(toolLabel);		
				settingsPanel.add(toolCombo);
			
				
				
			//velocity checkBox
				
				sendVelocityLabel = new JLabel(DMPL.getString("dmpl_velocity_override"));
				velocityCheckBox= new JCheckBox(); 
				velocityCheckBox.addActionListener(this);
				velocityCheckBox.setSelected(sendVelocity); //this doesn't trigger an actionListener, behavior is initialized below
				settingsPanel.add(sendVelocityLabel);
				settingsPanel.add(velocityCheckBox);
			//Velocity Combo
			
				velocityCombo = new JComboBox<String>();
				velocityCombo.setOpaque(false);
				velocityCombo.addActionListener(this);
				
				for (int i=0; i<knifeVelocityValues.length; i++)
				{
					// Adding the first item to the empty combo selects it, so if knifeVelocity is
					// not in the list the combo is left showing 1000.
					velocityCombo.addItem(knifeVelocityValues[i]);
					
					if (knifeVelocity==Integer.parseInt(knifeVelocityValues[i])){
					velocityCombo.setSelectedIndex(i);
					}
				}			
				
				velocityLabel = new JLabel(DMPL.getString("dmpl_setting_velocity_name"));
				
				
				// The label and combo states are set here by hand because the checkbox's
				// setSelected above raised no action event.
				velocityLabel.setEnabled(sendVelocity);
				velocityCombo.setEnabled(sendVelocity);
				settingsPanel.add(velocityLabel);
				settingsPanel.add(velocityCombo);
				
			//pressure checkbox
				
				sendKnifePressureLabel=new JLabel(DMPL.getString("dmpl_pressure_override"));
				pressureCheckBox=new JCheckBox();
				pressureCheckBox.addActionListener(this);
				pressureCheckBox.setSelected(sendPressure);
				settingsPanel.add(sendKnifePressureLabel);
				settingsPanel.add(pressureCheckBox);
				
			//Knife Pressure	
				SpinnerNumberModel spinModel = new SpinnerNumberModel(120, 0, maxPressure, 1);
				knifePressureSpinner = new JSpinner(spinModel);
				knifePressureSpinner.setOpaque(false);
				knifePressureSpinner.addChangeListener(this);
				
				// Replaces the model's initial 120 with the stored pressure; the change event it
				// fires is ignored while updating is set.
				knifePressureSpinner.setValue(knifePressure);
				knifePressureLabel = new JLabel(DMPL.getString("dmpl_setting_knife_pressure_name"));				
				
				knifePressureLabel.setEnabled(sendPressure);
				knifePressureSpinner.setEnabled(sendPressure);
				settingsPanel.add(knifePressureLabel);
				settingsPanel.add(knifePressureSpinner);
				
				// sync the stored values with what the controls actually show
				knifePressure = (Integer)knifePressureSpinner.getValue();
				// Given a stored velocity of 450, which is not a listed choice, the combo still
				// shows 1000, so knifeVelocity becomes 1000 here.
				knifeVelocity =  Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);

				// Five rows of two columns, matching the five label/control pairs added above:
				// tool, velocity override, velocity, pressure override and pressure.
				LayoutUtil.makeCompactGrid(settingsPanel, 5, 2, 5, 5, 3, 3);
				
				
				JPanel wrapperPanel = new JPanel();
				wrapperPanel.setOpaque(false);
				wrapperPanel.setLayout(new BoxLayout(wrapperPanel, BoxLayout.X_AXIS));
				
				wrapperPanel.add(Box.createHorizontalGlue());
				wrapperPanel.add(settingsPanel);
				wrapperPanel.add(Box.createHorizontalGlue());

				
				nameField.setText(settingName);
				add(wrapperPanel);
				
				constructed = true;
			} 
			
			updating = false;
			
			// Called after updating is cleared, because enablePressureControls returns at once
			// while updating is set.
			enablePressureControls();
		}
		
		

		@Override
		public void focusGained(FocusEvent e) {
			// Selects the whole name only on the first focus, so later clicks can place the caret
			// normally.
			if (firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}			
		}

		@Override
		public void focusLost(FocusEvent e) {
			
			
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Each branch tests the event source, so one handler serves both combos and both
			// checkboxes.
			if (updating) return;
			if( e.getSource() == toolCombo)
			{
				// A tool change can switch between knife, flex and other tools, so the row
				// visibility is recomputed.
				toolSelected = toolCombo.getSelectedIndex();
				
				enablePressureControls();
			}			
			if (e.getSource() == velocityCombo)
			{
				
				knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);
			}
			if (e.getSource() ==velocityCheckBox)
			{
				sendVelocity=velocityCheckBox.isSelected();
				velocityLabel.setEnabled(sendVelocity);
				velocityCombo.setEnabled(sendVelocity);	
			}
			if (e.getSource() == pressureCheckBox)
			{
				sendPressure=pressureCheckBox.isSelected();
				knifePressureLabel.setEnabled(sendPressure);
				knifePressureSpinner.setEnabled(sendPressure);
			}
		
		}
		
		@Override
		public void stateChanged(ChangeEvent e) {
			if (updating) return;
			if (e.getSource() == knifePressureSpinner)
			{
				knifePressure = (Integer)knifePressureSpinner.getValue();
			}
			
			
		}
		
		
		private Border getTitledBorder (String title)
		{
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory
					.createEmptyBorder(5, 5, 5, 5));		
		}
		
		private class LabelListener implements DocumentListener{
			/**
			 * Every insert, remove or attribute change copies the whole field text into
			 * settingName, so the name stays current without waiting for focus loss.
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
	
		
		private void enablePressureControls()
		{
			if (updating) return;
			int toolCount=toolCombo.getItemCount();
			// The tool type comes from its distance to the end of the list: with 6 tools, indices
			// 1 and 2 give 5 and 4 and count as knife tools, and index 5, the last, is the flex
			// tool.
			knifeTool=(toolCount-toolSelected == 4 || toolCount-toolSelected == 5);
			flexTool=(toolCount == toolSelected + 1);
			// Pressure rows show only for a knife tool that is not also the flex tool; velocity
			// rows show for every tool except the flex tool.
			knifePressureSpinner.setVisible(knifeTool && !flexTool);
			knifePressureLabel.setVisible(knifeTool && !flexTool);
			velocityCombo.setVisible(!flexTool);
			velocityLabel.setVisible(!flexTool);
			pressureCheckBox.setVisible(knifeTool && !flexTool);
			sendKnifePressureLabel.setVisible(knifeTool && !flexTool);
			velocityCheckBox.setVisible(!flexTool);
			sendVelocityLabel.setVisible(!flexTool);
		}

	}

	private static String getString(String id)
	{
		// Looks strings up under HPLatexCutterSetting's resource key, not this class's.
		return ResourceProvider.Factory.getInstance().getString(HPLatexCutterSetting.class, id);
	}
}
