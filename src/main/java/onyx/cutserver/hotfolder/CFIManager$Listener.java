package onyx.cutserver.hotfolder;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.core.hotfolder.HotFolderChangeEvent;
import onyx.core.hotfolder.IHotFolderListener;
import onyx.framework.utils.ErrorLog;

/**
 * Listens to the HotFolderManager for changes. If the manager picks up a new CutFile the file is
 * read and its CutFileInfo cached in the CFIManager.
 */
class CFIManager$Listener implements IHotFolderListener
{
	/**
	 * Reads and writes the manager's package-private fields directly, always under its lock.
	 */
	final CFIManager cfiManager;
	
	CFIManager$Listener(CFIManager manager)
	{
		cfiManager = manager;
	}
	
	@Override
	public void filesCreated(HotFolderChangeEvent event)
	{
		// Each model appears once however many of its files arrive.
		LinkedList<String> changedModels = new LinkedList<String>();
		Collection<File> files = event.getFiles();

		for (File file : files)
		{
			boolean contains;
			synchronized (cfiManager.lock)
			{
				// The check and the later put are separate lock sections, so two events for one
				// file may both parse it; the second put just replaces the entry.
				contains = cfiManager.fileInfo.containsKey(file);
			}

			if (contains)
			{
				// This file is already being managed
			}
			else
			{
				// This file is new and needs to be parsed
				CutFileInfo info = cfiManager.parser.parse(file.getAbsolutePath());
				if (info != null)
				{
					if (!changedModels.contains(info.deviceModel))
					{
						changedModels.add(info.deviceModel);
					}
					// Unparseable files are not cached, so a later create event for them is parsed
					// again.
					synchronized (cfiManager.lock)
					{
						cfiManager.fileInfo.put(file, info);
					}
				}
				else
				{
					ErrorLog.getInstance().logError(
							"Could not read the XML for the CutFile: " + file);
				}
			}
		}
		// Now lets fire the list change notification
		ICutFileInfoListener[] listenerArray;
		synchronized (cfiManager.lock)
		{
			// Listeners are copied under the lock and called outside it, so a listener may add or
			// remove listeners without deadlock or concurrent modification.
			listenerArray = cfiManager.listeners.toArray(new ICutFileInfoListener[0]);
		}
		for (ICutFileInfoListener listener : listenerArray)
		{
			// Fired even when no model changed, with an empty list.
			listener.infoListChanged(changedModels);
		}

	}

	@Override
	public void filesDeleted(HotFolderChangeEvent event)
	{
		Collection<File> files = event.getFiles();
		LinkedList<String> changedModels = new LinkedList<String>();
		for (File f : files)
		{
			CutFileInfo info;
			synchronized (cfiManager.lock)
			{
				// Files never cached give null here and add no model.
				info = cfiManager.fileInfo.remove(f);
			}
			if (info != null)
			{
				if (!changedModels.contains(info.deviceModel))
				{
					changedModels.add(info.deviceModel);
				}
			}
		}
		// Now lets fire the list change notification
		ICutFileInfoListener[] listenerArray;
		synchronized (cfiManager.lock)
		{
			listenerArray = cfiManager.listeners.toArray(new ICutFileInfoListener[0]);
		}
		for (ICutFileInfoListener e : listenerArray)
		{
			e.infoListChanged(changedModels);
		}
	}
	
}
