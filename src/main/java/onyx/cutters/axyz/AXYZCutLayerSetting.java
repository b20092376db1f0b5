package onyx.cutters.axyz;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * Per-layer settings of the AXYZ router: the tool, the spindle speed (rpm), the feed and plunge
 * speeds and the depth adjustment (inches) the driver writes for the layer's paths.
 */
public class AXYZCutLayerSetting extends AbstractCutLayerSetting
{
	public int toolSelected;
	public int spindleSpeedValue;
	public double feedSpeedValue;
	public double plungeSpeedValue;
	public double depthAdjustValue;

	public AXYZCutLayerSetting()
	{
		initTransients();
		settingName = "Default";
		toolSelected = 1;
		spindleSpeedValue = 18000;
		feedSpeedValue = 100.0;
		plungeSpeedValue = 30.0;
		depthAdjustValue = 0.0;
	}

	@Override
	public int getToolSelected()
	{
		return toolSelected;
	}

	public void setName(String settingName)
	{
		this.settingName = settingName;
		proxyManager.updateProxies();
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType role)
	{
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * Editor for the layer setting; user edits go straight into the setting.
	 */
	private class ConfigurationProxy extends JPanel implements ChangeListener, FocusListener, IVisualProxy
	{
		private static final long serialVersionUID = 1L;

		private boolean constructed = false;
		private boolean updating = false;
		private boolean firstTime = true;
		private JTextField nameField;
		private JSpinner toolSpinner, spindleSpinner, feedSpinner, plungeSpinner, depthSpinner;

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object obj)
		{
			updating = true;
			if (!constructed)
			{
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				JPanel namePanel = new JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(new JLabel(AXYZCutter.getString("name")));
				namePanel.add(Box.createHorizontalStrut(5));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				namePanel.add(nameField);
				add(namePanel);
				add(Box.createVerticalStrut(10));

				JPanel settingsPanel = new JPanel(new SpringLayout());
				settingsPanel.setOpaque(false);
				toolSpinner = addRow(settingsPanel, "tool_name", new SpinnerNumberModel(toolSelected, 1, 99, 1));
				spindleSpinner = addRow(settingsPanel, "spindle_speed_name", new SpinnerNumberModel(spindleSpeedValue, 0, 60000, 500));
				feedSpinner = addRow(settingsPanel, "feed_speed_name", new SpinnerNumberModel(feedSpeedValue, 0.0, 2000.0, 1.0));
				plungeSpinner = addRow(settingsPanel, "plunge_speed_name", new SpinnerNumberModel(plungeSpeedValue, 0.0, 2000.0, 1.0));
				depthSpinner = addRow(settingsPanel, "depth_adjust_name", new SpinnerNumberModel(depthAdjustValue, -1.0, 1.0, 0.001));
				LayoutUtil.makeCompactGrid(settingsPanel, 5, 2, 5, 5, 3, 3);
				add(settingsPanel);
				constructed = true;
			}
			nameField.setText(settingName);
			toolSpinner.setValue(toolSelected);
			spindleSpinner.setValue(spindleSpeedValue);
			feedSpinner.setValue(feedSpeedValue);
			plungeSpinner.setValue(plungeSpeedValue);
			depthSpinner.setValue(depthAdjustValue);
			updating = false;
		}

		private JSpinner addRow(JPanel panel, String labelKey, SpinnerNumberModel model)
		{
			JSpinner spinner = new JSpinner(model);
			spinner.addChangeListener(this);
			panel.add(new JLabel(AXYZCutter.getString(labelKey)));
			panel.add(spinner);
			return spinner;
		}

		public void stateChanged(ChangeEvent e)
		{
			if (updating)
				return;
			toolSelected = ((Number) toolSpinner.getValue()).intValue();
			spindleSpeedValue = ((Number) spindleSpinner.getValue()).intValue();
			feedSpeedValue = ((Number) feedSpinner.getValue()).doubleValue();
			plungeSpeedValue = ((Number) plungeSpinner.getValue()).doubleValue();
			depthAdjustValue = ((Number) depthSpinner.getValue()).doubleValue();
		}

		public void focusGained(FocusEvent event)
		{
			// The whole name is selected the first time, so the default can be typed over.
			if (event.getSource() == nameField && firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent event)
		{
		}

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
