/*
 * Relays each created or deleted event from a hot folder to the manager's registered listeners.
 * The listener list is copied under manager.lock and the listeners are called after the lock is
 * released, so adding or removing listeners mid-delivery only affects later events.
 */
package onyx.core.hotfolder;

class HFListener implements IHotFolderListener {

	final HotFolderManager manager; 
	HFListener(HotFolderManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void filesCreated(HotFolderChangeEvent event) {
		IHotFolderListener[] listenerSnapshot;
		
		synchronized (manager.lock) {
			listenerSnapshot = manager.listeners.toArray(new IHotFolderListener[]{});
		}
		
		for (final IHotFolderListener listener : listenerSnapshot) {
			listener.filesCreated(event);
		}		
	}

	@Override
	public void filesDeleted(HotFolderChangeEvent event) {
		IHotFolderListener[] listenerSnapshot;
		
		synchronized (manager.lock) {
			listenerSnapshot = manager.listeners.toArray(new IHotFolderListener[]{});
		}
		
		for (final IHotFolderListener listener : listenerSnapshot) {
			listener.filesDeleted(event);
		}
	}
}
