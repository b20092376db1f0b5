package onyx.core.cutter;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted when a cutter registration mark has new rip data.
 */
public class CutterRegistrationMarkChangedMessage extends Message {

	public final static MessageType MESSAGE_CUTTER_REGISTRATION_MARK_CHANGED = new MessageType(
			"onyx.core.cutter.CutterRegistrationMarkChangedMessage");

	/** The mark that changed. */
	public final CutterRegistrationMark mark;

	public CutterRegistrationMarkChangedMessage(CutterRegistrationMark mark) {
		super(MESSAGE_CUTTER_REGISTRATION_MARK_CHANGED, mark);
		this.mark = mark;
	}
}
