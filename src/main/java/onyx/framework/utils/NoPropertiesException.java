package onyx.framework.utils;

/**
 * Custom Exception that gets thrown whenever the framework properties file cannot be found
 */
public class NoPropertiesException extends Exception
{
	private static final long serialVersionUID = 5491779576149483200L;

	/**
	 * returns a String representation of the exception
	 */
	public String toString()
	{
		// The message is fixed and carries no detail about the cause.
		return "No Properties File Found!  Can't Load Necessary Properties";
	}
}
