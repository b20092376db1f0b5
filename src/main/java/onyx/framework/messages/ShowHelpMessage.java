/*
 * Carries no data; its only content is the show help type, which subscribers match on.
 */
package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class ShowHelpMessage extends Message {
	
	public static final MessageType MESSAGE_SHOW_HELP = new MessageType("onyx.framework.messages.ShowHelpMessage");
	
	public ShowHelpMessage() {
		super(MESSAGE_SHOW_HELP);
	}
}
