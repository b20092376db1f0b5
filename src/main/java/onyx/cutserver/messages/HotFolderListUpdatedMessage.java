package onyx.cutserver.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when the list of HotFolders being managed is changed
 * 
 */
public class HotFolderListUpdatedMessage extends Message {

    /**
     * Carries no folder list; receivers must query the current folders.
     */
    public final static MessageType MESSAGE_HOTFOLDER_LIST_UPDATED = new MessageType(
            "onyx.cutserver.HotFolderListUpdatedMessage");

    public HotFolderListUpdatedMessage() {
        super(MESSAGE_HOTFOLDER_LIST_UPDATED);
    }
}
