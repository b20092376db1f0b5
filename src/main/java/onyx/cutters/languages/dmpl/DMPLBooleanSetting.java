/*
 * Holds an on/off setting that serialises as a SET command and can offer a check box for
 * configuration.
 */
package onyx.cutters.languages.dmpl;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class DMPLBooleanSetting extends DMPLSetting
{
	boolean enabled;
	
	public DMPLBooleanSetting(ID command, boolean init, boolean configurable)
	{
		super(command, configurable);
		enabled = init;
	}

	@Override
	public ByteString toByteString()
	{
		// With enabled true this yields "SET " plus the command, then "=ON."; with enabled false
		// it ends "=OFF." instead.
		ByteString setCmd = new ByteString("SET " + getCommand() + '=');
		if (enabled)
			return setCmd.add("ON.");
		else
			return setCmd.add("OFF.");
	}
	
	final void setEnabled(boolean e)
	{
		this.enabled = e;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType uitype)
	{
		// Only CONFIGURATION_UI gets a check box, and that box is registered with proxyManager.
		// Any other property gets a plain, unregistered panel.
		if (property == CONFIGURATION_UI)
			return proxyManager.addProxy(new BooleanConfigurationProxy(this));
		else return new JPanel();
	}
}
