package onyx.core.source.messages;

import java.util.Collection;

import onyx.core.source.ISource;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when sources have been removed from the job. The removed sources are the
 * message object.
 */
public class SourcesRemovedMessage extends Message {

    public final static MessageType MESSAGE_SOURCES_REMOVED = new MessageType(
            "onyx.core.source.messages.SourcesRemovedMessage");

    public SourcesRemovedMessage(Collection<ISource> sources) {
        super(MESSAGE_SOURCES_REMOVED, sources);
    }

}
