package onyx.framework.zeroconf;

import java.util.Hashtable;

/**
 * Told the address of a resolved service.
 */
public interface ZCResolveListener
{
	/**
	 * @param txtData the TXT record of the service, or null when it has none
	 */
	public void serviceResolved(String fullName, String hostTarget, int port, Hashtable<String, String> txtData);
}
