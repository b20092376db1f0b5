package onyx.core.source;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted to ask that sources be ripped again: all of them, the selected ones, or
 * one given source.
 */
public class RefreshRequestedMessage extends Message {

    public enum RefreshType {
        ALL, SELECTED, SOURCE
    }

    public final static MessageType MESSAGE_REFRESH_REQUESTED = new MessageType(
            "onyx.core.source.RefreshRequestedMessage");

    public final RefreshType refreshType;
    private final ISource sourceToRefresh;

    public RefreshRequestedMessage(RefreshType refreshType) {
        super(MESSAGE_REFRESH_REQUESTED);
        this.refreshType = refreshType;
        this.sourceToRefresh = null;
    }

    public RefreshRequestedMessage(ISource sourceToRefresh) {
        super(MESSAGE_REFRESH_REQUESTED, sourceToRefresh);
        this.refreshType = RefreshType.SOURCE;
        this.sourceToRefresh = sourceToRefresh;
    }

    public ISource getSourceToRefresh() {
        return sourceToRefresh;
    }

}
