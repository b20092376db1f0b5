/*
 * Holds an integer setting with bounds and a step. It serialises as a SET command and offers a
 * spinner for configuration.
 */
package onyx.cutters.languages.dmpl;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class DMPLBoundedRangeSetting extends DMPLSetting
{

	int value;
	int minValue;
	int maxValue;
	int increment;

	public DMPLBoundedRangeSetting(DMPLSetting.ID command, int init, int min, int max, int stepSize, boolean configurable)
	{
		super(command, configurable);
		this.value = init;
		this.minValue = min;
		this.maxValue = max;
		this.increment = stepSize;
	}

	@Override
	ByteString toByteString()
	{
		// The value is written as stored, with no clamping; for example, 25 gives "=25.". The
		// minimum, maximum and increment only shape the spinner.
		ByteString setCmd = new ByteString("SET " + getCommand() + '=');
		return setCmd.add(Integer.toString(value) + ".");
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType uitype)
	{
		// Only CONFIGURATION_UI gets a registered spinner; any other property gets an empty panel.
		if (property == CONFIGURATION_UI)
			return proxyManager.addProxy(new BoundedRangeConfigurationProxy(this));
		else return new JPanel();
	}
}
