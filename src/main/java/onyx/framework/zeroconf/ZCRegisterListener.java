package onyx.framework.zeroconf;

/**
 * Told when a service has been registered.
 */
public interface ZCRegisterListener
{
	public void serviceRegistered(String name, String type, String replyDomain);
}
