/*
 * Holds the editable OptiSCOUT options (tool index, vacuum mode, speed and drag offset) in public
 * fields and edits them through a Swing panel. createProxy registers a ConfigurationProxy with
 * proxyManager. Its updateProxy builds the panel on the first call, and on every call copies the
 * name, speed and offset into the widgets. Listeners write edits straight back into the outer
 * fields, and the updating flag keeps updateProxy's own spinner changes from being written back.
 * Labels come from localized resources looked up by the runtime class.
 */
package onyx.cutters.summa.optiscout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * OptiSCOUT cutter setting: selected tool, drag offset, speed and vacuum mode.
 * 
 */
@LanguageResourceKey("cutters/summa")
public class OptiSCOUTCutterSetting extends AbstractCutterSetting
{

	/**
	 * Position of the chosen entry in toolCombo; 0 is the first entry, Pen.
	 */
	public int toolSelected;
	
	public boolean cuttingTool;
	
	/**
	 * Vacuum mode as set by the radio buttons: 0 normal, 1 reverse, 2 off.
	 */
	public int vacSelection;
	
	/**
	 * Speed edited through speedSpinner, which speedMin and speedMax bound.
	 */
	public int speedValue;
	private int speedMin;
	private int speedMax;
	
	/**
	 * The defaults are set after super() and initTransients(), so a new instance starts from them:
	 * name from the default resource, speed 30 in 1..100, offset 0.25 in 0.0..1.5.
	 */
	public OptiSCOUTCutterSetting()
	{
		super();
		initTransients();

		// reinitialize
		settingName = this.getString("default");
		speedMin = 1;
		speedMax = 100;
		speedValue = 30;
		offsetMin = 0.0;
		offsetMax = 1.5;
		offsetValue = 0.25;
	}
	
	/**
	 * Only the speed range and value differ from the no-argument defaults set by this().
	 */
	public OptiSCOUTCutterSetting(int pressure_min, int pressure_max, int pressure_val, int speed_min,
			int speed_max, int speed_val)
	{
		this();
		this.speedMin = speed_min;
		this.speedMax = speed_max;
		this.speedValue = speed_val;
		
	}

