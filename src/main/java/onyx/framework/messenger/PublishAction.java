/*
 * Delivers one message to the messenger's subscribers. First it drops sender maps whose sender was
 * collected or which have no subscribers left. Then it offers the message to each remaining map,
 * which checks the sender before delivering.
 */
package onyx.framework.messenger;

import java.util.Iterator;

import onyx.framework.activeobject.IActiveMessage;

class PublishAction implements IActiveMessage {
	//Object members
	final Messenger messenger;
	private Object localSender;
	private Message localMessage;
	
	public PublishAction(Messenger messenger,Object sender, Message message ) {
		this.messenger = messenger;
		this.localSender = sender;
		this.localMessage = message;
	}
	
	public void performAction() {
		// The lock keeps subscribe and unsubscribe actions from changing the list between pruning
		// and delivery.
		synchronized(messenger.messageMapList) {

			// First prune to eliminate any dangling references
			for (Iterator it = messenger.messageMapList.iterator(); it.hasNext(); ) {
				SenderMessageMap sm = (SenderMessageMap) (it.next());
				if (sm.prune()) {
					it.remove();
				}
			}
			
			// Then loop through and actually publish the message
			for (Iterator it = messenger.messageMapList.iterator(); it.hasNext(); ) {
				SenderMessageMap m = (SenderMessageMap) (it.next());
				m.publishMessage(localSender, localMessage);
			}
		}
	}
	
}
