package onyx.framework.security;

/**
 * Holds the licence provider of the running application. Every licence check of the suite asks
 * the provider given to {@link #initialize(IProvider, Application)}; nothing is allowed that the
 * provider does not allow.
 */
public class OnyxSecurityManager
{
	/**
	 * The program that is running, which decides which licence checks apply.
	 */
	public enum Application {
		UNKNOWN,
		CUTSERVER,
		LAYOUT,
		MEDIAMANAGER
	}

	/**
	 * Thrown when the licence is asked for before {@link OnyxSecurityManager#initialize} was called.
	 */
	public static class MissingSecurityStrategyException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public MissingSecurityStrategyException(String message) {
			super(message);
		}
	}

	private static volatile IProvider provider = null;
	private static volatile Application application = null;

	/**
	 * Sets the licence provider and the running application. Called once at start-up.
	 */
	public static synchronized void initialize(IProvider provider, Application application)
	{
		if (provider == null)
			throw new MissingSecurityStrategyException("No security provider given.");
		OnyxSecurityManager.provider = provider;
		OnyxSecurityManager.application = (application == null) ? Application.UNKNOWN : application;
	}

	/**
	 * The licence provider.
	 * @throws MissingSecurityStrategyException when not initialized.
	 */
	public static IProvider getProvider()
	{
		final IProvider p = provider;
		if (p == null)
			throw new MissingSecurityStrategyException("The security manager has not been initialized.");
		return p;
	}

	/**
	 * The running application.
	 * @throws MissingSecurityStrategyException when not initialized.
	 */
	public static Application getApplication()
	{
		final Application a = application;
		if (a == null)
			throw new MissingSecurityStrategyException("The security manager has not been initialized.");
		return a;
	}
}
