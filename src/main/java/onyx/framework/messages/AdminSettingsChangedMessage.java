/*
 * Carries no data; its only content is the admin settings changed type, by which subscribers can
 * filter for it.
 */
package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class AdminSettingsChangedMessage extends Message {
	
	public static final MessageType MESSAGE_ADMIN_SETTINGS_CHANGED = 
		new MessageType("onyx.framework.messages.AdminSettingsChangedMessage");
	
	public AdminSettingsChangedMessage()
	{
		super(MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

}
