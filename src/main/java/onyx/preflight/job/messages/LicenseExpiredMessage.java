package onyx.preflight.job.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This message informs listeners the license has expired.
 */
public class LicenseExpiredMessage extends Message 
{
	/**
	 * Creates the message type
	 */
	public static final MessageType MESSAGE_LICENSE_EXPIRED = new MessageType("onyx.preflight.job.messages.LicenseExpiredMessage");
	
	/**
	 * Constructs a "license expired" message
	 */
	public LicenseExpiredMessage()
	{
		// There is no payload. Receivers match MESSAGE_LICENSE_EXPIRED, shared by every instance
		// of this message.
		super(LicenseExpiredMessage.MESSAGE_LICENSE_EXPIRED);
	}
}
