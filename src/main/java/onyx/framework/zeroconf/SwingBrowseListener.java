package onyx.framework.zeroconf;

import javax.swing.SwingUtilities;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSDService;

/**
 * Passes browse callbacks, which arrive on a Bonjour thread, on to the target on the Swing event
 * thread.
 */
class SwingBrowseListener implements BrowseListener
{
	private final BrowseListener target;

	SwingBrowseListener(BrowseListener target)
	{
		this.target = target;
	}

	public void serviceFound(final DNSSDService browser, final int flags, final int ifIndex,
			final String serviceName, final String regType, final String domain)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				target.serviceFound(browser, flags, ifIndex, serviceName, regType, domain);
			}
		});
	}

	public void serviceLost(final DNSSDService browser, final int flags, final int ifIndex,
			final String serviceName, final String regType, final String domain)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				target.serviceLost(browser, flags, ifIndex, serviceName, regType, domain);
			}
		});
	}

	public void operationFailed(final DNSSDService service, final int errorCode)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				target.operationFailed(service, errorCode);
			}
		});
	}
}
