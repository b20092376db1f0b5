package onyx.core.marks.messages;

import onyx.core.marks.ISourceMarkFactory;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when a custom crop mark has been added or changed. The mark is the
 * message object.
 */
public class CustomCropMarkUpdatedMessage extends Message {

    public final static MessageType CUSTOM_CROP_MARK_UPDATED = new MessageType(
            "onyx.core.marks.messages.CustomCropMarkUpdatedMessage");

    public CustomCropMarkUpdatedMessage(ISourceMarkFactory updatedMark) {
        super(CUSTOM_CROP_MARK_UPDATED, updatedMark);
    }

    /**
     * @return the mark that was added or changed
     */
    public ISourceMarkFactory getUpdatedMark() {
        return (ISourceMarkFactory) object;
    }

}
