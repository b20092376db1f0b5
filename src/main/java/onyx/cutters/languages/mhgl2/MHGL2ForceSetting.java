/*
 * Holds a force value for the MHGL2 plotter, turns it into a ZF command with no pen number, and
 * shows it in a spinner bounded by the stored minimum, maximum and step. Spinner edits go through
 * stateChanged to setValue. setValue either queues the call on the active-object delegate to run
 * later, or stores the value and refreshes every registered proxy.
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

public class MHGL2ForceSetting extends MHGL2Setting {

	int value, minimum, maximum, step;

	/**
	 * default (no parameter) constructor required for
	 * on the fly configuration
	 */
	public MHGL2ForceSetting() {
	}

	public MHGL2ForceSetting(int value, int minimum, int maximum, int step,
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
	 * When queueActiveMethod returns true, a message that calls setValue again has been queued, so
	 * this run returns without storing anything. Only a run that the delegate declines to queue
	 * stores the value and updates the proxies.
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
	 * String name for Force Setting Feature
	 */
	@Override
	public String getName() {
		return MHGL2.getString("mhgl2setting_force_name");
	}

	/**
	 * byte array of command which pertains to the plotter
	 */
	@Override
	public ByteString getCommand() {
		// Example: a value of 50 gives "ZF 50;", because the null pen number leaves out the comma
		// part.
		return MHGL2CommandBuilder.ForceSelect(value, null);
	}

	class ConfigurationProxy extends JSpinner implements ChangeListener,
			IVisualProxy {

		private static final long serialVersionUID = 5878909142180687307L;

		SpinnerNumberModel model;

		public ConfigurationProxy(MHGL2ForceSetting setting) {
			super();

			model = new SpinnerNumberModel(setting.value, setting.minimum,
					setting.maximum, setting.step);
			setModel(model);

			addChangeListener(this);

			setEnabled(setting.userConfigurable);
		}

		public JComponent getComponent() {
			return this;
		}

		/**
		 * Ignores param and reads the outer setting's current value into the spinner model.
		 */
		public void updateProxy(Object param) {
			model.setValue(value);
		}

		public void stateChanged(ChangeEvent event) {
			// Edits are passed on only when the setting is user configurable. The source check
			// ignores events that this spinner did not raise.
			if (event.getSource() == this && userConfigurable) {
				MHGL2ForceSetting.this.setValue(((Integer) model.getValue()).intValue());
			}
		}

	}

}
