package onyx.preflight.job.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This message informs listeners that a dialog or window is now running a Preflight Test.
 */
public class PreflightWindowOpenedMessage extends Message 
{
	/**
	 * Creates the message type
	 */
	public static final MessageType MESSAGE_PREFLIGHT_WINDOW_OPENED = new MessageType("onyx.preflight.job.messages.PreflightWindowOpenedMessage");
	
	/**
	 * Constructs a "Preflight Window Opened" message
	 */
	public PreflightWindowOpenedMessage()
	{
		// All instances share one static type and carry no data about which dialog or window
		// opened.
		super(PreflightWindowOpenedMessage.MESSAGE_PREFLIGHT_WINDOW_OPENED);
	}
        
}
