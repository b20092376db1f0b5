/*
 * Holds a Roland job setting made of force, speed, a cut-off-page flag and a name, keeping each
 * numeric value alongside the min, max and step its spinner uses. The inner ConfigurationProxy is
 * a Swing panel that builds its controls on its first updateProxy call and, on every call, copies
 * the setting's current values into them. Edits flow the other way through stateChanged for the
 * spinners and checkbox and through LabelListener for the name, each writing straight into the
 * outer fields. The updating flag keeps the push from the model into the controls from being taken
 * as a user edit.
 */
package onyx.cutters.roland.cjsj;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/roland/cjsj")
public class RolandCJSJCutJobSetting extends AbstractCutJobSetting
{
	private int 		forceMin;
	private int 		forceMax;
	public int 		forceValue;
	private int			forceIncrement;
	
	private int			speedMin;
	private int 		speedMax;
	public int			speedValue;
	private int 		speedIncrement;
	
	public boolean 		cutOffPage;

	public RolandCJSJCutJobSetting()
	{
		initTransients();
		
		// The default name is looked up through ResourceProvider with this class and the key
		// default.
		this.settingName 	= getString("default");
		// Defaults: force 1..400 starting at 120 in steps of 1; speed 1..1000 starting at 500 in
		// steps of 10.
		this.forceMin 	 	= 1;
		this.forceMax 	 	= 400;
		this.forceValue	 	= 120;
		this.forceIncrement	= 1;
		
		this.speedMin 	 	= 1;
		this.speedMax 	 	= 1000;
		this.speedValue  	= 500;
		this.speedIncrement	= 10;
		
		this.cutOffPage		= false;
	}
	
	public RolandCJSJCutJobSetting(int forceMin, int forceMax, int forceIncrement, int forceDefault, 
											   int speedMin, int speedMax, int speedIncrement, int speedDefault,
											   boolean cutOffMarks)
	{
		// this() runs first so the name and transient state are set; the arguments then replace
		// every range and value, and cutOffMarks is stored as cutOffPage.
		this();

		this.forceMin 		= forceMin;
		this.forceMax 		= forceMax;
		this.forceIncrement	= forceIncrement;
		// forceDefault and speedDefault must lie within their min..max, or the SpinnerNumberModel
		// built in updateProxy throws IllegalArgumentException.
		this.forceValue		= forceDefault;
		
		this.speedMin 		= speedMin;
		this.speedMax 		= speedMax;
		this.speedIncrement = speedIncrement;
		this.speedValue		= speedDefault;
		
		this.cutOffPage 	= cutOffMarks;
	}
	
