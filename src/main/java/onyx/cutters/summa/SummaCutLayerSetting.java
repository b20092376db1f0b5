/*
 * Holds the per-layer cutting options (tool index, knife velocity, knife pressure and whether to
 * send velocity and pressure) as public fields, and exposes a Swing panel that edits them in
 * place. createProxy hands out a ConfigurationProxy for the configuration UI. The proxy builds its
 * widgets lazily on the first updateProxy call, seeds them from the fields, and from then on
 * writes every widget change straight back into the enclosing setting. An updating flag keeps
 * listener callbacks fired during construction from overwriting the fields.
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

/**
 * This class represents the tool settings for a single cut layer.
 *
 */
@LanguageResourceKey("cutters/summa")
public class SummaCutLayerSetting extends AbstractCutLayerSetting
{
	/**
	 * In the no-argument constructor this is still null when initTransients runs, so the null
	 * guard there skips the loop.
	 */
	private LinkedList<DMPLSetting> settings;

	/**
	 * Velocities offered in the combo, in descending order; the stored velocity is always parsed
	 * back from one of these strings by index.
	 */
	private String[] knifeVelocityValues = {"1000","900", "800", "700", "600",
			"500", "400", "300", "200", "100"};

	public boolean knifeTool;
	public boolean flexTool;
	/**
	 * Index into supportedTools, which is also the index into the tool combo because items are
	 * added in the same order.
	 */
	public int     toolSelected;
	public int     knifeVelocity;
	public int     knifePressure;

	private DMPLTool[] supportedTools;

	/**
	 * Upper bound of the pressure spinner; 400 unless the two-argument constructor supplies
	 * another range.
	 */
	private int maxPressure;
	public boolean sendVelocity;
	public boolean sendPressure;

	public boolean UseCutterDefault;

    public SummaCutLayerSetting()
    {
    	initTransients();
    	settings = new LinkedList<DMPLSetting>();

        settingName = "Layer Default";
        knifeTool = true;
        flexTool = false;
        toolSelected = 0;
        knifeVelocity = 400;
        knifePressure =  120;
        maxPressure = 400;
        sendVelocity = true;
        sendPressure = true;
    }

    /**
     * Keeps the tool array by reference; the proxy later reads its length and names, so it must be
     * set before the proxy is built.
     */
    public SummaCutLayerSetting(DMPLTool tools[], int pressureRange)
    {
    	this();
    	supportedTools = tools;
    	maxPressure = pressureRange;
    	this.settings.addAll(settings);
    }

	@Override
	public void initTransients()
	{
		super.initTransients();

		if(settings != null)
			for(DMPLSetting b : settings)
				b.initTransients();
	}

	public Collection<DMPLSetting> getSettings()
    {
        return settings;    	
    }

	public JComponent createProxy(UIProperty property, UIType type)
	{
		// Compared by identity; any other property gets an empty placeholder panel.
		if(property == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());
		else
			return new JPanel();		
	}
	
