package onyx.framework.security;

/**
 * One permission of the layout configuration: a key (the &lt;key&gt; of the configuration, such
 * as "allow_print") and whether the licensed Java package is granted it.
 */
public class Permission
{
	private final String key;
	private final boolean supported;

	public Permission(String key, boolean supported)
	{
		this.key = key;
		this.supported = supported;
	}

	/**
	 * The key of the permission.
	 */
	public String key()
	{
		return key;
	}

	/**
	 * Whether the permission is granted.
	 */
	public boolean isSupported()
	{
		return supported;
	}
}
