/*
 * Messenger message with no payload; receivers recognise it only by the shared
 * MESSAGE_CUT_LIST_CHANGED type.
 */
package onyx.cutter;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class CutListChangedMessage extends Message
{
	public static final MessageType MESSAGE_CUT_LIST_CHANGED = new MessageType("onyx.core.cutter.CutListChangedMessage");
	
	public CutListChangedMessage()
	{
		super(MESSAGE_CUT_LIST_CHANGED);
	}
}
