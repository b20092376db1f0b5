package onyx.security.registration;

import java.io.File;

import onyx.framework.ui.OnyxApp;

/**
 * Licence activation. Its settings file names the activation server ("server") and its port
 * ("port") when others than the defaults are to be used.
 */
public class ActivationDialog
{
	private static final String SETTINGS_FILE = "activation.ini";

	/**
	 * @return the activation settings file in the application's settings folder (it may not exist)
	 */
	public static File getSettingsIni()
	{
		return new File(OnyxApp.getProperty(OnyxApp.SETTINGS_DIR, "."), SETTINGS_FILE);
	}
}
