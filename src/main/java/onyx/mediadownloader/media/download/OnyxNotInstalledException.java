package onyx.mediadownloader.media.download;

/**
 * There is no installation that matches the current encoded serial number
 *
 */
class OnyxNotInstalledException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = 2069085652132642289L;

	/**
	 * Create an exception for an undeclared installation
	 * @param message the error message
	 */
	public OnyxNotInstalledException(final String message) {
		super(message);
	}
}
