package onyx.core.page.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when a colour has been picked from a page preview.
 */
public class ColorPickedMessage extends Message {

    public final static MessageType MESSAGE_COLOR_PICKED = new MessageType(
            "onyx.core.page.messages.ColorPickedMessage");

    /**
     * @param color the picked pixel's components (0..255)
     */
    public ColorPickedMessage(int[] color) {
        super(MESSAGE_COLOR_PICKED, color);
    }

    public int[] getColor() {
        return (int[]) object;
    }
}
