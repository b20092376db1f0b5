package onyx.core.source.colormanagement.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when the step of the hue correction slider has changed. The new step is
 * the message object.
 */
public class HueSliderChangedMessage extends Message {

    public final static MessageType MESSAGE_SLIDER_CHANGED = new MessageType(
            "onyx.core.source.colormanagement.messages.HueSliderChangedMessage");

    public HueSliderChangedMessage(int value) {
        super(MESSAGE_SLIDER_CHANGED, Integer.valueOf(value));
    }

    /**
     * @return the new step of the slider
     */
    public int getValue() {
        return ((Integer) object).intValue();
    }

}
