package onyx.core.source.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when a custom cut mark has been added to the job. It carries no data.
 */
public class CustomCutMarkAddedMessage extends Message {

    public final static MessageType MESSAGE_CUSTOM_CUTMARK_ADDED = new MessageType(
            "onyx.core.source.messages.CustomCutMarkAddedMessage");

    public CustomCutMarkAddedMessage() {
        super(MESSAGE_CUSTOM_CUTMARK_ADDED);
    }

}
