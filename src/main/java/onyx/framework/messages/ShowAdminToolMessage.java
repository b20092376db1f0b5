/*
 * Carries no data; its only content is the show admin tool type, which subscribers match on.
 */
package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class ShowAdminToolMessage extends Message {
	
	public static final MessageType MESSAGE_SHOW_ADMIN_TOOL = new MessageType("onyx.framework.messages.ShowAdminToolMessage");
	
	public ShowAdminToolMessage()
	{
		super(MESSAGE_SHOW_ADMIN_TOOL);
	}
}
