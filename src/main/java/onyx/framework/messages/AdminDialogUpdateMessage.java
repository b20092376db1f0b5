/*
 * Carries no data; its only content is the admin dialog update type, which subscribers match on.
 */
package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class AdminDialogUpdateMessage extends Message {
	
	public static final MessageType MESSAGE_ADMIN_DIALOG_UPDATE = new MessageType("onyx.core.admin.AdminDialogUpdateMessage");
	
	public AdminDialogUpdateMessage() {
		super(MESSAGE_ADMIN_DIALOG_UPDATE);
	}
	
	
}
