/*
 * Represents one switchable cutter feature: an ID, an enabled flag and whether the user may
 * configure it, plus the byte commands that enable the feature or ask whether it is supported. The
 * flag is shown through check box proxies that createProxy registers with a VisualProxyManager.
 * setEnabled goes through the active object delegate and then refreshes every registered proxy,
 * and each proxy's updateProxy reads the flag back. The manager and delegate are transient and are
 * created by initTransients, which the constructors call. An instance obtained any other way needs
 * initTransients called before setEnabled or createProxy.
 */
package onyx.cutters.languages.gspgl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/************************************************************************************************************
 * 
 * Replicates the features module of GSPGL cutters.
 *
 ************************************************************************************************************/
public class GSPGLFeature
	implements IVisualProxyProvider
{
	public static final UIProperty	CONFIGURATION_UI = new UIProperty("onyx.cutters.languages.gspgl.GSPGLFeature.CONFIGURATION_UI");
	public static enum ID
	{
		AUTO_TARGET,
		MULTI_TARGET,
		SKEW_CONTROL,
		COVER_OPEN_SENSOR,
		MATERIAL_PRESENT_DETECTOR,
		MULTI_JOB_RUN_MODE,
		JOB_SCALING,
		SKEW_CONTROL_METHOD
	}
	
	/**
	 * Check box view of the feature's enabled flag.
	 */
	static public class ConfigurationProxy
		extends JCheckBox
		implements ActionListener, IVisualProxy
	{
		private static final long serialVersionUID = 7357598035047615582L;

		/**
		 * Set while updateProxy changes the selection, so actionPerformed ignores any event raised
		 * by that change made in code.
		 */
		private boolean			updating = false;
		final GSPGLFeature		feature;
		
		public ConfigurationProxy(GSPGLFeature feature)
		{
			super();
			this.feature = feature;
			addActionListener(this);
		}
		
		@Override
		public JComponent getComponent()
		{
			return this;
		}

		@Override
		public void updateProxy(Object source)
		{
			updating = true;
			setSelected(feature.enabled);
			updating = false;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (updating) return;
			if (e.getSource() == this)
			{
				// Writes the field directly rather than through setEnabled. The change is
				// therefore not queued on the delegate and is not pushed to other proxies.
				feature.enabled = isSelected();
			}
		}
		
	}
	private GSPGLFeature()
	{
		initTransients();
	}
	public GSPGLFeature(ID ID, boolean enabled, boolean configurable)
	{
		this();
		this.featureID	= ID;
		this.enabled	= enabled;
		this.userConfigurable = configurable;
	}
	
	public String getName()
	{
		return getFeatureName(featureID);
	}
	
	public void initTransients()
	{
		proxyManager = new VisualProxyManager();
		activeDelegate	= ActiveObjectDelegate.getActiveDelegate();
	}

	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(final boolean value)
	{
		// If the delegate accepts the message, this call returns at once and the queued message
		// repeats setEnabled later. The stored value changes only on a call that the delegate
		// declines to queue.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction()
			{
				setEnabled(value);
			}}))
			return;
		this.enabled = value;
		proxyManager.updateProxies();
	}
	
	public boolean isUserConfigurable()
	{
		return userConfigurable;
	}
	
	public ByteString enableCommand()
	{
		// Two parts: 0, then the feature code; for example, SKEW_CONTROL gives 0, 3.
		return new ByteString(3).add(0).add(getCommand(featureID));
	}
	
	public ByteString supportCommand()
	{
		// Three parts: 0x22, 0 and the feature code, so JOB_SCALING gives 0x22, 0, 7.
		return new ByteString(3).add(0x22).add(0).add(getCommand(featureID));
	}
	
	@Override
	public JComponent createProxy(UIProperty key, UIType uitype)
	{
		// The key and UI type are ignored. Every call makes a new check box and registers it, so
		// later setEnabled calls refresh it too.
		return proxyManager.addProxy(new ConfigurationProxy(this));
	}

	private static byte getCommand(ID id)
	{
		// Codes run from 1 to 8 in the enum's declaration order; 0 is returned only when no case
		// matches.
		switch (id)
		{
		case AUTO_TARGET:
			return 1;
		case MULTI_TARGET:
			return 2;
		case SKEW_CONTROL:
			return 3;
		case COVER_OPEN_SENSOR:
			return 4;
		case MATERIAL_PRESENT_DETECTOR:
			return 5;
		case MULTI_JOB_RUN_MODE:
			return 6;
		case JOB_SCALING:
			return 7;
		case SKEW_CONTROL_METHOD:
			return 8;
		}
		return 0;
	}
	
	private static String	getFeatureName(ID id)
	{
		// The enum constant name, such as AUTO_TARGET, serves as the feature name.
		return id.toString();
	}
	/**
	 * Package visible so the proxy can read and write it directly.
	 */
	boolean 				enabled;
	private boolean			userConfigurable;
	private ID				featureID;
	private transient VisualProxyManager proxyManager;
	private transient IActiveObjectDelegate activeDelegate;
}
