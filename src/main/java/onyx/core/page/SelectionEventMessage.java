package onyx.core.page;

import java.util.Collection;

import onyx.core.source.ISource;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when the selection of sources on the page has changed; it carries the
 * selected sources.
 */
public class SelectionEventMessage extends Message {

    public final static MessageType MESSAGE_SELECTION_EVENT = new MessageType(
            "onyx.core.page.SelectionEventMessage");

    public SelectionEventMessage(Collection<ISource> selectedSources) {
        super(MESSAGE_SELECTION_EVENT, selectedSources);
    }
}
