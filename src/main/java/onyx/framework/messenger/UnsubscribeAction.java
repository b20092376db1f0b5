package onyx.framework.messenger;

import java.util.Iterator;

import onyx.framework.activeobject.IActiveMessage;

class UnsubscribeAction implements IActiveMessage {
	//Object members
	final Messenger messenger;
	private ISubscriber localSubscriber;
	private Object localSender;
	private MessageType localType;
	
	public UnsubscribeAction(Messenger messenger, ISubscriber subscriber, Object sender, MessageType type ) {
		this.messenger = messenger;
		localSubscriber = subscriber;
		// If no sender specified, use the singleton.
        if (sender == null) {
        	localSender = Messenger.ourInstance;
        } else {
        	localSender = sender;
        }
        localType = type;
	}
	
	public void performAction() {
		SenderMessageMap map = null;
		synchronized(messenger.messageMapList) {
			// First see if we already have dispatches for the specified sender
			for (Iterator it = messenger.messageMapList.iterator(); it.hasNext();) {
				SenderMessageMap m = (SenderMessageMap) (it.next());
				// Same sender matching as subscribe, including null mapped to the singleton.
				if (m.isForObject(localSender)) {
					// Found a sender map that matches the sender.
					map = m;
				}
			}

			// Unsubscribing from a sender that was never subscribed to does nothing.
			if (map != null) {
				// Pull the specific type
				map.removeSubscriber(localSubscriber, localType);
			}
		}
	}
}
