package onyx.cutters.languages.gspgl.commands;

/**
 * This class denotes when an invalid ProtocolCommand has been found
 * by GSP, therefore there is an error in the communication.
 * 
 */
public class InvalidProtocolCommandException extends Exception {
	
	/**
	 * Automatically generated serialVersionUID
	 */
	private static final long serialVersionUID = -5802824015815643196L;

}
