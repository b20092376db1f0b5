package onyx.core.source.messages;

import java.util.Collection;

import onyx.core.source.ISource;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when sources have been added to the job. The added sources are the
 * message object.
 */
public class SourcesAddedMessage extends Message {

    public final static MessageType MESSAGE_SOURCES_ADDED = new MessageType(
            "onyx.core.source.messages.SourcesAddedMessage");

    public SourcesAddedMessage(Collection<ISource> sources) {
        super(MESSAGE_SOURCES_ADDED, sources);
    }

}
