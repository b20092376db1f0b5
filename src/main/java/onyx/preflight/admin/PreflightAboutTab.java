package onyx.preflight.admin;

import javax.swing.JLabel;

import onyx.core.admin.AboutTab;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.security.Definitions;

/**
 * The about tab of the preflight application: the common about information plus the licence
 * the application runs under.
 */
@LanguageResourceKey("preflight/admin")
public class PreflightAboutTab extends AboutTab
{
	public PreflightAboutTab()
	{
		super();

		IProvider provider = OnyxSecurityManager.getProvider();
		if (provider != null)
		{
			String serial = provider.getLicenseSerial();
			if (serial != null && serial.length() > 0)
			{
				mainPanel.add(new JLabel(getString("license_serial") + ' ' + serial));
			}
			if (provider.isTrial())
			{
				int days = provider.getRemainingDaysForFeature(Definitions.Application.APPLICATION_LAYOUT, true);
				mainPanel.add(new JLabel(String.format(getString("trial_days_remaining"), days)));
			}
		}
	}

	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(PreflightAboutTab.class, key);
	}
}
