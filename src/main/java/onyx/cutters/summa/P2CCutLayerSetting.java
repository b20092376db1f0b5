/*
 * Builds the per-layer configuration for this cutter: the chosen tool index, knife velocity, knife
 * pressure and layer name, plus a Swing panel for editing them. The inner panel is built once, on
 * the first updateProxy call. After that, its combo, spinner and text-field listeners write user
 * choices straight into the outer object's public fields and settingName. A shared updating flag
 * keeps those listeners from overwriting the fields while the panel itself fills or selects its
 * controls. The chosen tool also decides which controls stay enabled and sets the knifeTool and
 * flexTool flags.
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

@LanguageResourceKey("cutters/summa")
public class P2CCutLayerSetting extends AbstractCutLayerSetting 
{
	/**
	 * Child settings; initTransients passes its call on to each of them.
	 */
	private LinkedList<DMPLSetting> settings;
	public boolean knifeTool;
	public boolean flexTool;
	public int toolSelected;
	public int knifeVelocity;
	public int knifePressure;
	/**
	 * Fixed velocity choices, listed from fastest to slowest. The combo index maps back into this
	 * array, and a stored knifeVelocity is only preselected if it matches one of these strings.
	 */
	private String[] knifeVelocityValues = new String[] {"1000","900","800","700","600","500","400","300","200","100"};
	/**
	 * Set only by the two-argument constructor; its tool names fill the tool combo in order, so
	 * toolSelected indexes both.
	 */
	private DMPLTool[] supportedTools;
	/**
	 * Upper bound for the pressure spinner, 400 unless the constructor is given another value.
	 */
	private int maxPressure;
	public boolean UseCutterDefault;
	
	public P2CCutLayerSetting()
	{
		// Runs before settings is assigned, which is why initTransients checks settings for null.
		initTransients();
		
		settings = new LinkedList<DMPLSetting>();
		
		this.settingName = "Layer Default";
		knifeTool = true;
		flexTool = false;
		toolSelected = 0;
		knifeVelocity = 400;
		knifePressure = 120; 
		maxPressure = 400;
	}
	
	public P2CCutLayerSetting(DMPLTool[] tools,int maxPressure)
	{
		// Sets the defaults first, then replaces the tool list and pressure limit.
		this();
		supportedTools = tools;
		this.maxPressure = maxPressure;
		settings.addAll(settings);
	}
	
	public void initTransients()
	{
		super.initTransients();
		if (settings != null)
			for (DMPLSetting s : settings)
				s.initTransients();
	}
	
	public Collection<DMPLSetting> getSettings()
	{
		return settings;
	}
	
	@Override
	public JComponent createProxy(UIProperty property, UIType type) 
	{
		// Only the configuration property gets a real editor, registered through the inherited
		// proxyManager; any other property gets an empty panel.
		if (property == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());
		else
			return new JPanel();
	}
	
	private static String getString(String key)
	{
		// Keys are looked up in the resources of SummaCutterSetting, not this class.
		return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, key);
	}
	
	private class ConfigurationProxy extends JPanel implements ActionListener,FocusListener,ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = -8360612135367273090L;
		/**
		 * Guards the one-time build in updateProxy; later calls only toggle the updating flag.
		 */
		boolean constructed = false;
		private boolean updating = false;
		
		JTextField nameField;
		boolean firstTime = true;
		
		private JComboBox<String> toolCombo;			// Tool list
		private JComboBox<String> velocityCombo;		// tool velocity
		private JSpinner knifePressureSpinner;		// Knife pressure
		private JLabel toolLabel;
		private JLabel velocityLabel;
		private JLabel knifePressureLabel;

		@Override
		public JComponent getComponent() 
		{
			return this;
		}

		@Override
		public void updateProxy(Object data) 
		{
			JPanel nameDisplayPanel;
			JPanel knifeControlPanel;
			JPanel paramPanel;
			// The listeners are attached before the combos are filled, so each addItem and
			// setSelectedIndex below fires actionPerformed. This flag makes those events return
			// early instead of changing toolSelected or knifeVelocity.
			updating = true;
			
			if (!constructed)
			{
				JLabel nameLabel;
				
				setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
				
				setAlignmentX(0.5f);
				
				nameLabel = new JLabel(getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				nameDisplayPanel = new JPanel();
				nameDisplayPanel.setLayout(new BoxLayout(nameDisplayPanel,BoxLayout.X_AXIS));
	
				nameDisplayPanel.add(nameLabel);
				nameDisplayPanel.add(Box.createHorizontalStrut(5));
				nameDisplayPanel.add(nameField);		
				
				add(nameDisplayPanel);
				
				// ========== TOOL SETTINGS ======================
				add(Box.createVerticalStrut(10));
				
				paramPanel = new JPanel();
				paramPanel.setLayout(new SpringLayout());
				paramPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_tool_settings")));
				paramPanel.setOpaque(false);
				
				toolCombo = new JComboBox<String>();
				toolCombo.setOpaque(false);
				toolCombo.addActionListener(this);
		    	for (int i=0;i<supportedTools.length;i++)
		    	{
		    		toolCombo.addItem(supportedTools[i].getToolName());
		    	}
		    	toolCombo.setSelectedIndex(toolSelected);
		    	toolLabel = new JLabel(DMPL.getString("dmpl_setting_tool_name"));
				paramPanel.add(toolLabel);
				paramPanel.add(toolCombo);
				

				velocityCombo = new JComboBox<String>();
				velocityCombo.setOpaque(false);
				velocityCombo.addActionListener(this);
		    	for (int i=0;i<knifeVelocityValues.length;i++)
		    	{
		    		velocityCombo.addItem(knifeVelocityValues[i]);
		    		if (knifeVelocity == Integer.parseInt(knifeVelocityValues[i]))
		    			velocityCombo.setSelectedIndex(i);
		    	}
				
				velocityLabel = new JLabel(DMPL.getString("dmpl_setting_velocity_name"));
		    	paramPanel.add(velocityLabel);
		    	paramPanel.add(velocityCombo);
		    	
				SpinnerNumberModel numberModel = new SpinnerNumberModel(120, 0,maxPressure, 1);				
				knifePressureSpinner = new JSpinner(numberModel);
				knifePressureSpinner.setOpaque(false);
				knifePressureSpinner.addChangeListener(this);
				knifePressureSpinner.setValue(knifePressure);
				
				knifePressureLabel = new JLabel(DMPL.getString("dmpl_setting_knife_pressure_name"));
				paramPanel.add(knifePressureLabel);
				paramPanel.add(knifePressureSpinner);
						
				// Reads the controls back so the fields hold exactly what the panel shows.
				knifePressure = ((Integer)knifePressureSpinner.getValue()).intValue();
				knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);
				
				// Three rows by two columns, matching the three label/control pairs added in that
				// order.
				LayoutUtil.makeCompactGrid(paramPanel,3,2,5,5,3,3);
				
				knifeControlPanel = new JPanel();
				knifeControlPanel.setOpaque(false);
				knifeControlPanel.setLayout(new BoxLayout(knifeControlPanel,BoxLayout.X_AXIS));
				
				knifeControlPanel.add(Box.createHorizontalGlue());
				knifeControlPanel.add(paramPanel);
				knifeControlPanel.add(Box.createHorizontalGlue());

				// This setText fires LabelListener, which writes the same name back into
				// settingName.
				nameField.setText(settingName);
				
				add(knifeControlPanel);
				// Cleared before enablePressureControls, which does nothing while updating is
				// true; this sets the tool flags and enabled states for the initial tool.
				updating = false;
				enablePressureControls();
				constructed = true;
			}
			updating = false;
		}

		public void focusGained(FocusEvent e)
		{
			// Selects the whole name only on the first focus, so later clicks place the caret
			// normally.
			if (firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e) 
		{
			
		}
		
		public void actionPerformed(ActionEvent e) 
		{
			if (updating)
				return;
			
				// A tool change also recomputes which controls are enabled; a velocity change maps
				// the combo index back to its numeric value.
				if (e.getSource() == toolCombo)
				{
					toolSelected = toolCombo.getSelectedIndex();
					enablePressureControls();
				}
				
				if (e.getSource() == velocityCombo)
				{
					knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);
				}			
		}
				
		public void stateChanged(ChangeEvent e) 
		{
			if (updating)
				return;
			
			if (e.getSource() == knifePressureSpinner)
				knifePressure =  ((Integer)knifePressureSpinner.getValue()).intValue();
		}
		
		private Border getTitledBorder(String title)
		{
	        return BorderFactory.createCompoundBorder(
	        		new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),title),
	        		BorderFactory.createEmptyBorder(5,5,5,5));        			
		}
		
		private class LabelListener implements DocumentListener
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				// Every edit to the name field is copied at once into the outer setting's name.
				P2CCutLayerSetting.this.settingName = nameField.getText();
			}
	
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				P2CCutLayerSetting.this.settingName = nameField.getText();
			}
	
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				P2CCutLayerSetting.this.settingName = nameField.getText();
			}
		}
		
		private void enablePressureControls()
		{
			if (updating)
				return;				
			
			int t = toolCombo.getItemCount();
			// Tool type is judged by position from the end of the list. With 6 tools, index 1 or 2
			// (6-1=5, 6-2=4) counts as a knife, and index 5, the last, counts as flex. Pressure is
			// enabled only for a knife that is not flex, and velocity is enabled for every tool
			// except flex.
			knifeTool = (t-toolSelected == 4) || (t-toolSelected == 5);
			flexTool = (t == toolSelected + 1);
			
			knifePressureSpinner.setEnabled(knifeTool && !flexTool);
			knifePressureLabel.setEnabled(knifeTool && !flexTool);
			velocityCombo.setEnabled(!flexTool);
			velocityLabel.setEnabled(!flexTool);
		}
	}
}
