package onyx.framework.messenger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Utility class to store all the subscribers for a given sender and
 * messages type.  Uses weak references so that subscribers who do not
 * unsubscribe can be garbage collected.
 */
class SubscriberList {

    // Object members
    private LinkedList<WeakReference<ISubscriber>> subscribers;

    /**
     * Constructor.
     */
    public SubscriberList() {
        subscribers = new LinkedList<WeakReference<ISubscriber>>();
    }

    /**
     * Adds the subscriber to the list.
     * @param subscriber the subscriber
     */
    public void addSubscriber(ISubscriber subscriber) {
        // Check for the subscriber already existing...do not like dups.
        for (WeakReference<ISubscriber> ref : subscribers)
        {
            // Identity comparison, so a subscriber equal but not identical to one already listed
            // is added again.
            if (ref.get() != null && ref.get() == (subscriber)) return;
        }

        // Only a weak reference is kept; a subscriber with no other strong reference stops
        // receiving messages once collected.
        subscribers.add(new WeakReference<ISubscriber>(subscriber));
    }

    public void removeSubscriber(ISubscriber subscriber) {
        Iterator<WeakReference<ISubscriber>> it = subscribers.iterator();
        while (it.hasNext())
        {
            WeakReference<ISubscriber> ref = it.next();
            // Every matching entry is removed, not only the first.
            if (ref.get() != null && ref.get() == (subscriber)) {
                it.remove();
            }
        }
    }


    public void publishMessage(Object sender, Message message) {
        // Cleared references are skipped here and removed later by prune.
        for (WeakReference<ISubscriber> ref : subscribers) {
            ISubscriber subscriber = ref.get();
            if (subscriber != null) {
                subscriber.receiveMessage(sender, message);
            }
        }
    }

    /**
     * Prunes off dangling references.
     * @return true if the list is empty afterwards
     */
    public boolean prune() {
        // Remove references that have been cleared by the garbage collector
        for (Iterator it = subscribers.iterator(); it.hasNext(); ) {
            if (((WeakReference) (it.next())).get() == null) {
                it.remove();
            }
        }
        // True tells the owning map it can drop this type's list.
        return subscribers.isEmpty();
    }
}
