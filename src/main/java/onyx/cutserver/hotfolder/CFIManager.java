package onyx.cutserver.hotfolder;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.core.cutfile.svg.CutFileInfoSVGParser;
import onyx.core.hotfolder.HotFolderChangeEvent;
import onyx.core.hotfolder.HotFolderManager;
import onyx.core.hotfolder.IHotFolderListener;
import onyx.core.hotfolder.LoggingHotFolderListener;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * CutFileInfo Manager
 * 
 * Manages a cache of CutFileInfos from files located in various HotFolders. This class listens to a
 * HotFolderManager to detect when new files are added to any of it's managed HotFolders, and caches
 * the CutFileInfo so that it does not need to be re-read for every call to getInfoByModel() or
 * getInfoByInstance().
 * 
 * This class also supports allowing other classes to listen for changes via the
 * ICutFileInfoListener.
 * 
 */
public class CFIManager implements ISubscriber {

    /**
     * The constructor registers the cut-file listener on this manager before any folders are
     * created, so files found by the first updateHotFolders() are parsed and cached.
     */
    private HotFolderManager hfManager;
    /**
     * Guards fileInfo and listeners; the listener class takes it too, so both sides must share
     * this one object.
     */
    final Object lock = new Object();
    LinkedList<ICutFileInfoListener> listeners;
    CutFileInfoSVGParser parser;
    /**
     * Keyed by file so a repeat create event for the same file is skipped; insertion order keeps
     * results in the order files were found.
     */
    Map<File, CutFileInfo> fileInfo;

    /**
     * Constructor
     * 
     */
    public CFIManager() {
        this(new HotFolderManager());
    }