	public void setName(final String name) 
	{ 
		// When queueActiveMethod accepts the message, this call returns at once and the queued
		// message repeats setName later; only when it returns false are the name stored and
		// proxies refreshed.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
				{
					public void performAction()
					{
						setName(name);	
					}
				}))
			return;		
		
		this.settingName = name;
		// Asks proxyManager to refresh its proxies so any open panel shows the new name.
		proxyManager.updateProxies();
	}

	
	/************************************************************************************************************************************************
	 *  ICutJobSetting
	 ************************************************************************************************************************************************/
	public JComponent createProxy(UIProperty forProperty, UIType uiType)
	{
		// Each call registers and returns a new ConfigurationProxy whatever property or type is
		// asked for; its controls are created in updateProxy, not here.
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	private String getString(String key)
	{
		// Looks the key up through ResourceProvider using this object's runtime class.
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);		
	}

	
	/************************************************************************************************************************************************
	 *  RolandCJSJCutJobSetting.ConfigurationProxy
	 ************************************************************************************************************************************************/
	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = -4224298978238435280L;

		/**
		 * Set once the controls exist, so later updateProxy calls only refresh their values.
		 */
		boolean			constructed = false;
		JSpinner 		forceSpinner;
		SpinnerNumberModel forceModel;
		JSpinner 		speedSpinner;
		SpinnerNumberModel speedModel;
		JTextField 		nameField;
		/**
		 * Lets focusGained select the name text on the first focus only.
		 */
		boolean 		firstTime 	= true;
		JCheckBox 		cutOffCheckBox;
		
		/**
		 * True while updateProxy writes into the controls, so stateChanged ignores the change
		 * events that writing raises.
		 */
		private boolean updating;

		public JComponent getComponent()
		{
			return this;
		}
		

		
		public void updateProxy(Object forUpdate)
		{
			// Set before anything is built or refreshed, because setValue and setSelected below
			// fire ChangeEvents that must not be written back.
			updating = true;
			
			if (!constructed)
			{
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				cutOffCheckBox = new JCheckBox();
				cutOffCheckBox.addChangeListener(this);
				
				JLabel cutOffLabel = new JLabel(getString("cut_off_page"));
				
				JLabel nameLabel = new JLabel(getString("name"));
				
				nameField = new JTextField();
				// LabelListener does not check updating, so the setText in the refresh below also
				// passes through it into settingName.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				
				JLabel forceLabel = new JLabel(getString("force"));
				// The model is built from int values and so holds Integers, which the casts in
				// stateChanged rely on.
				forceModel 		  = new SpinnerNumberModel(forceValue, forceMin, forceMax, forceIncrement);
				forceSpinner 	  = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);
				
				JLabel speedLabel = new JLabel(getString("speed"));
				speedModel 		  = new SpinnerNumberModel(speedValue, speedMin, speedMax, speedIncrement);
				speedSpinner 	  = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);
				
				/*********************************************************************************************
				 * Make all the labels the same width
				 *********************************************************************************************/
				Dimension temp = forceLabel.getPreferredSize();
				// Takes the widest preferred width of the three labels while keeping the force
				// label's preferred height.
				temp.width = Math.max(temp.width, speedLabel.getPreferredSize().width);
				temp.width = Math.max(temp.width, cutOffLabel.getPreferredSize().width );
				
				// Fixing preferred, minimum and maximum to one size stops BoxLayout from
				// stretching or shrinking the labels, so the spinners and checkbox start in one
				// column.
				forceLabel.setPreferredSize(temp);
				forceLabel.setMinimumSize(temp);
				forceLabel.setMaximumSize(temp);
				forceLabel.setSize(temp);
				
				speedLabel.setPreferredSize(temp);
				speedLabel.setMinimumSize(temp);
				speedLabel.setMaximumSize(temp);
				speedLabel.setSize(temp);
				
				cutOffLabel.setPreferredSize(temp);
				cutOffLabel.setMinimumSize(temp);
				cutOffLabel.setMaximumSize(temp);
				cutOffLabel.setSize(temp);
				
				
				/*********************************************************************************************
				 * Make the spinners all the same width
				 *********************************************************************************************/
				temp = forceSpinner.getPreferredSize();
				// Both spinners get the wider of their two preferred widths, so they line up as
				// well.
				temp.width   = Math.max(temp.width, speedSpinner.getPreferredSize().width);
				
				forceSpinner.setPreferredSize(temp);
				forceSpinner.setMinimumSize(temp);
				forceSpinner.setMaximumSize(temp);
				forceSpinner.setSize(temp);
				
				speedSpinner.setPreferredSize(temp);
				speedSpinner.setMinimumSize(temp);
				speedSpinner.setMaximumSize(temp);
				speedSpinner.setSize(temp);
				
				/*********************************************************************************************
				 * Create panel to hold the label & spinner (force) & glue
				 *********************************************************************************************/
				JPanel forcePanel = new JPanel();
				forcePanel.setLayout(new BoxLayout(forcePanel, BoxLayout.X_AXIS));
				forcePanel.add(forceLabel);
				forcePanel.add(Box.createHorizontalStrut(5));
				forcePanel.add(forceSpinner);
				// Trailing glue takes the spare width, keeping label and spinner at the left of
				// the row.
				forcePanel.add(Box.createHorizontalGlue());
				
				/*********************************************************************************************
				 * Create panel to hold the label & spinner (speed) & glue
				 *********************************************************************************************/
				JPanel speedPanel = new JPanel();
				speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
				speedPanel.add(speedLabel);
				speedPanel.add(Box.createHorizontalStrut(5));
				speedPanel.add(speedSpinner);
				speedPanel.add(Box.createHorizontalGlue());
				
				/*********************************************************************************************
				 * Create panel to hold the label & the cut off pages checkbox
				 *********************************************************************************************/
				JPanel cutOffPanel = new JPanel();
				cutOffPanel.setLayout(new BoxLayout(cutOffPanel, BoxLayout.X_AXIS));
				cutOffPanel.add(cutOffLabel);
				cutOffPanel.add(Box.createHorizontalStrut(5));
				cutOffPanel.add(cutOffCheckBox);
				cutOffPanel.add(Box.createHorizontalGlue());
				
				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
				Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				settingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), emptyBorder));
				// Glue above and below the rows keeps them centred vertically inside the titled
				// border.
				settingsPanel.add(Box.createVerticalGlue());
				settingsPanel.add(forcePanel);
				settingsPanel.add(Box.createVerticalStrut(5));
				settingsPanel.add(speedPanel);
				settingsPanel.add(Box.createVerticalStrut(5));
				settingsPanel.add(cutOffPanel);
				settingsPanel.add(Box.createVerticalGlue());
				
				this.add(namePanel);
				this.add(Box.createVerticalStrut(10));
				this.add(settingsPanel);
				this.add(Box.createVerticalGlue());
				
				constructed = true;
			}
			

			// Runs on every call, after construction, copying the outer setting's current values
			// into the controls.
			nameField.setText(RolandCJSJCutJobSetting.this.settingName);
			forceModel.setValue(RolandCJSJCutJobSetting.this.forceValue);
			speedModel.setValue(RolandCJSJCutJobSetting.this.speedValue);
			cutOffCheckBox.setSelected(RolandCJSJCutJobSetting.this.cutOffPage);

			// Cleared only after all four controls are refreshed, so user edits are accepted again
			// from here on.
			updating = false;
		}
		
		
		
		public void focusGained(FocusEvent e)
		{
			// select all when gaining focus, the first time
			if (firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}

		}
		
		public void focusLost(FocusEvent e)
		{
		}
		
		public void stateChanged(ChangeEvent e)
		{
			// Ignores events raised by updateProxy's own refresh.
			if(updating)
				return;

			// The event source picks which outer field is written; spinner values are read from
			// their models.
			if(e.getSource() == forceSpinner)
				forceValue = (Integer)forceModel.getValue();
			else if(e.getSource() == speedSpinner)
				speedValue = (Integer)speedModel.getValue();
			else if(e.getSource() == cutOffCheckBox)
				cutOffPage = cutOffCheckBox.isSelected();
		}
		
		/************************************************************************************************************************************************
		 *  All text field inputs sent to the setting name
		 ************************************************************************************************************************************************/
		private class LabelListener implements DocumentListener
		{
			public void insertUpdate(DocumentEvent e)
			{
				// Every edit copies the whole field text straight into settingName, not through
				// setName, so it is neither queued nor followed by a proxy refresh.
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}
		}
	}
}
