/*
 * Holds per-job cutting options and supplies a Swing panel to edit them: the setting name, a
 * speed/standard/quality mode, trim-label and rotate-180 flags and a default cut method.
 * createProxy registers a ConfigurationProxy with the proxy manager. Its updateProxy builds the
 * widgets on the first call, then on each call copies the name and both radio-button choices from
 * the fields. User edits flow the other way: radio and checkbox clicks go through actionPerformed,
 * and LabelListener copies every edit of the name field.
 */
package onyx.cutters.icut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class ZCCCutJobSetting extends AbstractCutJobSetting
{
	// mode: 0 = speed, 1 = standard, 2 = quality
	public int mode;
	public boolean UseCutterDefault;
	public boolean trimLabel;
	// defaultCutMethod: 0 = none, 1 = thrucut, 2 = kisscut
	public int defaultCutMethod;
	public boolean rotate180;

	/**
	 * Defaults give mode 1 and cut method 1, so a new panel opens on the standard and thrucut
	 * buttons with both checkboxes clear.
	 */
	public ZCCCutJobSetting()
	{
		this.initTransients();
		settingName = "Default";
		this.mode = 1;
		this.UseCutterDefault = false;
		this.trimLabel = false;
		this.defaultCutMethod = 1;

		this.rotate180 = false;
	}

	public void setName(String settingName)
	{
		this.settingName = settingName;
		// The update rewrites the name field, which fires the field's document listener and copies
		// the same text back into settingName.
		this.proxyManager.updateProxies();
	}

	public JComponent createProxy(UIProperty property, UIType uitype)
	{
		return this.proxyManager.addProxy(new ZCCCutJobSetting.ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		private ConfigurationProxy()
		{
			super();
		}

		private static final long serialVersionUID = 2850836180805174637L;
		private boolean constructed = false;
		private boolean updating = false;

		private JTextField nameField;
		private boolean firstTime = true;

		private JRadioButton modeSpeed;
		private JRadioButton modeStandard;
		private JRadioButton modeQuality;

		private JLabel trimLabelLabel;
		private JCheckBox trimLabelCheck;

		private JLabel defaultThruCutLabel;
		private JRadioButton defaultMethodNone;
		private JRadioButton defaultMethodThrucut;
		private JRadioButton defaultMethodKisscut;

		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

		@Override
		public void focusGained(FocusEvent e)
		{
			// Only the first focus gain on the name field selects all its text, so typing then
			// replaces the whole name, for example the initial Default; later focus gains leave
			// the selection alone.
			if ((e.getSource() == this.nameField) && this.firstTime)
			{
				this.nameField.selectAll();
				this.firstTime = false;
			}
		}

		@Override
		public void focusLost(FocusEvent e)
		{

		}

		@Override
		public JComponent getComponent()
		{
			return this;
		}

		@Override
		public void updateProxy(Object source)
		{
			// Set while the panel is built and resynced; stateChanged returns early while it is
			// true. The setSelected calls below raise item and change events but no action events,
			// so they do not reach actionPerformed.
			this.updating = true;

			if (!this.constructed)
			{
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setOpaque(false);

				this.nameField = new JTextField();
				// The listener copies every edit of the field into settingName, so the name
				// changes as the user types, with no confirm step.
				this.nameField.getDocument().addDocumentListener(new ConfigurationProxy.LabelListener());
				this.nameField.addFocusListener(this);
				JLabel nameLabel = new JLabel(ZCCCutter.getString("name"));
				JPanel namePanel = new JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout(new BorderLayout());
				namePanel.add(nameLabel, BorderLayout.WEST);
				namePanel.add(this.nameField, BorderLayout.CENTER);
				// The name row sits above the settings panel, outside its titled border.
				this.add(namePanel);

				JPanel settingsPanel = new JPanel();
				settingsPanel.setBorder(this.getTitledBorder(ZCCCutter.getString("settings")));
				settingsPanel.setLayout(new SpringLayout());
				settingsPanel.setOpaque(false);

				JPanel configPanel = null;

				configPanel = new JPanel();
				configPanel.setBorder(this.getTitledBorder(ZCCCutter.getString("mode")));
				configPanel.setLayout(new SpringLayout());
				configPanel.setOpaque(false);

				JPanel etchedPanel = new JPanel();
				etchedPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				etchedPanel.setLayout(new SpringLayout());
				etchedPanel.setOpaque(false);

				JPanel scalePanel = new JPanel();
				scalePanel.setBorder(this.getTitledBorder(ZCCCutter.getString("scale")));
				scalePanel.setLayout(new SpringLayout());
				scalePanel.setOpaque(false);

				//create mode
				this.modeSpeed = new JRadioButton(ZCCCutter.getString("setting_speed"));
				this.modeStandard = new JRadioButton(ZCCCutter.getString("setting_standard"));
				this.modeQuality = new JRadioButton(ZCCCutter.getString("setting_quality"));

				configPanel.add(this.modeSpeed);
				configPanel.add(this.modeStandard);
				configPanel.add(this.modeQuality);

				// Grouping makes setSelected on one button clear the other two, so after the chain
				// below exactly one mode button is selected.
				ButtonGroup modes = new ButtonGroup();
				modes.add(this.modeSpeed);
				modes.add(this.modeStandard);
				modes.add(this.modeQuality);

				this.modeSpeed.addActionListener(this);
				this.modeStandard.addActionListener(this);
				this.modeQuality.addActionListener(this);

				this.modeStandard.setSelected(true);

				if (ZCCCutJobSetting.this.mode == 0)
					this.modeSpeed.setSelected(true);
				else if (ZCCCutJobSetting.this.mode == 2)
					this.modeQuality.setSelected(true);
				else
					this.modeStandard.setSelected(true);

				//make grid
				LayoutUtil.makeCompactGrid(configPanel, 3, 1, 5, 5, 3, 3);

				//create trimLabel
				this.trimLabelLabel = new JLabel(ZCCCutter.getString("trim_label"));
				this.trimLabelCheck = new JCheckBox();
				this.trimLabelCheck.setSelected(ZCCCutJobSetting.this.trimLabel);
				this.trimLabelCheck.addActionListener(this);

				JPanel trimLabelPanel = new JPanel();
				trimLabelPanel.setLayout(new SpringLayout());
				trimLabelPanel.setOpaque(false);
				trimLabelPanel.add(this.trimLabelCheck);
				trimLabelPanel.add(this.trimLabelLabel);

				//make grid
				LayoutUtil.makeCompactGrid(trimLabelPanel, 1, 2, 5, 5, 3, 3);

				//create rotate180
				this.rotate180Label = new JLabel(ZCCCutter.getString("rotate_180"));
				this.rotate180Check = new JCheckBox();
				this.rotate180Check.addActionListener(this);

				JPanel rotate180Panel = new JPanel();
				rotate180Panel.setLayout(new SpringLayout());
				rotate180Panel.setOpaque(false);
				rotate180Panel.add(this.rotate180Check);
				rotate180Panel.add(this.rotate180Label);

				this.rotate180Check.setSelected(ZCCCutJobSetting.this.rotate180);

				//make grid
				LayoutUtil.makeCompactGrid(rotate180Panel, 1, 2, 5, 5, 3, 3);

				//create default cut method
				JPanel defaultMethodPanel = new JPanel();
				defaultMethodPanel.setBorder(this.getTitledBorder(ZCCCutter.getString("default_method")));
				defaultMethodPanel.setLayout(new SpringLayout());
				defaultMethodPanel.setOpaque(false);
				this.defaultMethodNone = new JRadioButton(ZCCCutter.getString("none"));
				this.defaultMethodThrucut = new JRadioButton(ZCCCutter.getString("thrucut"));
				this.defaultMethodKisscut = new JRadioButton(ZCCCutter.getString("kisscut"));

				defaultMethodPanel.add(this.defaultMethodNone);
				defaultMethodPanel.add(this.defaultMethodThrucut);
				defaultMethodPanel.add(this.defaultMethodKisscut);

				// A separate group keeps the cut-method buttons independent of the mode buttons.
				ButtonGroup defaultMethods = new ButtonGroup();
				defaultMethods.add(this.defaultMethodNone);
				defaultMethods.add(this.defaultMethodThrucut);
				defaultMethods.add(this.defaultMethodKisscut);

				this.defaultMethodNone.addActionListener(this);
				this.defaultMethodThrucut.addActionListener(this);
				this.defaultMethodKisscut.addActionListener(this);

				this.defaultMethodThrucut.setSelected(true);

				if (ZCCCutJobSetting.this.defaultCutMethod == 0)
				{
					this.defaultMethodNone.setSelected(true);
				}
				else if (ZCCCutJobSetting.this.defaultCutMethod == 2)
				{
					this.defaultMethodKisscut.setSelected(true);
				}
				else
				{
					this.defaultMethodThrucut.setSelected(true);
				}

				//make grid
				LayoutUtil.makeCompactGrid(defaultMethodPanel, 3, 1, 5, 5, 3, 3);

				settingsPanel.add(rotate180Panel);
				settingsPanel.add(trimLabelPanel);
				settingsPanel.add(configPanel);
				settingsPanel.add(defaultMethodPanel);
				settingsPanel.add(Box.createVerticalStrut(10));

				//make grid
				LayoutUtil.makeCompactGrid(settingsPanel, 5, 1, 5, 5, 3, 3);

				this.add(Box.createVerticalStrut(5));
				this.add(settingsPanel);
				this.add(Box.createVerticalStrut(5));

				this.constructed = true;
			}

			//update stuff
			this.nameField.setText(ZCCCutJobSetting.this.settingName);

			// The radio buttons are set from the fields on every refresh. An out-of-range
			// mode or cut method shows as standard or through-cut. For
			// example, mode 7 shows as standard.
			if (ZCCCutJobSetting.this.mode == 0)
				this.modeSpeed.setSelected(true);
			else if (ZCCCutJobSetting.this.mode == 2)
				this.modeQuality.setSelected(true);
			else
				this.modeStandard.setSelected(true);

			if (ZCCCutJobSetting.this.defaultCutMethod == 0)
				this.defaultMethodNone.setSelected(true);
			else if (ZCCCutJobSetting.this.defaultCutMethod == 2)
				this.defaultMethodKisscut.setSelected(true);
			else
				this.defaultMethodThrucut.setSelected(true);

			this.updating = false;
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			if (this.updating)
			{
				return;
			}
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Any action event, checkbox clicks included, rereads both radio groups. With neither
			// speed nor quality selected, the mode falls to 1. For example, clicking Quality
			// stores 2, and ticking trim label afterwards stores 2 again along with trimLabel.
			if (this.modeSpeed.isSelected())
				ZCCCutJobSetting.this.mode = 0;
			else if (this.modeQuality.isSelected())
				ZCCCutJobSetting.this.mode = 2;
			else
				ZCCCutJobSetting.this.mode = 1;

			// Checkbox values are copied only when that checkbox is the event source, so a radio
			// click leaves trimLabel and rotate180 as they were.
			if ((e.getSource() == this.trimLabelCheck) && (this.trimLabelCheck != null))
			{
				ZCCCutJobSetting.this.trimLabel = this.trimLabelCheck.isSelected();
			}

			// With thrucut selected neither test matches, so the else stores 1.
			if (this.defaultMethodNone.isSelected())
				ZCCCutJobSetting.this.defaultCutMethod = 0;
			else if (this.defaultMethodKisscut.isSelected())
				ZCCCutJobSetting.this.defaultCutMethod = 2;
			else
				ZCCCutJobSetting.this.defaultCutMethod = 1;

			if ((e.getSource() == this.rotate180Check) && (this.rotate180Check != null))
			{
				ZCCCutJobSetting.this.rotate180 = this.rotate180Check.isSelected();
			}
		}

		/**
		 * Lowered etched titled outline on the outside, with a 5-pixel empty margin on each side
		 * inside it so the content does not touch the line.
		 */
		private Border getTitledBorder(String title)
		{
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * Each callback copies the whole current text rather than the change, so settingName
		 * matches the field after each insert, removal or attribute change; clearing the field
		 * stores an empty name.
		 */
		private class LabelListener implements DocumentListener
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				ZCCCutJobSetting.this.settingName = ConfigurationProxy.this.nameField.getText();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				ZCCCutJobSetting.this.settingName = ConfigurationProxy.this.nameField.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				ZCCCutJobSetting.this.settingName = ConfigurationProxy.this.nameField.getText();
			}
		}
	}
}
