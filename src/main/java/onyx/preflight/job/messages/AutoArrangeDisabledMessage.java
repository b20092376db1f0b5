package onyx.preflight.job.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This message informs listeners the auto-arrange has been disabled.
 */
public class AutoArrangeDisabledMessage extends Message 
{
	/**
	 * Creates the message type
	 */
	public static final MessageType MESSAGE_AUTO_ARRANGE_DISABLED = new MessageType("onyx.preflight.job.messages.AutoArrangeDisabledMessage");
	
	/**
	 * Constructs an "auto-arrange disabled" message
	 */
	public AutoArrangeDisabledMessage()
	{
		// Every instance carries the same static type and no payload. Listeners react to the type
		// alone.
		super(AutoArrangeDisabledMessage.MESSAGE_AUTO_ARRANGE_DISABLED);
	}
}
