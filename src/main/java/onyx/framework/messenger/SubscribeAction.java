package onyx.framework.messenger;

import java.util.Iterator;

import onyx.framework.activeobject.IActiveMessage;

class SubscribeAction implements IActiveMessage {
	//Object members
	final Messenger messenger;
	private ISubscriber localSubscriber;
	private Object localSender;
	private MessageType localType;
	
	public SubscribeAction(Messenger messenger, ISubscriber subscriber, Object sender, MessageType type ) {
		this.messenger = messenger;
		localSubscriber = subscriber;
		// If no sender specified, use the singleton.
        if (sender == null) {
        	// Null senders share one key, the singleton, so global subscriptions all land in one
        	// map.
        	localSender = Messenger.ourInstance;
        } else {
        	localSender = sender;
        }
        localType = type;
	}
	
	public void performAction() {
		SenderMessageMap map = null;
		// Searching and adding happen under one lock so two subscribes for one sender cannot
		// create two maps.
		synchronized(messenger.messageMapList) {
			// First see if we already have dispatches for the specified sender
			for (Iterator it = messenger.messageMapList.iterator(); it.hasNext();) {
				SenderMessageMap m = (SenderMessageMap) (it.next());
				// If more than one map matches, the last one found is used.
				if (m.isForObject(localSender)) {
					// Found a sender map that matches the sender.
					map = m;
				}
			}

			// New sender maps are created only here; unsubscribe never creates one.
			if (map == null) {
				// Still no sender map found, create a new one for the sender.
				map = new SenderMessageMap(localSender);
				messenger.messageMapList.add(map);
			}

			// Do not allow dups
			map.addSubscriber(localSubscriber, localType);
			
		}
	}
}
