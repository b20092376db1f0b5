package onyx.cutserver.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when a CutFile Has been selected
 * 
 */
public class CutFileSelectedMessage extends Message {

    /**
     * Carries no data; receivers must look up the selection themselves.
     */
    public final static MessageType MESSAGE_CUT_FILE_SELECTED = new MessageType(
            "onyx.cutserver.CutFileSelectedMessage");
 
    public CutFileSelectedMessage() {
        super(MESSAGE_CUT_FILE_SELECTED);
    }

}
