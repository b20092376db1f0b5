package onyx.framework.messenger;

/**
 * Receives the messages published through the {@link Messenger} it subscribed to.
 */
public interface ISubscriber {

	/**
	 * Called on the active object thread for each message the subscriber asked for.
	 * @param sender the sender of the message (the messenger itself for global messages)
	 * @param message the message
	 */
	public void receiveMessage(Object sender, Message message);
}
