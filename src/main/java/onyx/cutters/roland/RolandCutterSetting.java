/*
 * Holds the user-editable X and Y offset settings for a Roland cutter, along with a localized
 * setting name, and exposes them through Swing panels. createProxy registers a ConfigurationProxy
 * with the proxy manager. The proxy builds its spinners on the first updateProxy call, then copies
 * the current offsets into them on every call. Spinner edits are written straight back into the
 * public xOffsetValue and yOffsetValue fields. setName changes the name through the active-object
 * queue when that queue accepts the call, and refreshes every registered proxy once the name is
 * set.
 */
package onyx.cutters.roland;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/roland")
public class RolandCutterSetting extends AbstractCutterSetting
{
	/**
	 * initTransients runs before anything else, and getString is called only after it. Both
	 * offsets start at 0 and may range from -10000 to 10000, and those bounds become the spinner
	 * limits.
	 */
	public RolandCutterSetting()
	{
		initTransients();
		settingName = getString("default");
		xOffsetMin = -10000;
		xOffsetMax = 10000;
		xOffsetValue = 0;
		yOffsetMin = -10000;
		yOffsetMax = 10000;
		yOffsetValue = 0;
	}

	/**
	 * If queueActiveMethod accepts the message, this call returns at once and setName runs again
	 * later through performAction. Otherwise the name is assigned here and all proxies are
	 * refreshed.
	 */
	public void setName(final String name)
	{
		if(activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setName(name);
			}
		}))
			return;
		else
		{
			settingName = name;
			proxyManager.updateProxies();
		}
	}

	/**
	 * The property and type are ignored. Each call builds a new ConfigurationProxy and returns
	 * whatever addProxy gives back for it.
	 */
	@Override
	public JComponent createProxy(UIProperty p_property, UIType p_type)
	{
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}


	/**
	 * Edits the two offsets with spinners. The widgets are created lazily and kept in these fields
	 * so that later updates only push values into the existing models.
	 */
	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = -6347698744126244108L;
		boolean constructed = false;
		JSpinner xOffsetSpinner, yOffsetSpinner;
		SpinnerNumberModel xOffsetModel, yOffsetModel;

		/**
		 * Set while updateProxy pushes values into the models, so that stateChanged ignores the
		 * change events those setValue calls fire.
		 */
		private boolean updating;

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object p_data)
		{
			updating = true;

			// The layout is built once per proxy. Without the constructed flag, each refresh would
			// add another settings panel.
			if(!constructed)
			{
				setLayout(new BorderLayout());
				setOpaque(false);
				JLabel xLabel = new JLabel("X Offset");
				// The model starts at the current value and keeps spinner input inside the min/max
				// range with a step of 1. For example, with the defaults, typing 20000 is rejected
				// by the model.
				xOffsetModel = new SpinnerNumberModel(xOffsetValue, xOffsetMin, xOffsetMax, 1);
				xOffsetSpinner = new JSpinner(xOffsetModel);
				xOffsetSpinner.addChangeListener(this);
				JLabel yLabel = new JLabel("Y Offset");
				yOffsetModel = new SpinnerNumberModel(yOffsetValue, yOffsetMin, yOffsetMax, 1);
				yOffsetSpinner = new JSpinner(yOffsetModel);
				yOffsetSpinner.addChangeListener(this);

				Dimension maxDim = xLabel.getPreferredSize();
				maxDim.width = Math.max(maxDim.width, xLabel.getPreferredSize().width);
				xLabel.setPreferredSize(maxDim);
				xLabel.setMinimumSize(maxDim);
				xLabel.setMaximumSize(maxDim);
				xLabel.setSize(maxDim);
				yLabel.setPreferredSize(maxDim);
				yLabel.setMinimumSize(maxDim);
				yLabel.setMaximumSize(maxDim);
				yLabel.setSize(maxDim);

				JPanel xRow = new JPanel();
				xRow.setLayout(new BoxLayout(xRow, BoxLayout.X_AXIS));

				xRow.add(xLabel);
				xRow.add(Box.createHorizontalStrut(5));
				xRow.add(xOffsetSpinner);
				xRow.add(Box.createHorizontalGlue());

				JPanel yRow = new JPanel();
				yRow.setLayout(new BoxLayout(yRow, BoxLayout.X_AXIS));

				yRow.add(yLabel);
				yRow.add(Box.createHorizontalStrut(5));
				yRow.add(yOffsetSpinner);
				yRow.add(Box.createHorizontalGlue());

				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
				Border paddingBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				settingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
						.createTitledBorder(getString("settings")), paddingBorder));

				settingsPanel.add(Box.createVerticalGlue());
				settingsPanel.add(xRow);
				settingsPanel.add(Box.createVerticalGlue());
				settingsPanel.add(yRow);
				settingsPanel.add(Box.createVerticalStrut(5));

				add(settingsPanel, BorderLayout.CENTER);

				constructed = true;
			}

			// This runs on every refresh, including the first, so a proxy that already exists
			// picks up offsets changed elsewhere.
			xOffsetModel.setValue(xOffsetValue);
			yOffsetModel.setValue(yOffsetValue);

			updating = false;
		}

		public void focusGained(FocusEvent p_fEvent)
		{
			// nothing
		}

		public void focusLost(FocusEvent p_fEvent)
		{
			// nothing

		}

		/**
		 * The Integer casts hold because both models were built from int values.
		 */
		public void stateChanged(ChangeEvent p_cEvent)
		{
			if(updating)
				return;

			if(p_cEvent.getSource() == xOffsetSpinner)
				xOffsetValue = (Integer) xOffsetModel.getValue();
			else if(p_cEvent.getSource() == yOffsetSpinner)
				yOffsetValue = (Integer) yOffsetModel.getValue();
		}

	}

	private int xOffsetMin;

	private int xOffsetMax;

	/**
	 * Public, so the current X offset can be read directly. It is written by the spinner listener,
	 * not through a setter.
	 */
	public int xOffsetValue;

	private int yOffsetMin;

	private int yOffsetMax;

	public int yOffsetValue;
}
