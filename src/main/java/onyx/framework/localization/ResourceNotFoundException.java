package onyx.framework.localization;

/**
 * ResourceNotFoundException signals that a resource was not found.
 */
public class ResourceNotFoundException extends Exception
{

	/**
	 * Carries no message or cause; only the type tells the failure.
	 */
	private static final long serialVersionUID = -6970365277133670912L;

}
