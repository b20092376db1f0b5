package onyx.core.marks.messages;

import onyx.core.marks.ISourceMarkFactory;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when a custom crop mark has been deleted. The mark is the message
 * object.
 */
public class CustomCropMarkDeletedMessage extends Message {

    public final static MessageType CUSTOM_CROP_MARK_DELETED = new MessageType(
            "onyx.core.marks.messages.CustomCropMarkDeletedMessage");

    public CustomCropMarkDeletedMessage(ISourceMarkFactory deletedMark) {
        super(CUSTOM_CROP_MARK_DELETED, deletedMark);
    }

    /**
     * @return the mark that was deleted
     */
    public ISourceMarkFactory getDeletedMark() {
        return (ISourceMarkFactory) object;
    }

}
