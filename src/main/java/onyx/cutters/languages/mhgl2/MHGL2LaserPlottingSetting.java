/*
 * Holds an on/off flag for laser plotting and shows it as a check box. Unlike the force and speed
 * settings it sends no plotter command, so getCommand returns null and callers read the flag
 * through isEnabled. Check box changes reach setValue, which may queue itself on the active-object
 * delegate before storing the flag and pushing it back to all proxies.
 */
package onyx.cutters.languages.mhgl2;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class MHGL2LaserPlottingSetting extends MHGL2Setting {

	/**
	 * Starts false, and neither constructor sets it.
	 */
	boolean value;

	/**
	 * default (no parameter) constructor required for
	 * on the fly configuration
	 */
	public MHGL2LaserPlottingSetting() {
	}

	public MHGL2LaserPlottingSetting(boolean userConfigurable) {
		super(userConfigurable);
	}

	/**
	 * String name for Laser Plotting Setting Feature
	 */
	public String getName() {
		return MHGL2.getString("mhgl2setting_laserplotting_name");
	}

	/**
	 * byte array of command which pertains to the plotter
	 */
	public ByteString getCommand() {
		// no command for MHGL2LaserPlottingSetting
		return null;
	}

	/**
	 * Returns early when the delegate queues a message that repeats this call. Otherwise it stores
	 * the flag and refreshes every proxy.
	 */
	final void setValue(final boolean value) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {

			public void performAction() {
				setValue(value);
			}

		}))
			return;

		this.value = value;

		proxyManager.updateProxies();
	}

	public boolean isEnabled() {
		return value;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType uitype) {
		return proxyManager.addProxy(new ConfigurationProxy(this));
	}

	class ConfigurationProxy extends JCheckBox implements ChangeListener,
			IVisualProxy {

		private static final long serialVersionUID = -6845786579421858934L;

		public ConfigurationProxy(MHGL2LaserPlottingSetting setting) {
			super();

			addChangeListener(this);

			setEnabled(setting.userConfigurable);
		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object param) {
			setSelected(value);
		}

		/**
		 * A check box's ChangeListener also fires on rollover and press, not only on selection, so
		 * setValue can be called with an unchanged flag. The userConfigurable test stops edits on
		 * settings the user may not configure.
		 */
		public void stateChanged(ChangeEvent event) {
			if (event.getSource() == this && userConfigurable) {
				setValue(isSelected());
			}
		}

	}

}
