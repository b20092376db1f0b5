package onyx.security.registration.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when a licence registration or activation has completed, so the key's
 * permissions can be read again.
 */
public class RegistrationCompleteMessage extends Message {

    public final static MessageType MESSAGE_REGISTRATION_COMPLETE = new MessageType(
            "onyx.security.registration.RegistrationCompleteMessage");

    public RegistrationCompleteMessage() {
        super(MESSAGE_REGISTRATION_COMPLETE);
    }
}
