package onyx.framework.repository.exceptions;

/**
 * This exception occurs when a settings file was not found or is invalid.
 *
 */
public class InvalidSettingsException extends Exception {
	private static final long serialVersionUID = -3956900975751346457L;
	final String path;
	
	/**
	 * The path is kept only for toString; no message is passed to the superclass, so getMessage()
	 * returns null.
	 */
	public InvalidSettingsException(String path) {
		super();
		this.path = path;
	}
	
	@Override
	public String toString() {
		return "The settings file '"+path+"' does not exist, or is invalid.";
	}
}
