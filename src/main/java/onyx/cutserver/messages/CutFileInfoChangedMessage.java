package onyx.cutserver.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when a new CutFileInfo is detected for the specified DeviceModel
 * 
 */
public class CutFileInfoChangedMessage extends Message {

    /**
     * The type string is what subscribers match on; changing it breaks existing subscriptions.
     */
    public final static MessageType MESSAGE_CUTFILEINFO_CHANGED = new MessageType(
            "onyx.cutserver.CutFileInfoChangedMessage");

    /**
     * The model whose cut-file info changed; may be null if the info had none.
     */
    public final String deviceModel;
    
    public CutFileInfoChangedMessage(String deviceModel) {
        super(MESSAGE_CUTFILEINFO_CHANGED);
        this.deviceModel = deviceModel;
    }

}
