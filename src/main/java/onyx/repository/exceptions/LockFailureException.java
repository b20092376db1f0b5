package onyx.repository.exceptions;

/**
 * A repository lock file could not be opened for reading or writing.
 */
public class LockFailureException extends RuntimeException
{
	private static final long serialVersionUID = -4419264516215870187L;

	public LockFailureException(String message)
	{
		super(message);
	}
}
