/*
 * Defines a framework message whose type is one shared constant, set in the constructor so every
 * instance carries it.
 */
package onyx.preflight.job;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class AlternatePreviewMessage extends Message {
    public final static MessageType MESSAGE_ALTERNAME_PREVIEW = new MessageType("onyx.preflight.job.AlternatePreviewMessage");

    public AlternatePreviewMessage() {
        // Super's constructor sets the message type
        super(MESSAGE_ALTERNAME_PREVIEW);
    }
}
