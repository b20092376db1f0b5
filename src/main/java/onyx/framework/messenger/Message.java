package onyx.framework.messenger;

public class Message {
	/**
	 * Subscribing with this type receives every message type from the chosen sender.
	 */
	public static final MessageType MESSAGE_TYPE_ALL = 
			new MessageType("onyx.framework.messenger.Message.All");
	
	public final MessageType type;
	public Object object;						// Optional data object for the message.
	
	/**
	 * Overwritten by Messenger.publish, so any value set by the caller is lost.
	 */
	public Object sender;						// The source of the message,
												// set by the messenger 
	public Message(MessageType type) {
		this.type = type;
	}
	
	public Message(MessageType type, Object object) {
		this.type = type;
		this.object = object;
	}
	
	@Override
	public String toString() {
		return type.toString();
	}
}
