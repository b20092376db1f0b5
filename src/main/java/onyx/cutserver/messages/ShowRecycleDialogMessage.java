package onyx.cutserver.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted to request that the Recycle dialog be shown
 * 
 */
public class ShowRecycleDialogMessage extends Message {

    public final static MessageType MESSAGE_SHOW_RECYCLE_DIALOG = new MessageType(
            "onyx.cutserver.ShowRecycleDialogdMessage");
 
    public ShowRecycleDialogMessage() {
        super(MESSAGE_SHOW_RECYCLE_DIALOG);
    }

}
