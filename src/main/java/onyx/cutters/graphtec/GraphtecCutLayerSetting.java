/*
 * Holds one Graphtec cut layer's name, cutting mode and four bounded values (pen condition, speed,
 * acceleration, force), and builds a Swing editor panel for them. The public setters write into
 * the GraphtecSettingValue holders and then ask the inherited proxy manager to refresh.
 * createProxy registers a CutterSettingProxy, whose updateProxy builds its widgets on the first
 * call and afterwards copies the current fields into them. Edits flow straight back: spinner
 * changes write the holders, name edits write settingName, and radio clicks set
 * useCuttorOrCondition, which also decides which spinners are enabled. The proxy reads and writes
 * the enclosing object's fields, so the setting and every editor share one state.
 */
package onyx.cutters.graphtec;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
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

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class GraphtecCutLayerSetting extends AbstractCutLayerSetting
{
	/**
	 * Each holder keeps a current value (read back as a double) together with the minimum, maximum
	 * and step that the editor's spinner models are built from.
	 */
	private GraphtecSettingValue condition;
	private GraphtecSettingValue speed;
	private GraphtecSettingValue acceleration;
	private GraphtecSettingValue force;
	
	/*
	 * 0 means to use the settings from cutter setting
	 * 1 means to use cutter condition setting
	 * 2 means to use speed, force, accel setting
	 */
	public int useCuttorOrCondition;	
	
	/**
	 * The constructor arguments read as value, lower bound, upper bound and an optional step,
	 * which matches setCondition's 1..8 check: condition starts at 4 in 1..8, and speed at 400 in
	 * 10..1050 stepping by 10. Mode 0 makes the cutter's own settings apply.
	 */
	public GraphtecCutLayerSetting()
	{
		initTransients();
		settingName = "Default";
		condition = new GraphtecSettingValue(4, 1, 8);
		speed = new GraphtecSettingValue(400, 10, 1050, 10);
		acceleration = new GraphtecSettingValue(1, 0.5, 4, 0.5);
		force = new GraphtecSettingValue(15, 1, 48);
		useCuttorOrCondition = 0;
	}
	
	/**
	 * Every setter follows the same pattern: change the field, then have the proxy manager refresh
	 * the proxies registered through createProxy.
	 */
	public void setName(String settingName)
	{
		this.settingName = settingName;
		
		proxyManager.updateProxies();
	}

	/**
	 * Only condition is range-checked here. A value from 1 through 8 is stored, while 0 or 9, for
	 * example, throws IllegalArgumentException before anything changes or any refresh happens.
	 */
	public void setCondition(int condition)
	{
		if(condition > 0 && condition <= 8)
		{
			this.condition.setValue(condition);
			
			proxyManager.updateProxies();
		}
		else
		{
			throw new IllegalArgumentException("Cannot set condition to "+condition+": The Pen Condition must be between 1 and 8.");
		}
	}
	
	/**
	 * The holder stores a double, so the int getters truncate; a stored 4.0 returns 4.
	 */
	public int getCondition()
	{
		return (int)condition.getValue();
	}
	
	public void setSpeed(int speed)
	{
		this.speed.setValue(speed);
		
		proxyManager.updateProxies();
	}
	
	public int getSpeed()
	{
		return (int)speed.getValue();
	}
	
	public void setForce(int force)
	{
		this.force.setValue(force);
		
		proxyManager.updateProxies();
	}
	
	public int getForce()
	{
		return (int)force.getValue();
	}
	
	public void setAcceleration(double acceleration)
	{
		this.acceleration.setValue(acceleration);
		
		proxyManager.updateProxies();
	}
	
	public double getAcceleration()
	{
		return acceleration.getValue();
	}
	
	/**
	 * Each call makes a new, still empty panel whatever the property and role, and hands it to the
	 * proxy manager, which returns the component to show. Its widgets exist only after updateProxy
	 * has run once.
	 */
	@Override
	public JComponent createProxy(UIProperty property, UIType role)
	{
		return proxyManager.addProxy(new CutterSettingProxy());
	}

	
	/**
	 * Editor panel that works directly on the enclosing setting's fields and listens to its own
	 * radios, spinners and focus events.
	 */
	private class CutterSettingProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = 4614861222399398336L;
		
		/**
		 * Set once the widgets are built, so later updateProxy calls only refresh values.
		 */
		boolean constructed = false;
	
		JTextField nameField;
		JSpinner conditionSpinner, speedSpinner, forceSpinner, accelerationSpinner;;
		JLabel conditionLabel, speedLabel, accelerationLabel, forceLabel;
		JRadioButton useCutterValRadio, useConditionRadio, useSettingsRadio;
		
		/**
		 * Limits select-all to the first time the name field gains focus.
		 */
		private boolean firstTime = true;
		
		public CutterSettingProxy() {}
	    
		public JComponent getComponent()
		{
			return this;
		}
		
		/**
		 * The first call builds the widget tree; every call then pushes the current name, values
		 * and mode into the widgets. Setting the spinners fires stateChanged and setting the text
		 * fires LabelListener, and both write the same values straight back into the fields.
		 */
		public void updateProxy(Object obj)
		{
			if (!constructed)
			{
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(CENTER_ALIGNMENT);
				
				JLabel nameLabel = new JLabel(GraphtecCutter.getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				
				this.add(namePanel);
				this.add(Box.createVerticalStrut(10));
				
				JPanel mainPanel = new JPanel();
				mainPanel.setLayout(new SpringLayout());
				
				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new SpringLayout());
				// An empty title gives a plain etched frame with 5-pixel inner padding.
				settingsPanel.setBorder(getTitledBorder(""));
				
				JPanel conditionPanel = new JPanel();
				conditionPanel.setLayout(new SpringLayout());
				conditionPanel.setBorder(getTitledBorder(""));
				
				useCutterValRadio = new JRadioButton(GraphtecCutter.getString("setting_use_cutter_val"));
				useConditionRadio = new JRadioButton(GraphtecCutter.getString("setting_use_condition"));
				useSettingsRadio = new JRadioButton(GraphtecCutter.getString("setting_use_settings"));
				
				ButtonGroup radioGroup = new ButtonGroup();
				radioGroup.add(useCutterValRadio);
				radioGroup.add(useConditionRadio);
				radioGroup.add(useSettingsRadio);
				
				useCutterValRadio.addActionListener(this);
				useConditionRadio.addActionListener(this);
				useSettingsRadio.addActionListener(this);
				
				// Initial selection only; the if-chain further down runs on the same call and has
				// the final say. For example, mode 5 first selects the cutter-values radio here,
				// then the chain selects the settings radio.
				switch(useCuttorOrCondition)
				{
					case 1: radioGroup.setSelected(useConditionRadio.getModel(), true); break;
					case 2: radioGroup.setSelected(useSettingsRadio.getModel(), true); break;
					case 0: 
					default: radioGroup.setSelected(useCutterValRadio.getModel(), true); break;
				}
												
				conditionLabel = new JLabel(GraphtecCutter.getString("condition"));
				speedLabel = new JLabel(GraphtecCutter.getString("speed"));
				accelerationLabel = new JLabel(GraphtecCutter.getString("acceleration"));
				forceLabel = new JLabel(GraphtecCutter.getString("force"));
				
				// Each spinner model is built from its holder's value, bounds and step, so the
				// spinner enforces the holder's range. Its values are Doubles, which stateChanged
				// relies on.
				conditionSpinner = new JSpinner(new SpinnerNumberModel(condition.getValue(), condition.getMinimum(), condition.getMaximum(), condition.getStep()));
				conditionSpinner.addChangeListener(this);
				speedSpinner = new JSpinner(new SpinnerNumberModel(speed.getValue(), speed.getMinimum(), speed.getMaximum(), speed.getStep()));
				speedSpinner.addChangeListener(this);
				forceSpinner = new JSpinner(new SpinnerNumberModel(force.getValue(), force.getMinimum(), force.getMaximum(), force.getStep()));
				forceSpinner.addChangeListener(this);
				accelerationSpinner = new JSpinner(new SpinnerNumberModel(acceleration.getValue(), acceleration.getMinimum(), acceleration.getMaximum(), acceleration.getStep()));
				accelerationSpinner.addChangeListener(this);
				
				conditionPanel.add(conditionLabel);
				conditionPanel.add(conditionSpinner);
				// The grid sizes match the children added: one label/spinner pair here, three
				// pairs in settingsPanel, and five single-column rows in mainPanel (three radios
				// and two panels).
				LayoutUtil.makeCompactGrid(conditionPanel,			1, 2, 5, 5, 3, 3);
				
				settingsPanel.add(speedLabel);
				settingsPanel.add(speedSpinner);
				settingsPanel.add(forceLabel);
				settingsPanel.add(forceSpinner);
				settingsPanel.add(accelerationLabel);
				settingsPanel.add(accelerationSpinner);
				LayoutUtil.makeCompactGrid(settingsPanel,			3, 2, 5, 5, 3, 3);
								
				mainPanel.add(useCutterValRadio);
				
				mainPanel.add(useConditionRadio);
				mainPanel.add(conditionPanel);
				
				mainPanel.add(useSettingsRadio);
				mainPanel.add(settingsPanel);
				
				LayoutUtil.makeCompactGrid(mainPanel, 				5, 1, 5, 5, 3, 3);
				
				mainPanel.setOpaque(false);
				
				// Horizontal glue on both sides keeps mainPanel centred in the box.
				JPanel panel = new JPanel();
				panel.setOpaque(false);
				panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
				panel.add(Box.createHorizontalGlue());
				panel.add(mainPanel);
				panel.add(Box.createHorizontalGlue());
				
				// Pins mainPanel and the name field to the wider of their two preferred widths so
				// the name row lines up with the grid. With preferred widths of 320 and 20, both
				// become 320 wide and keep their own heights.
				int width = Math.max(mainPanel.getPreferredSize().width, nameField.getPreferredSize().width);
				
				Dimension d = mainPanel.getPreferredSize();
				d.width = width;
				mainPanel.setSize(d);
				mainPanel.setMaximumSize(d);
				mainPanel.setMinimumSize(d);
				
				d = nameField.getPreferredSize();
				d.width = width;
				nameField.setSize(d);
				nameField.setMaximumSize(d);
				nameField.setMinimumSize(d);
				
				this.add(panel);
				
				constructed = true;
			}
			
			// setText replaces the document contents, so LabelListener runs and rewrites
			// settingName with the same text.
			nameField.setText(settingName);
			speedSpinner.setValue(speed.getValue());
			conditionSpinner.setValue(condition.getValue());
			forceSpinner.setValue(force.getValue());
			accelerationSpinner.setValue(acceleration.getValue());
			
			// Any mode other than 0 or 1 selects the settings radio.
			if(useCuttorOrCondition == 0)		useCutterValRadio.setSelected(true);
			else if(useCuttorOrCondition == 1) 	useConditionRadio.setSelected(true);
			else 								useSettingsRadio.setSelected(true);
			
			// Only the group matching the mode is editable. Mode 1 enables the condition pair,
			// mode 2 enables the speed, acceleration and force pairs, and mode 0 disables all four
			// pairs.
			conditionSpinner.setEnabled(useCuttorOrCondition == 1);
			speedSpinner.setEnabled(useCuttorOrCondition == 2);
			accelerationSpinner.setEnabled(useCuttorOrCondition == 2);
			forceSpinner.setEnabled(useCuttorOrCondition == 2);
			
			conditionLabel.setEnabled(useCuttorOrCondition == 1);
			speedLabel.setEnabled(useCuttorOrCondition == 2);
			accelerationLabel.setEnabled(useCuttorOrCondition == 2);
			forceLabel.setEnabled(useCuttorOrCondition == 2);
		}
		
		private Border getTitledBorder(String str)
		{
			return BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), str),
					BorderFactory.createEmptyBorder(5,5,5,5));
		}
		
		/**
		 * Selects the whole name on the first focus only, so typing replaces the shown text; later
		 * focus changes leave the selection alone.
		 */
		public void focusGained(FocusEvent e)
		{
			if(firstTime)
			{
				nameField.selectAll();
				
				firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e)
		{
		}
		
		/**
		 * Mirrors every document change into settingName at once, without a proxy refresh.
		 */
		private class LabelListener implements DocumentListener {

			public void insertUpdate(DocumentEvent e)
			{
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
		
		/**
		 * Writes the changed spinner back into its holder. Unlike the public setters, this
		 * triggers no proxy refresh.
		 */
		public void stateChanged(ChangeEvent e)
		{
			if(e.getSource() == speedSpinner)
			{
				speed.setValue(((Double)speedSpinner.getValue()).doubleValue());
			}
			else if(e.getSource() == conditionSpinner)
			{
				condition.setValue(((Double)conditionSpinner.getValue()).doubleValue());
			}
			else if(e.getSource() == accelerationSpinner)
			{
				acceleration.setValue(((Double)accelerationSpinner.getValue()).doubleValue());
			}
			else if(e.getSource() == forceSpinner)
			{
				force.setValue(((Double)forceSpinner.getValue()).doubleValue());
			}
		}
		
		/**
		 * Derives the mode from whichever radio is now selected and repeats updateProxy's enable
		 * rules, so the pairs switch on or off immediately.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() == useCutterValRadio || e.getSource() == useConditionRadio || e.getSource() == useSettingsRadio)
			{
				if(useConditionRadio.isSelected())
				{
					useCuttorOrCondition = 1;
				}
				else if(useSettingsRadio.isSelected())
				{
					useCuttorOrCondition = 2;
				}
				else
				{
					useCuttorOrCondition = 0;
				}
				
				conditionSpinner.setEnabled(useCuttorOrCondition == 1);
				speedSpinner.setEnabled(useCuttorOrCondition == 2);
				accelerationSpinner.setEnabled(useCuttorOrCondition == 2);
				forceSpinner.setEnabled(useCuttorOrCondition == 2);
				
				conditionLabel.setEnabled(useCuttorOrCondition == 1);
				speedLabel.setEnabled(useCuttorOrCondition == 2);
				accelerationLabel.setEnabled(useCuttorOrCondition == 2);
				forceLabel.setEnabled(useCuttorOrCondition == 2);
			}
		}
	}

}
