package onyx.framework.messenger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class SenderMessageMap {
    // Object members
    private WeakReference<Object> mySenderRef;
    private HashMap<MessageType, SubscriberList> map;

    public SenderMessageMap(Object sender) {
        // Weak so a sender that is never unsubscribed does not stay in memory.
        mySenderRef = new WeakReference<Object>(sender);
        map = new HashMap<MessageType, SubscriberList>();
    }

    public boolean isForObject(Object o) {
        // Checks to see if this map is for the sender;
        // a sender that has been garbage collected never matches.
        Object senderObj = mySenderRef.get();
        if ( senderObj == null) {
            return false;
        } else if (senderObj == o) {
            return true;
        } else {
            // mySender has not been set to null, but the object passed in is still not the same, like if O == null.
            return false;
        }
    }

    public void addSubscriber(ISubscriber subscriber, MessageType type) {
        // Lists are created lazily, one per message type.
        if (!map.containsKey(type)) {
            map.put(type, new SubscriberList());
        }
        map.get(type).addSubscriber(subscriber);
    }


    public void removeSubscriber(ISubscriber subscriber, MessageType type) {
        // MESSAGE_TYPE_ALL removes the subscriber from every type's list, including the
        // MESSAGE_TYPE_ALL list itself.
        if (type == Message.MESSAGE_TYPE_ALL) {
            // Removing all types
            Set<MessageType> keys = map.keySet();
            if (keys == null) return;
            for (MessageType k : keys) {
                map.get(k).removeSubscriber(subscriber);
            }
        } else {
            // Removing only the type specified.
            if (!map.containsKey(type)) return;
            map.get(type).removeSubscriber(subscriber);
        }
    }

    public void publishMessage(Object sender, Message message) {
        if (sender == null) {
            // Global publishes use the singleton as sender, matching the key used by global
            // subscriptions.
            sender = Messenger.ourInstance;
        }

        Object senderObj = mySenderRef.get();
        if (senderObj == null) {
            // Object is reported dead by weak reference, we have already called Prune so no worries here.
            return;
        } else if (senderObj == sender || senderObj == Messenger.ourInstance) {
            // i.e. the sender we subscribed to sent us this,
            // or we subscribed to the messenger.

            // First do the exact message.
            SubscriberList subList = map.get(message.type);
            if (subList != null) {
                subList.publishMessage(sender, message);
            }

            // Then do the generics
            subList = map.get(Message.MESSAGE_TYPE_ALL);
            if (subList != null) {
                // Send to the all list subscribers if they exist.
                subList.publishMessage(sender, message);
            }
        }
    }

    /**
     * Prunes off dangling references.
     * @return true if the sender is gone or this map is empty afterwards
     */
    public boolean prune() {
        // A dead sender makes the whole map removable, whatever subscribers it holds.
        if (mySenderRef.get() == null) {
            // The object that owns this subscription list is gone.
            return true;
        }

        for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
            MessageType type = (MessageType) (it.next());
            // Empty type lists are removed so the map can report itself empty.
            if (map.get(type).prune()) {
                it.remove();
            }
        }
        return map.isEmpty();
    }
}
