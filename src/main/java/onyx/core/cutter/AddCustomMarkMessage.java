package onyx.core.cutter;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

/**
 * This Message is posted to ask for a custom cut mark to be added to the page.
 */
public class AddCustomMarkMessage extends Message {

	public final static MessageType MESSAGE_ADD_CUSTOM_MARK = new MessageType(
			"onyx.core.cutter.AddCustomMarkMessage");

	/** The mark to add. */
	public final CustomCutMark ccm;

	public AddCustomMarkMessage(CustomCutMark ccm) {
		super(MESSAGE_ADD_CUSTOM_MARK, ccm);
		this.ccm = ccm;
	}
}
