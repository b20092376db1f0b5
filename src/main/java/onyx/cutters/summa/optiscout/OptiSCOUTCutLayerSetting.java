/*
 * Holds one layer's cut parameters (speed, offset, vacuum mode, tool index) in public fields and
 * edits them through a Swing panel that an inner proxy class builds lazily. The constructor sets
 * the default ranges, values and a localized name; createProxy registers a new panel with the
 * proxy manager, and updateProxy builds it on its first call and then copies the fields into the
 * widgets. Widget listeners write user edits straight back into the outer fields, while an
 * updating flag stops spinner events caused by that copy from echoing back. setName goes through
 * the active delegate's queue and then refreshes every registered panel.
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

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class OptiSCOUTCutLayerSetting extends AbstractCutLayerSetting
{
	/**
	 * Speed bounds become the min and max of the speed spinner's model; speedValue must lie inside
	 * them or building that model throws.
	 */
	private int speedMin;
	private int speedMax;
	public int speedValue;
	
	/**
	 * Offset bounds and value feed a double-typed spinner model, so the spinner reports Double
	 * values.
	 */
	private double offsetMin;
	private double offsetMax;
	public double offsetValue;
	
	// vacuum settings
	public int vacSelection;
	
	// tool settings
	public int toolSelected;
	public boolean cuttingTool;
	
	/**
	 * vacSelection and toolSelected keep their zero defaults, so a new setting shows the first
	 * vacuum button and the first tool in the list.
	 */
	public OptiSCOUTCutLayerSetting()
	{	
		initTransients();
		
		settingName = getString("default");
		
		speedMin = 1;
		speedMax = 100;
		speedValue = 30;
		
		offsetMin = 0;
		offsetMax = 1.5;
		offsetValue = 0.25;
	}
	
	/**
	 * Starts from the no-argument defaults, then replaces only the speed bounds and speed value;
	 * every other field keeps its default.
	 */
	public OptiSCOUTCutLayerSetting(int speed, int offset, int vacuum, 
			int speedMin, int speedMax, int speedValue)
	{
		this();
		
		this.speedMin = speedMin;
		this.speedMax = speedMax;
		
		this.speedValue = speedValue;
	}
	
	@Override
	public void setName(final String name)
	{
		// If queueActiveMethod accepts the message, this call returns at once and the queued
		// message calls setName again later; only a call for which it returns false stores the
		// name and refreshes.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setName(name);
			}
		}))
		{
			return;
		}
		
		settingName = name;
		
		// Each registered panel's updateProxy runs, copying the new name into its text field.
		proxyManager.updateProxies();
	}
	
	@Override
	public JComponent createProxy(UIProperty context, UIType type)
	{
		// Every call makes a separate panel, so several views of one setting can exist, and all
		// are refreshed by updateProxies.
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	private String getString(String id)
	{
		// Looks up the text by this object's class and the given id through the shared resource
		// provider.
		return ResourceProvider.Factory.getInstance().getString(getClass(), id);
	}
	
	/**
	 * One editing panel, which also serves as listener for its own widgets; it reads and writes
	 * the enclosing setting's fields directly.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = 7199329276444797283L;

		/**
		 * Guards the one-time widget construction in updateProxy.
		 */
		boolean constructed = false;
		
		JSpinner offsetSpinner;
		SpinnerNumberModel offsetModel;
		
		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;
		
		JTextField nameField;
		
		/**
		 * Makes only the first focus on the name field select its text.
		 */
		private boolean firstTime = true;
		
		/**
		 * True while updateProxy pushes field values into the widgets, so stateChanged ignores the
		 * change events that causes.
		 */
		private boolean updating;
		private JRadioButton vacNormal;
		private JRadioButton vacReverse;
		private JRadioButton vacOff;
		
		private JComboBox<String> toolCombo;
	
		public JComponent getComponent()
		{
			return this;
		}
		
		public void updateProxy(Object context)
		{	
			// Set before any widget is touched, so the setValue calls below cannot write back into
			// speedValue or offsetValue.
			updating = true;
			
			if (!constructed)
			{
				setLayout(new BorderLayout());
				
				setOpaque(false);
			
				JLabel nameLabel = new JLabel(getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
			
				JPanel namePane = new JPanel();
				namePane.setLayout(new BoxLayout(namePane, BoxLayout.X_AXIS));
				namePane.add(nameLabel);
				namePane.add(Box.createHorizontalStrut(5));
				namePane.add(nameField);
							
				
				JLabel toolLabel = new JLabel("Tool");
				toolCombo = new JComboBox<String>();
				toolCombo.setEditable(false);
				toolCombo.addItem("Pen");
				toolCombo.addItem("Drag Knife");
				toolCombo.addItem("Cut Out Knife");
				toolCombo.addItem("Cut Out Knife Multipass");
				toolCombo.addItem("Kiss Cutting Knife");
				toolCombo.addItem("Creasing Wheel");
				toolCombo.addItem("Oscillating knife");
				toolCombo.addItem("POT");
				toolCombo.addItem("Rotary knife");
				toolCombo.addItem("V-Cut 45");
				toolCombo.addItem("V-Cut 30");
				toolCombo.addItem("V-cut 22.5");
				toolCombo.addItem("V-Cut 15");
				toolCombo.addItem("V-Cut 0");
				toolCombo.addItem("Milling");
				toolCombo.addItem("Milling Multipass");
				// Done before the action listener is attached, so restoring the stored index does
				// not trigger actionPerformed; an index outside 0 to 15 makes JComboBox throw.
				toolCombo.setSelectedIndex(toolSelected);
				toolCombo.addActionListener(this);
				
				JLabel offsetLabel = new JLabel(getString("offset"));
				// SpinnerNumberModel throws if offsetValue falls outside offsetMin to offsetMax,
				// e.g. 0.25 within 0 to 1.5 passes.
				offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1D);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);

				JLabel speedLabel = new JLabel(getString("speed"));
				// Built from ints, so getValue returns Integer, which stateChanged relies on when
				// it casts.
				speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);
				
				// Give the offset and speed labels the same size
				Dimension prefS = offsetLabel.getPreferredSize();
				prefS.width = Math.max(prefS.width, offsetLabel.getPreferredSize().width);
				offsetLabel.setPreferredSize(prefS);
				offsetLabel.setMinimumSize(prefS);
				offsetLabel.setMaximumSize(prefS);
				offsetLabel.setSize(prefS);
				
				speedLabel.setPreferredSize(prefS);
				speedLabel.setMinimumSize(prefS);
				speedLabel.setMaximumSize(prefS);
				speedLabel.setSize(prefS);
				
				// Give the offset and speed spinners the same size
				Dimension prefS2 = speedSpinner.getPreferredSize();
				prefS2.width = Math.max(prefS2.width, speedSpinner.getPreferredSize().width);
				offsetSpinner.setPreferredSize(prefS2);
				offsetSpinner.setMinimumSize(prefS2);
				offsetSpinner.setMaximumSize(prefS2);
				offsetSpinner.setSize(prefS2);
				
				speedSpinner.setPreferredSize(prefS2);
				speedSpinner.setMinimumSize(prefS2);
				speedSpinner.setMaximumSize(prefS2);
				speedSpinner.setSize(prefS2);
				
				JPanel toolPane = new JPanel();
				toolPane.setLayout(new BoxLayout(toolPane, BoxLayout.X_AXIS));
				toolPane.add(toolLabel);
				toolPane.add(Box.createHorizontalStrut(5));
				toolPane.add(toolCombo);
				toolPane.add(Box.createHorizontalGlue());
				
				JPanel offsetPane = new JPanel();
				offsetPane.setLayout(new BoxLayout(offsetPane, BoxLayout.X_AXIS));
				offsetPane.add(offsetLabel);
				offsetPane.add(Box.createHorizontalStrut(5));
				offsetPane.add(offsetSpinner);
				offsetPane.add(Box.createHorizontalGlue());
				
				JPanel speedPane = new JPanel();
				speedPane.setLayout(new BoxLayout(speedPane, BoxLayout.X_AXIS));
				speedPane.add(speedLabel);
				speedPane.add(Box.createHorizontalStrut(5));
				speedPane.add(speedSpinner);
				speedPane.add(Box.createHorizontalGlue());
				
				// Vacuum options
				JPanel vacuumPanel = new JPanel();
				vacuumPanel.setBorder(getTitledBorder(getString("vacuum")));
				vacuumPanel.setLayout(new SpringLayout());
				vacuumPanel.setOpaque(false);
				vacNormal = new JRadioButton(getString("vacuum_normal"));
				vacReverse = new JRadioButton(getString("vacuum_reverse"));
				vacOff = new JRadioButton(getString("vacuum_off"));
				
				vacuumPanel.add(vacNormal);
				vacuumPanel.add(vacReverse);
				vacuumPanel.add(vacOff);
				
				ButtonGroup group = new ButtonGroup();
				group.add(vacNormal);
				group.add(vacReverse);
				group.add(vacOff);
				
				vacNormal.addActionListener(this);
				vacReverse.addActionListener(this);
				vacOff.addActionListener(this);
				
				// Normal is selected first as the fallback; any vacSelection other than 1 or 2
				// leaves it chosen, and the button group clears the others when 1 or 2 selects a
				// different button. setSelected fires no ActionEvent, so this does not reach
				// actionPerformed.
				vacNormal.setSelected(true);
				if (vacSelection == 1)
					vacReverse.setSelected(true);
				else if (vacSelection == 2)
					vacOff.setSelected(true);
				
				LayoutUtil.makeCompactGrid(vacuumPanel, 3, 1, 5, 5, 3, 3);

				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
				
				Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				settingsPanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(getString("settings")), emptyBorder));
				
				// Glue above and below keeps the tool row vertically centered in the settings box.
				settingsPanel.add(Box.createVerticalGlue());
				settingsPanel.add(toolPane);
				settingsPanel.add(Box.createVerticalGlue());
				
				add(namePane, BorderLayout.NORTH);
				add(settingsPanel, BorderLayout.CENTER);
				
				constructed = true;
			}
			
			// Runs on every update, not just the first; setText fires document events, so
			// LabelListener briefly sets settingName to the emptied text and then back to the same
			// name.
			nameField.setText(settingName);
			// These setValue calls fire change events that stateChanged drops because updating is
			// still true.
			speedModel.setValue(speedValue);
			offsetModel.setValue(offsetValue);
			
			updating = false;
		}

		public void focusGained(FocusEvent e) 
		{
			if (firstTime)
			{
				nameField.selectAll();
				
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) 
		{
		}
		
		/**
		 * Vacuum buttons map to 0 normal, 1 reverse, 2 off; the combo stores its selected index.
		 * No updating check is needed since programmatic selection here fires no action event.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == vacNormal)
				vacSelection = 0;
			else if (e.getSource() == vacReverse)
				vacSelection = 1;
			else if (e.getSource() == vacOff)
				vacSelection = 2;
			
			if (e.getSource() == toolCombo)
			{
				toolSelected = toolCombo.getSelectedIndex();
				
				return;
			}
		}
		
		public void stateChanged(ChangeEvent e)
		{
			if (updating)
			{
				// don't want to react with the stateChanged on programmatic update
				return;
			}
			
			if (e.getSource() == speedSpinner)
			{
				speedValue = ((Integer)speedModel.getValue()).intValue();
				
				return;
			}
			
			if (e.getSource() == offsetSpinner)
			{
				// The cast holds because the model was built from double arguments.
				offsetValue = ((Double)offsetModel.getValue()).doubleValue();
				
				return;
			}
		}
		
		/**
		 * Lowered etched line with a title, plus 5 pixels of padding on every side inside it.
		 */
		private Border getTitledBorder(String text)
		{
			return BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), text),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		/**
		 * Every insert, remove or attribute change copies the whole field text into settingName
		 * directly, bypassing setName, so other panels are not refreshed.
		 */
		private class LabelListener implements DocumentListener
		{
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
	}
}
