package onyx.cutserver.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when the Scan button has been pressed
 * 
 */
public class ScanButtonPressedMessage extends Message {

    /**
     * Carries no data, only the type.
     */
    public final static MessageType MESSAGE_SCAN_BUTTON_PRESSED = new MessageType(
            "onyx.cutserver.ScanButtonPressedMessage");
 
    public ScanButtonPressedMessage() {
        super(MESSAGE_SCAN_BUTTON_PRESSED);
    }

}
