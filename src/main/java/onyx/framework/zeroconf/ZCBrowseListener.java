package onyx.framework.zeroconf;

/**
 * Told about the services found and lost while browsing.
 */
public interface ZCBrowseListener
{
	public void serviceFound(String name, String type, String replyDomain);

	public void serviceLost(String name, String type, String replyDomain);

	/**
	 * An operation failed with the error code of the implementation.
	 */
	public void operationFailed(int code);
}