	private static String getString(String key)
    {
        // Strings are looked up under SummaCutterSetting's resource owner, not this class.
        return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, key);        
    }

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
	    private static final long serialVersionUID = 3708403726151202644L;
		boolean constructed = false;
		/**
		 * True while updateProxy runs, so programmatic setSelectedIndex, addItem and setValue
		 * calls do not reach the field-writing handlers.
		 */
		private boolean updating = false;

	    JTextField nameField;
	    /**
	     * Lets focusGained select the name text only on the first focus.
	     */
	    boolean firstTime = true;
	    private JComboBox<String> toolCombo;
	    private JComboBox<String>  velocityCombo;
	    private JSpinner knifePressureSpinner;
	    private JLabel toolLabel;
	    private JLabel velocityLabel;
	    private JLabel knifePressureLabel;
	    private JCheckBox velocityCheckBox;
	    private JCheckBox pressureCheckBox;
	    private JLabel sendVelocityLabel;
	    private JLabel sendKnifePressureLabel;	    
	    
		public JComponent getComponent()
		{
			return this;
		}		
	
	    @Override
	    public void updateProxy(Object object) 
	    {
			// Set before any widget exists, because attaching listeners and then populating or
			// selecting fires action and change events immediately.
			updating = true;

	        // The widgets are built once per proxy; later calls only re-run
	        // enablePressureControls.
	        if (!constructed)
	        {
	            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	            setAlignmentX(CENTER_ALIGNMENT);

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

	            JPanel panel = new JPanel();

	            panel.setLayout(new SpringLayout());
	            panel.setBorder(getTitledBorder(DMPL.getString("dmpl_tool_settings")));

	            panel.setOpaque(false);
	            
	            toolCombo = new JComboBox<String>();
	            toolCombo.setOpaque(false);
	            toolCombo.addActionListener(this);

	            // Create the knife tool selection item
	            for(int i=0; i < supportedTools.length; i++){
	            	toolCombo.addItem(supportedTools[i].getToolName());
	            }
	            
	            // Fires actionPerformed, which is ignored because updating is true.
	            toolCombo.setSelectedIndex(toolSelected);
	            toolLabel = new JLabel(DMPL.getString("dmpl_setting_tool_name"));
	            
	            panel.add(toolLabel);
	            panel.add(toolCombo);
	                     
	            // Selection box to enable/disable velocity item
	            sendVelocityLabel = new JLabel(DMPL.getString("dmpl_velocity_override"));
	            velocityCheckBox = new JCheckBox();
	            velocityCheckBox.addActionListener(this);
	            velocityCheckBox.setSelected(sendVelocity);
	            panel.add(sendVelocityLabel);
	            panel.add(velocityCheckBox);
	            
	            // Create the knife velocity item
	            velocityCombo = new JComboBox<String>();
	            velocityCombo.setOpaque(false);
	            velocityCombo.addActionListener(this);
	            
	            // If the stored velocity is not in the list, no index is set explicitly and the
	            // combo keeps its first item selected.
	            for (int i=0; i < knifeVelocityValues.length; i++)
	            {
	            	velocityCombo.addItem(knifeVelocityValues[i]);
	            	
	            	if(knifeVelocity == Integer.parseInt(knifeVelocityValues[i]))
	            		velocityCombo.setSelectedIndex(i);
	            }

	            velocityLabel = new JLabel(DMPL.getString("dmpl_setting_velocity_name"));
	            
	            velocityLabel.setEnabled(sendVelocity);
				velocityCombo.setEnabled(sendVelocity);

	            panel.add(velocityLabel);
	            panel.add(velocityCombo);

	            // Selection box to enable/disable pressure item
	            sendKnifePressureLabel = new JLabel(DMPL.getString("dmpl_pressure_override"));
	            pressureCheckBox = new JCheckBox();
	            pressureCheckBox.addActionListener(this);
	            pressureCheckBox.setSelected(sendPressure);
	            panel.add(sendKnifePressureLabel);
	            panel.add(pressureCheckBox);
	            	            
	            // Create the knife pressure item
	            SpinnerNumberModel spinnerModel = new SpinnerNumberModel(120, 0, maxPressure, 1);
	            knifePressureSpinner= new JSpinner(spinnerModel);
	            knifePressureSpinner.setOpaque(false);
	            knifePressureSpinner.addChangeListener(this);
	            
	            knifePressureSpinner.setValue(knifePressure);
	            
	            knifePressureLabel = new JLabel(DMPL.getString("dmpl_setting_knife_pressure_name"));
	            
	            knifePressureLabel.setEnabled(sendPressure);
	            knifePressureSpinner.setEnabled(sendPressure);
	            	            
	            panel.add(knifePressureLabel);
	            panel.add(knifePressureSpinner);
	            
	            // Reads back what the widgets ended up showing. For example, a stored velocity of
	            // 450 matches no entry, so index 0 stays selected and the field becomes 1000.
	            knifePressure =  (int)knifePressureSpinner.getValue();
	            knifeVelocity =  Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);
	            
	            // Five rows of two columns, matching the ten label/control pairs added above in
	            // that order; adding or removing a pair requires changing the row count.
	            LayoutUtil.makeCompactGrid(panel, 5, 2, 5, 5, 3, 3);
	            
	            JPanel toolPanel = new JPanel();
	            toolPanel.setOpaque(false);
	            toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));	            
	            toolPanel.add(Box.createHorizontalGlue());	            
	            toolPanel.add(panel);	            
	            toolPanel.add(Box.createHorizontalGlue());

	            nameField.setText(settingName);

	            add(toolPanel);
		    	
	            constructed = true;
	        }
	        
	    	// Cleared before enablePressureControls, which returns early while updating is set.
	    	updating = false;
	    	  
	        enablePressureControls();
	    }

		@Override
		public void focusGained(FocusEvent e) 
		{
		    if (firstTime)
	        {
		        nameField.selectAll();
		        firstTime = false;
	        }
		}

		@Override
		public void focusLost(FocusEvent e) 
		{
		}

		@Override
		public void actionPerformed(ActionEvent event) 
		{
	    	if(updating)
	    		return;

	        // The source checks are independent ifs; each event matches at most one control.
	        if (event.getSource() == toolCombo) 
	        {
	        	toolSelected = toolCombo.getSelectedIndex();
	        	// Tool choice decides which other controls are shown, so visibility is recomputed
	        	// on every tool change.
	        	enablePressureControls();
	        }

	        if (event.getSource() == velocityCombo) 
	        {
	        	knifeVelocity = Integer.parseInt(knifeVelocityValues[velocityCombo.getSelectedIndex()]);
	        }

	        if(event.getSource() == velocityCheckBox)
	        {
	        	// Disables rather than hides the velocity controls so the stored value stays
	        	// visible.
	        	sendVelocity = velocityCheckBox.isSelected();
	        	velocityLabel.setEnabled(sendVelocity);
				velocityCombo.setEnabled(sendVelocity);
	        }

	        if(event.getSource() == pressureCheckBox)
	        {
	        	sendPressure = pressureCheckBox.isSelected();
	        	knifePressureLabel.setEnabled(sendPressure);
	        	knifePressureSpinner.setEnabled(sendPressure);	        		
	        }

		}

		@Override
		public void stateChanged(ChangeEvent event) 
		{
	    	if(updating)
	    		return;

	        if (event.getSource() == knifePressureSpinner) 
	        {
	        	// JSpinner values come back boxed; the cast assumes the SpinnerNumberModel yields
	        	// an Integer, as it was built with int arguments.
	        	knifePressure = (int)knifePressureSpinner.getValue();
	        }
		}

	    private Border getTitledBorder(String text)
	    {
	        return BorderFactory.createCompoundBorder(new TitledBorder(
	        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), text),
	        BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    }	
	    
	    private void enablePressureControls()
	    {
    		if(updating)
    			return;

	    	int count = toolCombo.getItemCount();
	    	// Tool kind is inferred from the selected index's distance from the end of the list,
	    	// not from the tool itself. With 6 tools, indices 1 and 2 count as knife tools and
	    	// index 5 as the flex tool.
	    	knifeTool = (count - toolSelected == 4 || count - toolSelected == 5);
	    	flexTool = count == toolSelected + 1 ? true : false;
	    	
	    	// Pressure controls appear only for a knife tool; a flex tool hides the velocity and
	    	// pressure controls together.
	    	knifePressureSpinner.setVisible(knifeTool && !flexTool);
	    	knifePressureLabel.setVisible(knifeTool && !flexTool);
	    	velocityCombo.setVisible(!flexTool);
	    	velocityLabel.setVisible(!flexTool);
	    	pressureCheckBox.setVisible(knifeTool && !flexTool);
	    	sendKnifePressureLabel.setVisible(knifeTool && !flexTool);
	    	velocityCheckBox.setVisible(!flexTool);
	    	sendVelocityLabel.setVisible(!flexTool);	    	
	    }
	    
	    /**
	     * Writes settingName on every insert, remove or attribute change, so the name is current
	     * without waiting for focus loss.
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
}