    /**
     * Constructor
     * 
     * Allows you to specify a HotFolderManager to use. This allows you to configure the
     * HotFolderManager how you wish rather than use the default constructor.
     * 
     * @param manager
     */
    public CFIManager(HotFolderManager manager) {
        hfManager = manager;
        fileInfo = new LinkedHashMap<File, CutFileInfo>();
        listeners = new LinkedList<ICutFileInfoListener>();
        // Parsed with a null argument; every hot-folder file is read through this one parser.
        parser = new CutFileInfoSVGParser(null);

        // Add a listener for the HotFolderManager
        hfManager.addListener(new Listener(this));

        // The logging listener is added only in debug mode and after the cache listener.
        if (OnyxApp.debugMode()) {
            hfManager.addListener(new LoggingHotFolderListener());
        }

        // Get the Input Folder
        String inputFolderName = OnyxApp.getProperty("input_dir");
        if (inputFolderName != null) {
            // Must be set before updateHotFolders(), which compares folders against it to pick the
            // input hot folder's settings.
            inputFolder = new File(inputFolderName);
        }

        // Get the ripQueue Cutter folder
        String ripCutterFolderName = OnyxApp.getProperty("onyx_home_dir") + File.separator
                + "cutter";
        // Always true: concatenation never yields null, so a missing onyx_home_dir gives a folder
        // path starting with "null".
        if (ripCutterFolderName != null) {
            ripQueueCutterFolder = new File(ripCutterFolderName);
        }
        // Runs after both special folders are known, because getUserHotFolderLocations() appends
        // them.
        updateHotFolders();

        Collection<File> folders = hfManager.getFolders();
        // Only logged; the manager still works and may gain folders on a later settings change.
        if (folders == null || folders.isEmpty()) {
            ErrorLog.getInstance().logError("Currently there are no configured HotFolders!");
        }

        // Subscribe to admin settings changed notifications
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

    /**
     * Get all of the known CutFileInfo for a particular device model
     * 
     * @param model
     * @return
     */
    public Collection<CutFileInfo> getInfoByModel(String model) {
        LinkedList<CutFileInfo> values = new LinkedList<CutFileInfo>();
        if (model == null) {
            return values;
        }
        Collection<CutFileInfo> infoValues;
        // The values are copied under the lock, so the loop below walks a snapshot that a
        // concurrent put or remove from the listener cannot disturb.
        synchronized (lock) {
            infoValues = new LinkedList<CutFileInfo>(fileInfo.values());
        }
        for (CutFileInfo info : infoValues) {
            // Entries with a null deviceModel never match, since the call is on the non-null
            // argument.
            if (model.equals(info.deviceModel)) {
                values.add(info);
            }
        }
        return values;
    }

    /**
     * Same as getInfoByModel, matching on deviceInstance; a null instance gives an empty list.
     */
    public Collection<CutFileInfo> getInfoByInstance(String instance) {
        LinkedList<CutFileInfo> values = new LinkedList<CutFileInfo>();
        if (instance == null) {
            return values;
        }
        Collection<CutFileInfo> infoValues;
        synchronized (lock) {
            infoValues = new LinkedList<CutFileInfo>(fileInfo.values());
        }
        for (CutFileInfo info : infoValues) {
            if (instance.equals(info.deviceInstance)) {
                values.add(info);
            }
        }
        return values;
    }

    /**
     * Add a listener to this manager
     * 
     * This class will notify all listeners when the CutFileInfo has changed.
     * 
     * @param listener
     */
    public void addListener(ICutFileInfoListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener from this manager
     * 
     * @param listener
     */
    public void removeListener(ICutFileInfoListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Check is the manager is monitoring a particular folder
     * 
     * @param folder
     * @return
     */
    public boolean isMonitoringFolder(File folder) {
        Collection<File> folders = hfManager.getFolders();
        // Throws if getFolders() returns null, a case the constructor checks for.
        for (File f : folders) {
            if (f.equals(folder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the Manager is managing the specified file
     * 
     * @param file
     * @return
     */
    public boolean isManagingFile(File file) {
        return hfManager.isManagingFile(file);
    }

    /**
     * Messenger Notifications
     */
    @Override
    public void receiveMessage(Object source, Message m) {
        // Any admin-settings change rereads all hot folders, not just hot-folder changes.
        if (m.type.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED)) {
            updateHotFolders();
        }
    }

    /**
     * Force the Manager to update the list of known HotFolders. The HotFolderManager will get an
     * new list of user hotfolders from the application properties
     */
    private void updateHotFolders() {
        Collection<File> folders = getUserHotFolderLocations();
        for (File folder : folders) {
            // Folders that vanished are skipped here and then dropped by the removal loop only if
            // also absent from the list.
            if (folder.exists() && folder.isDirectory()) {
                if (folder.equals(inputFolder)) {
                    // Create the Input Hotfolder
                    hfManager.createHotFolder(folder, new CutFileFilter(), false);
                } else {
                    // The input folder gets false for the last flag and every other folder true.
                    hfManager.createHotFolder(folder, new CutFileFilter(), true);
                }
            }
        }

        // Any HotFolders that are being managed that aren't in the list should be removed.
        Collection<File> managedFolders = hfManager.getFolders();
        for (File f : managedFolders) {
            // Removes while iterating getFolders(); this relies on that collection being a copy or
            // tolerating removal.
            if (!folders.contains(f)) {
                hfManager.removeHotFolder(f);
            }
        }
    }

    /**
     * Get the configured user hotFolder locations
     * 
     * @return
     */
    private Collection<File> getUserHotFolderLocations() {
        LinkedList<File> hotFolders = new LinkedList<File>();
        String locations = OnyxApp.getProperty("user_hotfolders");
        if (locations != null) {

            // Expects name;enabled pairs, for example "C:\\cuts;true;D:\\old;false" gives C:\\cuts
            // only. An odd token count makes nextToken() throw NoSuchElementException.
            StringTokenizer folders = new StringTokenizer(locations, ";");
            while (folders.hasMoreTokens()) {
                String name = folders.nextToken();
                // Any text other than "true", ignoring case, disables the folder.
                boolean enabled = Boolean.valueOf(folders.nextToken());
                if (enabled) {
                    // Only add Folders Which are enabled
                    File folder = new File(name);
                    if (folder.exists() && folder.isDirectory()) {
                        hotFolders.add(folder);
                    }
                }
            }
        }

        // Add the HotFolders that are needed by the cut server, if they arent' already included
        // in the user options:

        // Add this if needed
        if (inputFolder != null && !hotFolders.contains(inputFolder)) {
            hotFolders.add(inputFolder);
        }

        // Add this if needed
        if (!hotFolders.contains(ripQueueCutterFolder)) {
            hotFolders.add(ripQueueCutterFolder);
        }

        return hotFolders;
    }

    private File inputFolder;
    private File ripQueueCutterFolder;

    /**
     * Listens to the HotFolderManager for changes. If the manager picks up a new CutFile the file is
     * read and its CutFileInfo cached in the CFIManager.
     */
    static class Listener implements IHotFolderListener
    {
		/**
		 * Reads and writes the manager's package-private fields directly, always under its lock.
		 */
		final CFIManager cfiManager;
	
		Listener(CFIManager manager)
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
}
