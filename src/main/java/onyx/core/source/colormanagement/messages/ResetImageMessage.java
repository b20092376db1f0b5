package onyx.core.source.colormanagement.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when all colour corrections of the image have been reset to the
 * original. It carries no data.
 */
public class ResetImageMessage extends Message {

    public final static MessageType MESSAGE_RESET_IMAGE = new MessageType(
            "onyx.core.source.colormanagement.messages.ResetImageMessage");

    public ResetImageMessage() {
        super(MESSAGE_RESET_IMAGE);
    }

}
