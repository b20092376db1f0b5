package onyx.cutters.languages.mhgl2;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/**
 * Settings Framework class for MHGL2
 */
public abstract class MHGL2Setting implements IVisualProxyProvider {

	public static final UIProperty CONFIGURATION_UI = new UIProperty(
			"onyx.cutters.languages.mhgl2.MHGL2Setting.CONFIGURATION_UI");

	protected boolean userConfigurable;

	/**
	 * Transient fields are not restored on deserialization, so initTransients must be called again
	 * after reading.
	 */
	transient protected VisualProxyManager proxyManager;

	transient protected IActiveObjectDelegate activeDelegate;

	/**
	 * No parameter user configurable is assumed 
	 * in this version
	 */
	protected MHGL2Setting() {
		// The transients are set first; the boolean constructor then overrides the default true
		// after this() returns.
		initTransients();
		userConfigurable = true;
	}

	/**
	 * Protected constructor that sets whether the
	 * user may configure this setting
	 * 
	 * @param userConfigurable
	 */
	protected MHGL2Setting(boolean userConfigurable) {
		this();
		this.userConfigurable = userConfigurable;
	}

	/**
	 * Initializes all transient class variables and 
	 * fields.  This method is also called by the constructor
	 */
	public void initTransients() {
		proxyManager = new VisualProxyManager();
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}

	public boolean isUserConfigurable() {
		return userConfigurable;
	}

	// /////////////
	// COMMAND ABSTRACTS
	// and PATHWAY
	// to working command
	// /////////////
	/**
	 * String name for Plotter Setting Feature
	 */
	abstract public String getName();

	/**
	 * byte array of command which pertains to the plotter
	 */
	abstract public ByteString getCommand();

}
