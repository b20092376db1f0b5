package onyx.security.provider.hasp4;

import onyx.framework.utils.ErrorLog;
import onyx.security.provider.empty.NoProvider;

/**
 * Provider of the legacy HASP4 keys. No driver for these keys ships any more, so no HASP4 key is
 * ever found: load and pluggedIn answer false, and the instance grants nothing, like the empty
 * provider.
 */
public class Hasp4Provider extends NoProvider
{
	private static Hasp4Provider instance;

	private Hasp4Provider()
	{
	}

	/**
	 * @return true when a HASP4 key was found and the provider is ready; never, see the class
	 */
	public static boolean load()
	{
		boolean found = pluggedIn();
		if (!found)
		{
			ErrorLog.getInstance().logInfo("No HASP4 key found");
		}
		return found;
	}

	/**
	 * @return true when a HASP4 key is plugged in; never, see the class
	 */
	public static boolean pluggedIn()
	{
		return false;
	}

	public static synchronized Hasp4Provider getInstance()
	{
		if (instance == null)
		{
			instance = new Hasp4Provider();
		}
		return instance;
	}
}
