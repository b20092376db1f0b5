package onyx.core.source.messages;

import onyx.core.source.ISourcePage;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when the data of a source page (cut path, postscript settings, ...)
 * has changed. The changed page is the message object.
 */
public class SourcePageDataChangedMessage extends Message {

    public final static MessageType MESSAGE_SOURCE_PAGE_DATA_CHANGED = new MessageType(
            "onyx.core.source.messages.SourcePageDataChangedMessage");

    public SourcePageDataChangedMessage(ISourcePage page) {
        super(MESSAGE_SOURCE_PAGE_DATA_CHANGED, page);
    }

}
