/*
 * Abstract base for cutter settings that can render themselves as a command ByteString and supply
 * a Swing proxy. The ID picks the command and display name: VELOCITY and FORCE use the builder's
 * unterminated VS and FS mnemonics and localized names, while CUSTOM uses caller-supplied text.
 * The proxy manager is transient and recreated by initTransients, which the constructors call and
 * subclasses extend.
 */
package onyx.cutters.languages.hpgl2;

import javax.swing.JComponent;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ByteString;

@LanguageResourceKey("cutters/languages/hpgl2")
public abstract class HPGLSetting implements IVisualProxyProvider
{
	/** The type of setting */
	public static enum ID
	{
		VELOCITY,
		FORCE,
		CUSTOM
	};
	
	public abstract JComponent createProxy(UIProperty pProperty, UIType pType);
	public abstract ByteString toByteString();
	
	/**
	 * Subclasses compare against this property by identity, so callers must pass this exact
	 * instance.
	 */
	public final static UIProperty CONFIGURATION_UI = new UIProperty(HPGLSetting.class.getCanonicalName() + ".CONFIGURATION_UI");
	
	protected ID settingID;

	protected boolean userConfigurable;
	protected String customCommand;
	protected String customName;
	protected transient VisualProxyManager proxyManager;
	
	protected HPGLSetting()
	{
		// initTransients is overridable, so a subclass override runs here before that subclass's
		// constructor body.
		initTransients();
	
		userConfigurable = true;
	}
	
	protected HPGLSetting(ID settingID, boolean pUserConfigurable)
	{
		this();
		
		userConfigurable = pUserConfigurable;
		this.settingID = settingID;
	}
	
	public void initTransients()
	{
		proxyManager = new VisualProxyManager();
	}
	
	/** Returns a ByteString that contains the command associated with the setting */
	protected ByteString getCommand()
	{
		// A settingID left null, as by a no-argument constructor, makes this switch throw
		// NullPointerException.
		switch (settingID)
		{
		case VELOCITY:
			return HPGL2CommandBuilder.VelocitySelect(false);
		case FORCE:
			return HPGL2CommandBuilder.ForceSelect(false);
		case CUSTOM:
			return new ByteString(customCommand);
		default:
			return new ByteString(0);
		}
	}
	
	public String getName()
	{
		// Built-in IDs resolve localized text through resource keys; CUSTOM returns customName
		// exactly as stored, which may be null.
		switch(settingID)
		{
			case VELOCITY:
				return getString("hpgl_setting_velocity_name");
			case FORCE:
				return getString("hpgl_setting_knife_pressure_name");
			case CUSTOM:
				return customName;
			default:
				return "";
		}
	}
	
	protected static String getString(String key)
	{
		// Looks the key up against HPGLSetting, whose LanguageResourceKey annotation names the
		// resource path.
		return ResourceProvider.Factory.getInstance().getString(HPGLSetting.class, key);
	}
	
	/** true if the user can modify this setting */
	public boolean isUserConfigurable()
	{
		return userConfigurable;
	}
}
