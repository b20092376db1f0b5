package onyx.framework.controls.cache;

/**
 * Thrown when a {@link Cache} cannot set up, read or write its store.
 */
public class PersistenceException extends RuntimeException {

	private static final long serialVersionUID = -2206232713659563286L;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
