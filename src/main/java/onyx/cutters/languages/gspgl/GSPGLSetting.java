/*
 * Holds one numeric cutter setting (speed, acceleration, force, offset or pounce) with its value,
 * limits, step and an editable flag, and encodes it as a byte command. createProxy makes spinners
 * bounded by the limits. A spinner change goes through setValue, which may be queued on the active
 * object delegate; once applied, it refreshes every registered spinner through the
 * VisualProxyManager. toByteString writes a two-part header chosen by the ID, then a single
 * truncated byte for pounce or four float bytes for the others. Display names and units come from
 * lookups keyed by the ID.
 */
package onyx.cutters.languages.gspgl;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

/**********************************************************************************************************
 * 
 *	This class replicates the Settings module of GSPGL cutters.
 * 
 ***********************************************************************************************************/
public class GSPGLSetting
	implements IVisualProxyProvider
{
	public static final UIProperty	CONFIGURATION_UI = new UIProperty("onyx.cutters.languages.gspgl.GSPGLSetting.CONFIGURATION_UI");
	public static enum ID
	{
		SPEED,
		ACCELERATION,
		FORCE,
		OFFSET,
		POUNCE
	}
	
	/**
	 * Spinner view of the setting, enabled only when the setting is user configurable.
	 */
	static class ConfigurationProxy
		extends JSpinner
		implements ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = -1065267072941990919L;

		private boolean updating = false;
		
		SpinnerNumberModel model;
		final GSPGLSetting setting;
		
		public ConfigurationProxy(GSPGLSetting setting)
		{
			super();
			this.setting = setting;
			// The model starts at the current value and uses the setting's minimum, maximum and
			// increment. The float arguments widen to double, which selects SpinnerNumberModel's
			// double constructor.
			model = new SpinnerNumberModel(setting.value, setting.minimumValue, setting.maximumValue, setting.increment);
			setOpaque(false);
			setModel(model);
			addChangeListener(this);
			setEnabled(setting.userConfigurable);
		}
		@Override
		public JComponent getComponent()
		{
			return this;
		}

		@Override
		public void updateProxy(Object source)
		{
			// Set while updateProxy changes the model, so stateChanged does not feed that change
			// back into setValue.
			updating = true;
			model.setValue(Float.valueOf(setting.value).floatValue());
			updating = false;
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			if (updating) return;
			// Edits reach the setting only when it is user configurable; this check applies even
			// though the spinner is already disabled otherwise.
			if (e.getSource() == this && setting.userConfigurable)
			{
				setting.setValue(((Number)getValue()).floatValue());
			}
		}
	}

	private GSPGLSetting()
	{
		initTransients();
	}

	public GSPGLSetting(ID ID, float value, float minVal, float maxVal, float increment, boolean editable)
	{
		this();
		this.settingID	= ID;
		this.value = value;
		this.minimumValue = minVal;
		this.maximumValue = maxVal;
		this.increment = increment;
		this.userConfigurable = editable;
	}
	
	public void initTransients()
	{
		proxyManager = new VisualProxyManager();
		activeDelegate	= ActiveObjectDelegate.getActiveDelegate();
	}

	@Override
	public JComponent createProxy(UIProperty key, UIType uitype)
	{
		return proxyManager.addProxy(new ConfigurationProxy(this));
	}

	public boolean isUserConfigurable()
	{
		return userConfigurable;
	}
	final void setValue(final float val)
	{
		// If the delegate accepts the message, this call returns and the queued message calls
		// setValue again later. The value changes and the spinners refresh only on a call the
		// delegate does not queue.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction()
			{
				setValue(val);
			}}))
			return;
		value = val;
		proxyManager.updateProxies();
	}
	
	public ByteString toByteString()
	{
		ByteString result = new ByteString(32);
		// The header is 94 followed by 1 to 4 for SPEED through OFFSET, or 92 followed by 0 for
		// POUNCE. An ID outside these cases returns a new empty result instead.
		switch (settingID)
		{
		case SPEED:
			result.add(94).add(1);
			break;
		case ACCELERATION:
			result.add(94).add(2);
			break;
		case FORCE:
			result.add(94).add(3);
			break;
		case OFFSET:
			result.add(94).add(4);
			break;
		case POUNCE:
			result.add(92).add(0);
			break;
		default:
			return new ByteString(32);
		}
		
		if (settingID == ID.POUNCE)
		{
			// Pounce sends the value truncated toward zero to a byte, followed by a 0; for
			// example, 12.7 gives 12, 0.
			return result.add(Float.valueOf(value).byteValue()).add(0);
		}
		else
		{
			// Every other setting appends the value's four float bytes after the header.
			return result.add(ConvertFloat(Float.valueOf(value).floatValue()));
		}
	}

	public String	getName()
	{
		return getSettingName(settingID);
	}
	public String	getUnits()
	{
		return getUnitName(settingID);
	}
	
	/**
	 * Float.hashCode yields the same bits as Float.floatToIntBits; the GSPGL devices use a
	 * floating point definition similar to IEEE 754. The bits are written most significant byte first.
	 */
	private static ByteString ConvertFloat(float value)
	{
		int bytes = Float.valueOf(value).hashCode(); 
		ByteString result = new ByteString(4);
		// Each shift brings the next byte into the low eight bits, most significant first. For
		// example, 1.0f has bits 0x3F800000 and is written as 3F, 80, 00, 00.
		result.add(bytes >> 24);
		result.add(bytes >> 16);
		result.add(bytes >> 8);
		result.add(bytes); 
		return result;
	}
	private static String getSettingName(ID settingID)
	{
		switch (settingID)
		{
		case SPEED:
			// Names are text resources looked up through GSPGL by key.
			return GSPGL.getString("gspglsetting_speed");
		case ACCELERATION:
			return GSPGL.getString("gspglsetting_acceleration");
		case FORCE:
			return GSPGL.getString("gspglsetting_force");
		case OFFSET:
			return GSPGL.getString("gspglsetting_offset");
		case POUNCE:
			return GSPGL.getString("gspglsetting_pounce");
		}
		// Returned only when no case above matches.
		return "";
	}
	
	private static String	getUnitName(ID id)
	{
		switch (id)
		{
		case SPEED:
			return "in/s";
		case ACCELERATION:
			return "g";
		case FORCE:
			return "ounces";
		case OFFSET:
			return "inches";
		case POUNCE:
			return "g";
		}
		return "";
	}
	
	/**
	 * The value, bounds and step are package visible because the proxy reads them to build and
	 * refresh its model.
	 */
	float				value;
	float				minimumValue;
	float				maximumValue;
	float				increment;

	private ID 			settingID;
	/**
	 * Read by the proxy, both to enable its spinner and to decide whether edits pass through.
	 */
	boolean					userConfigurable;
	private transient VisualProxyManager proxyManager;
	private transient IActiveObjectDelegate activeDelegate;

};
