package onyx.mediadownloader.media.download;

/**
 * The URL used to identify the server did not resolve, it is invalid.
 *
 */
class BadWebAddressException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = -8096626385969691552L;

	/**
	 * Create an exception for an invalid server address
	 *
	 * @param message the error message
	 */
	public BadWebAddressException(final String message) {
		super(message);
	}
}
