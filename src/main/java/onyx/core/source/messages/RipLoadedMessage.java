package onyx.core.source.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when the rip images of a source have been loaded (or failed to load).
 * It carries no data; the sender is the source.
 */
public class RipLoadedMessage extends Message {

    public final static MessageType MESSAGE_RIP_LOADED = new MessageType(
            "onyx.core.source.messages.RipLoadedMessage");

    public RipLoadedMessage() {
        super(MESSAGE_RIP_LOADED);
    }

}
