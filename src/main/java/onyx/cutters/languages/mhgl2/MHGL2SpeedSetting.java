/*
 * Holds a speed value for the MHGL2 plotter, sends it as a VS command with no pen number, and
 * edits it through a spinner built from the stored value, minimum, maximum and step. stateChanged
 * forwards spinner edits to setValue. setValue either queues the call on the active-object
 * delegate or stores the value and refreshes every registered proxy.
 */
package onyx.cutters.languages.mhgl2;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class MHGL2SpeedSetting extends MHGL2Setting {

	/**
	 * minimum, maximum and step are read only when a spinner is built, so changing them later does
	 * not affect spinners that already exist.
	 */
	int value, minimum, maximum, step;

	/**
	 * default (no parameter) constructor required for
	 * on the fly configuration
	 */
	public MHGL2SpeedSetting() {
	}

	public MHGL2SpeedSetting(int value, int minimum, int maximum, int step,
			boolean userConfigurable) {
		super(userConfigurable);
		this.value = value;
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType uitype) {
		return proxyManager.addProxy(new ConfigurationProxy(this));
	}

	/**
	 * If the delegate queues a message that repeats this call, this run returns at once. Otherwise
	 * the value is stored and all proxies are updated.
	 */
	final void setValue(final int value) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {

			public void performAction() {
				setValue(value);
			}

		}))
			return;

		this.value = value;

		proxyManager.updateProxies();
	}

	/**
	 * String name for Speed Setting Feature
	 */
	@Override
	public String getName() {
		return MHGL2.getString("mhgl2setting_speed_name");
	}

	/**
	 * byte array of command which pertains to the plotter
	 * Here PenNumber is just set to null
	 * ie  MHGL2CommandBuilder.VelocitySelect(value, null) 
	 */
	@Override
	public ByteString getCommand() {
		// Example: value 120 gives "VS 120;". The int is boxed to Integer, which picks the integer
		// overload, so no decimal point appears.
		return MHGL2CommandBuilder.VelocitySelect(value, null);
	}

	class ConfigurationProxy extends JSpinner implements ChangeListener,
			IVisualProxy {

		private static final long serialVersionUID = -1007369390877752182L;

		SpinnerNumberModel model;

		public ConfigurationProxy(MHGL2SpeedSetting setting) {
			super();

			// SpinnerNumberModel throws IllegalArgumentException when value lies outside
			// minimum..maximum. A setting built with the no-argument constructor has all four
			// fields at zero, which passes because 0 lies within 0..0.
			model = new SpinnerNumberModel(setting.value, setting.minimum,
					setting.maximum, setting.step);
			setModel(model);

			addChangeListener(this);

			setEnabled(setting.userConfigurable);
		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object param) {
			model.setValue(value);
		}

		public void stateChanged(ChangeEvent event) {
			// Only spinner edits on a user-configurable setting reach setValue.
			if (event.getSource() == this && userConfigurable) {
				MHGL2SpeedSetting.this.setValue(((Integer) model.getValue()).intValue());
			}
		}

	}

}
