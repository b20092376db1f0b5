package onyx.framework.messenger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;

/**
 * A message publisher and subscriber.
 * Can be used for a lightweight event architecture.
 * Uses weak references to mitigate problems with objects
 *  not unsubscribing properly.
 */
public class Messenger {
	
	// Singleton.
    static Messenger ourInstance = new Messenger();

    /**
     * All subscribe, unsubscribe and publish work is handed to this delegate, so each call may run
     * after the static method returns.
     */
    private IActiveObjectDelegate activeDelegate;
    // One sender map per sender, kept in a synchronized list.
    @GuardedBy("messageMapList") final List<SenderMessageMap> messageMapList;

    private static final boolean DEBUG_OUTPUT = false;

    private Messenger() {
    	activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        messageMapList = Collections.synchronizedList
                (new LinkedList<SenderMessageMap>());
    }

    /**
     * Publishes a message.
     * @param sender reference to the sender, pass null for global messages
     * @param message information for the message
     */
    public static void publish(Object sender, Message message) {
        // Set before the action is queued, so subscribers can read the sender from the message
        // itself.
        message.sender = sender;
        ourInstance.publishImpl(sender, message);
    }

    /**
     * Subscribe for a message type and sender.
     * @param subscriber the subscriber
     * @param sender the sender to watch for, pass null for global messages
     * @param type type of message to look for
     */
    public static void subscribe(ISubscriber subscriber, Object sender, MessageType type) {
        ourInstance.subscribeImpl(subscriber, sender, type);
    }

    /**
     * Subscribe for all messages from a sender.
     * @param subscriber the subscriber
     * @param sender the sender to watch for, pass null for global messages
     */
    public static void subscribe(ISubscriber subscriber, Object sender) {
        ourInstance.subscribeImpl(subscriber, sender, Message.MESSAGE_TYPE_ALL);
    }

    /**
     * Subscribe for a message type from all senders.
     * @param subscriber the subscriber
     * @param type the message type
     */
    public static void subscribe(ISubscriber subscriber, MessageType type) {
        ourInstance.subscribeImpl(subscriber, null, type);
    }

    /**
     * Subscribe to all messages from all senders.
     * @param subscriber the subscriber
     */
    public static void subscribe(ISubscriber subscriber) {
        ourInstance.subscribeImpl(subscriber, null, Message.MESSAGE_TYPE_ALL);
    }


    /**
     * Subscribe for a message type and sender.
     * @param subscriber the subscriber
     * @param sender the sender to watch for, pass null for global messages
     * @param type type of message to look for
     */
    private void subscribeImpl(ISubscriber subscriber, Object sender, MessageType type) {
    	// A null sender is turned into the singleton by the action, which is how global
    	// subscriptions are keyed.
    	activeDelegate.performAction(new SubscribeAction(this,subscriber, sender, type));
    }


    /**
     * Removes the subscriber for the specified messags type and sender.
     * @param subscriber the subscriber
     * @param sender the sender to watch for, pass null for global messages
     * @param type type of message to look for,
     * 		pass MESSAGE_TYPE_ALL to unsubscribe to all of them for that sender
     */
    public static void unsubscribe(ISubscriber subscriber, Object sender, MessageType type)
    {
        ourInstance.unsubscribeImpl(subscriber, sender, type);
    }

    /**
     * Unsubscribe all notifications from a sender.
     * @param subscriber the object to remove from the list
     * @param sender the sender to watch for, pass null for global messages
     */
    public static void unsubscribe(ISubscriber subscriber, Object sender)
    {
        ourInstance.unsubscribeImpl(subscriber, sender, Message.MESSAGE_TYPE_ALL);
    }

    /**
     * Remove notifications for a message type from all senders.
     * @param subscriber the object to remove from the list
     * @param type type of message to look for
     */
    public static void unsubscribe(ISubscriber subscriber, MessageType type)
    {
        ourInstance.unsubscribeImpl(subscriber, null, type);
    }

    /**
     * Remove all notifications from all senders.
     * @param subscriber the object to remove from the list
     */
    public static void unsubscribe(ISubscriber subscriber)
    {
        ourInstance.unsubscribeImpl(subscriber, null, Message.MESSAGE_TYPE_ALL);
    }


    private void unsubscribeImpl(ISubscriber subscriber, Object sender, MessageType type)
    {
    	activeDelegate.performAction(new UnsubscribeAction(this, subscriber, sender, type));
    }


    /**
     * Publish a message to all the subscribers on the list.
     * @param sender the sender to watch for, pass null for global messages
     * @param message the message to send.
     */
    private void publishImpl(Object sender, Message message) {
    	// Delivery order relative to subscribe and unsubscribe calls follows the delegate's order
    	// of actions.
    	activeDelegate.performAction(new PublishAction(this, sender, message));
    }
}