	@Override
	public void setName(final String name)
	{
		// If queueActiveMethod accepts the message, the call returns at once and the message
		// repeats setName later. Only a call that is not queued stores the name and refreshes
		// every registered proxy.
		if(activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setName(name);
			}
		})) return;

		this.settingName = name;
		proxyManager.updateProxies();
	}

	private double offsetMin;
	private double offsetMax;
	/**
	 * Drag offset edited through offsetSpinner; offsetMin and offsetMax bound that spinner.
	 */
	public double offsetValue;

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{
		// Each call registers a new proxy, so several panels can show this setting and all refresh
		// through updateProxies.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{

		private static final long serialVersionUID = 5882596445519852831L;

		/**
		 * Guards the one-time build in updateProxy.
		 */
		boolean constructed = false;
		JSpinner speedSpinner, offsetSpinner;
		SpinnerNumberModel speedModel, offsetModel;
		JTextField nameField;

		private boolean firstTime = true;

		
		private JRadioButton vacNormal;
		private JRadioButton vacReverse;
		private JRadioButton vacOff;
		
		private JComboBox<String> toolCombo;
		
		
		/**
		 * True while updateProxy pushes field values into the spinner models, so stateChanged
		 * ignores the change events this causes.
		 */
		private boolean updating;

		@Override
		public JComponent getComponent()
		{
			return this;
		}

		@Override
		public void updateProxy(Object data)
		{
			updating = true;
			if(!constructed)
			{
				this.setLayout(new BorderLayout());
				this.setOpaque(false);

				// Name Settings
				JLabel labelLabel = new JLabel(getString("name"));
				nameField = new JTextField();
				// Each edit goes through LabelListener, which writes settingName directly, without
				// the proxy refresh that setName performs.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(labelLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				
				// Tool selection panel
				JLabel toolLabel = new JLabel("Tool");// TODO - localize
				toolCombo = new JComboBox<String>();
				toolCombo.setEditable(false);
				//TODO These need to match the values in OptiSCOUTCutterDriver
				//Constants should be used instead of typed numbers.
					toolCombo.addItem("Pen");
					// Blade tools
					toolCombo.addItem("Drag Knife");
					toolCombo.addItem("Cut Out Knife");
					toolCombo.addItem("Kiss Cutting Knife");
					toolCombo.addItem("Creasing Wheel");
					toolCombo.addItem("Oscillating knife");
					// V-blade tools
					toolCombo.addItem("V-Cut 45");
					toolCombo.addItem("V-Cut 30");
					toolCombo.addItem("V-cut 22.5");
					toolCombo.addItem("V-Cut 15");
					toolCombo.addItem("V-Cut 0");
					// Router tools
					toolCombo.addItem("Router");
					
					// The listener is added after the initial selection, so restoring toolSelected
					// does not fire actionPerformed. setSelectedIndex throws
					// IllegalArgumentException for a value outside -1..11.
					toolCombo.setSelectedIndex(toolSelected);
					toolCombo.addActionListener(this);
				

				
				// Cutting Tool Settings 

				// Drag Offset Settings
				JLabel dragLabel = new JLabel(getString("offset"));
				// The double arguments give Double values and the int arguments of the speed model
				// give Integer values, which the casts in stateChanged rely on.
				offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1.);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);
				JLabel speedLabel = new JLabel(getString("speed"));
				speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);

				Dimension size = dragLabel.getPreferredSize();
				size.width = Math.max(size.width, dragLabel.getPreferredSize().width);
				dragLabel.setPreferredSize(size);
				dragLabel.setMinimumSize(size);
				dragLabel.setMaximumSize(size);
				dragLabel.setSize(size);

				// Give the speed label the same size as the offset label
				// so that they line up under one another.
				speedLabel.setPreferredSize(size);
				speedLabel.setMinimumSize(size);
				speedLabel.setMaximumSize(size);
				speedLabel.setSize(size);

				// Both spinners take the speed spinner's preferred size, so they match in width.
				size = speedSpinner.getPreferredSize();
				size.width = Math.max(size.width, speedSpinner.getPreferredSize().width);
				offsetSpinner.setPreferredSize(size);
				offsetSpinner.setMinimumSize(size);
				offsetSpinner.setMaximumSize(size);
				offsetSpinner.setSize(size);

				speedSpinner.setPreferredSize(size);
				speedSpinner.setMinimumSize(size);
				speedSpinner.setMaximumSize(size);
				speedSpinner.setSize(size);
				
				JPanel toolPanel = new JPanel();
				toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
				toolPanel.add(toolLabel);
				toolPanel.add(Box.createHorizontalStrut(5));
				toolPanel.add(toolCombo);
				toolPanel.add(Box.createHorizontalGlue());

				
				JPanel offsetPanel = new JPanel();
				offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
				offsetPanel.add(dragLabel);
				offsetPanel.add(Box.createHorizontalStrut(5));
				offsetPanel.add(offsetSpinner);
				offsetPanel.add(Box.createHorizontalGlue());

				JPanel speedPanel = new JPanel();
				speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
				speedPanel.add(speedLabel);
				speedPanel.add(Box.createHorizontalStrut(5));
				speedPanel.add(speedSpinner);
				speedPanel.add(Box.createHorizontalGlue());
				
				//Vacuum Radio button selection
				JPanel panel = new JPanel();
				panel.setBorder(getTitledBorder(getString("vacuum")));
				panel.setLayout(new SpringLayout());
				panel.setOpaque(false);
				
				vacNormal = new JRadioButton(OptiSCOUTCutterSetting.this.getString("vacuum_normal"));
				vacReverse = new JRadioButton(OptiSCOUTCutterSetting.this.getString("vacuum_reverse"));
				vacOff = new JRadioButton(OptiSCOUTCutterSetting.this.getString("vacuum_off"));
				
				panel.add(vacNormal);
				panel.add(vacReverse);
				panel.add(vacOff);
				
				ButtonGroup vacGroup = new ButtonGroup();
				vacGroup.add(vacNormal); vacGroup.add(vacReverse); vacGroup.add(vacOff);
				
				vacNormal.addActionListener(this);
				vacReverse.addActionListener(this);
				vacOff.addActionListener(this);
				
				// Normal is the fallback: any vacSelection other than 1 or 2 leaves it selected.
				vacNormal.setSelected(true);
				// The radio buttons show vacSelection, and their listener, actionPerformed,
				// stores the clicked choice back into vacSelection.
				if(vacSelection == 1) { vacReverse.setSelected(true); }
				else if(vacSelection == 2) { vacOff.setSelected(true); }
					
				
				LayoutUtil.makeCompactGrid(panel, 3, 1, // rows, cols
											5, 5, // initX, initY
											3, 3); // xPad, yPad
				
				JPanel toolSettingPanel = new JPanel();
				toolSettingPanel.setLayout( new BoxLayout(toolSettingPanel, BoxLayout.Y_AXIS) );

				Border insetBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				toolSettingPanel.setBorder( BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(getString("settings")), insetBorder));
				
				toolSettingPanel.add(Box.createVerticalGlue());
				toolSettingPanel.add(toolPanel);
				toolSettingPanel.add(Box.createVerticalGlue());

				// There are 2 panels one is for the label the other for the rest of the settings
				this.add(namePanel, BorderLayout.NORTH);
				this.add(toolSettingPanel, BorderLayout.CENTER);
				constructed = true;
			}
			// Runs on every update; setText fires LabelListener, which writes the same text back
			// into settingName.
			nameField.setText(settingName);
			speedModel.setValue(speedValue);
			offsetModel.setValue(offsetValue);
			updating = false;

		}

		@Override
		public void focusGained(FocusEvent e)
		{
			// firstTime belongs to each proxy, so only the first focus on its name field selects
			// the existing text.
			if(firstTime)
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
		public void actionPerformed(ActionEvent e)
		{
			// Each known source sets its field and returns; events from any other source change
			// nothing.
			if(e.getSource() == toolCombo)
			{
				toolSelected = toolCombo.getSelectedIndex();
				return;
			}
			if(e.getSource() == vacNormal)
			{
				vacSelection = 0;
				return;
			}
			if(e.getSource() == vacReverse)
			{
				vacSelection = 1;
				return;
			}
			if(e.getSource() == vacOff)
			{
				vacSelection = 2;
				return;
			}
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			if(updating)
				return;
			if(e.getSource() == speedSpinner)
			{
				// The casts match the Integer and Double models built in updateProxy.
				speedValue = (Integer) speedModel.getValue();
				return;
			}
			if(e.getSource() == offsetSpinner)
			{
				offsetValue = (Double) offsetModel.getValue();
				return;
			}
			
		}

		private Border getTitledBorder(String title)
		{
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(
					EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * All three callbacks copy the whole field text, so inserts, deletions and attribute
		 * changes all leave settingName equal to the field.
		 */
		private class LabelListener implements DocumentListener
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}
		}
	}

	private String getString(String string)
	{
		// Keys are resolved against getClass(), the runtime class of the setting. The same lookup
		// serves the proxy's labels.
		return ResourceProvider.Factory.getInstance().getString(getClass(), string);
	}
}
