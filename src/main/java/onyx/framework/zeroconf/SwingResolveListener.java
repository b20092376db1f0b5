package onyx.framework.zeroconf;

import javax.swing.SwingUtilities;

import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;

/**
 * Passes resolve callbacks, which arrive on a Bonjour thread, on to the target on the Swing event
 * thread.
 */
class SwingResolveListener implements ResolveListener
{
	private final ResolveListener target;

	SwingResolveListener(ResolveListener target)
	{
		this.target = target;
	}

	public void serviceResolved(final DNSSDService resolver, final int flags, final int ifIndex,
			final String fullName, final String hostName, final int port, final TXTRecord txtRecord)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				target.serviceResolved(resolver, flags, ifIndex, fullName, hostName, port, txtRecord);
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
