package onyx.framework.zeroconf;

/**
 * Gives the zero-configuration strategy of the application: the pure Java multicast DNS one,
 * which needs no system service.
 */
public class ZeroConfProvider
{
	private static IZeroConf strategy = null;

	public static synchronized IZeroConf getZeroConfStrategy()
	{
		if (strategy == null)
			strategy = new JmDNSStrategy();
		return strategy;
	}
}
