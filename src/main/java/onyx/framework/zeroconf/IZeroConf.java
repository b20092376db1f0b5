package onyx.framework.zeroconf;

import java.util.Hashtable;

/**
 * Zero-configuration networking (DNS service discovery): browse for, register and resolve
 * services. The results arrive through the given listeners.
 */
public interface IZeroConf
{
	/**
	 * Looks for services of the type in the domain (null for the default domain).
	 */
	public void browse(String regType, String domain, ZCBrowseListener zcBrowseListener);

	/**
	 * Announces a service; a null domain or host lets the implementation choose.
	 */
	public void register(String name, String regType, String domain, String host, int port,
			Hashtable<String, String> txtRecords, ZCRegisterListener zcRegisterListener);

	/**
	 * Finds the host, port and TXT record of a service found by browsing.
	 */
	public void resolve(String name, String regType, String domain, ZCResolveListener zcResolveListener);
}
