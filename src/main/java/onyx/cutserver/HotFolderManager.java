package onyx.cutserver;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.cutserver.messages.HotFolderListUpdatedMessage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;

/**
 * Class that manages hot folders' on-disk folders that get monitored for CutFileInfo file additions or deletions
 *
 */
public class HotFolderManager implements IHotFolderChangeListener, ISubscriber {

	/**
	 * A pShop root is kept in pShopRootFolderLocations and pShopRootFolders, and also in
	 * hotFolderLocations and hotFolders. Its subdirectories are kept only in pShopSubFolders,
	 * keyed by the root's HotFolder. Locations are stored as absolute paths and matched as exact
	 * strings.
	 */
	LinkedList<String> pShopRootFolderLocations;
	LinkedList<HotFolder> pShopRootFolders;
	LinkedList<String> hotFolderLocations;
	LinkedList<CFIHotFolder> hotFolders;

	/**
	 * removeHotFolder skips every location listed here, so admin resyncs keep them.
	 */
	LinkedList<String> doNotRemoveLocations;

	HashMap<HotFolder, LinkedList<CFIHotFolder>> pShopSubFolders;

	/**
	 * Default constructor that sets up the initial list of folders to monitor.  The following locations are always monitored:
	 * * The default input directory for the application
	 * * The "cutter" directory inside the application home directory
	 * * All directories stored in the user hot folder properties list
	 * Directories that have a "Cutter.info" file in them are pShop installation directories
	 */
	public HotFolderManager() {
		pShopRootFolderLocations = new LinkedList<String>();
		pShopRootFolders = new LinkedList<HotFolder>();
		hotFolderLocations = new LinkedList<String>();
		hotFolders = new LinkedList<CFIHotFolder>();
		doNotRemoveLocations = new LinkedList<String>();

		pShopSubFolders = new HashMap<HotFolder, LinkedList<CFIHotFolder>>();

		// add the application directory folder which is never allowed to be removed
		String application_dir = OnyxApp.getProperty("onyx_home_dir");
		if (application_dir != null) {
			File appFile;
			String cutterLoc = new File(application_dir, "cutter").getAbsolutePath();
			// Cutter.info is created before addHotFolder runs, so isPShopDir sees it and the
			// cutter directory is registered as a pShop root with its subfolders monitored.
			if ((appFile = new File(cutterLoc)).exists()) {
				String cutterInfoLoc = new File(cutterLoc, "Cutter.info").getAbsolutePath();
				appFile = new File(cutterInfoLoc);
				if (!appFile.exists()) {
					try {
						appFile.createNewFile();
					} catch (IOException e) {
					} // failure is OK, just adding 0 byte file to be a pretty way to help identify any potential Cutter Installations
				} 
			} 
			// addHotFolder ignores the path when it is not a directory, but the path is still
			// recorded as protected.
			addHotFolder(cutterLoc);
			doNotRemoveLocations.add(cutterLoc);
		}

		// add the configured input directory which is never allowed to be removed
		String input_dir = CutServerApp.getInputDir();
		if (input_dir != null) {
			addHotFolder(input_dir);
			// The path is stored exactly as getInputDir returned it, not made absolute. Protection
			// therefore applies only when this string equals the monitored location.
			doNotRemoveLocations.add(input_dir);
		}

		// User folders are added after the protected ones, so a user entry for the same absolute
		// path is skipped as a duplicate.
		updateUserHotFolders();
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

	/**
	 * Searches through all monitored folders to find CutFileInfo files that have the specified model name
	 * @param model The model name to search for
	 * @return The collection of CutFileInfo objects
	 */
	public Collection<CutFileInfo> getFileInfoByModel(String model) {
		// Matches from top-level hot folders come first, followed by pShop subfolders in HashMap
		// order, which is unspecified.
		LinkedList<CFIHotFolder> folders = new LinkedList<CFIHotFolder>();
		// add the hot folders
		folders.addAll(hotFolders);
		// add the subfolders next
		for (LinkedList<CFIHotFolder> subFolders : pShopSubFolders.values()) {
			folders.addAll(subFolders);
		}

		// now find jobs in all those folders
		LinkedList<CutFileInfo> infos = new LinkedList<CutFileInfo>();
		for (CFIHotFolder folder : folders) {
			infos.addAll(folder.getFilesByModel(model));
		}
		return infos;
	}

	/**
	 * Adds a hot folder to the list of folders to be monitored for CutFileInfo files.  Checks if the folder is valid/unique and if it is a pShop installation
	 * @param hotFolderLocation The location (full path) of the hot folder to be added
	 */
	private void addHotFolder(String hotFolderLocation) {
		File f;
		// Non-directories, including paths that do not exist, are ignored.
		if (!(f = new File(hotFolderLocation)).isDirectory()) {
			return;
		}
		// Duplicates are detected by absolute path, so a directory given once as relative and once
		// as absolute is registered only once.
		if (pShopRootFolderLocations.contains(f.getAbsolutePath()) || hotFolderLocations.contains(f.getAbsolutePath())) {
			return;
		}
		if (isPShopDir(f)) {
			addPShopRootFolder(f);
		} else {
			addFileHotFolder(f);
		}
	}

	/**
	 * Monitors the specified installation folder and its subfolders for CutFileInfo files
	 * @param f The installation folder
	 */
	private void addPShopRootFolder(File f) {
		pShopRootFolderLocations.add(f.getAbsolutePath());
		HotFolder rootFolder = new HotFolder(f);
		pShopSubFolders.put(rootFolder, new LinkedList<CFIHotFolder>());
		// The root tracks only subdirectories. Each one becomes its own CFIHotFolder in
		// updateRootHotFolderLists.
		rootFolder.setFileFilter(new DirectoryFileFilter());
		rootFolder.setFolderContentsChangeListener(this);
		pShopRootFolders.add(rootFolder);

		// add the root folder as a regular hot folder too
		addFileHotFolder(f);
	}

	/**
	 * Adds the specified folder to the collection of hot folders
	 * @param f The folder to be added
	 */
	private void addFileHotFolder(File f) {
		hotFolderLocations.add(f.getAbsolutePath());
		hotFolders.add(new CFIHotFolder(f));
	}

	/**
	 * Removes a hot folder from the collection of hot folders
	 * @param hotFolderLocation The location (full path) of the hot folder
	 */
	private void removeHotFolder(String hotFolderLocation) {
		// do not allow listed folder to be removed
		if (doNotRemoveLocations.contains(hotFolderLocation)) {
			return;
		}
		if (pShopRootFolderLocations.contains(hotFolderLocation)) {
			removePShopRootFolder(hotFolderLocation);
		} else {
			removeFileHotFolder(hotFolderLocation);
		}
	}

	/**
	 * Removes the folder and any sub-folders contained from the HotFolderManager and from contention
	 * @param hotFolderLocation The location of the folder to be removed
	 */
	private void removePShopRootFolder(String hotFolderLocation) {
		HotFolder rootFolder;
		if ((rootFolder = getRootHotFolderAtLocation(hotFolderLocation)) != null) {
			pShopRootFolderLocations.remove(hotFolderLocation);
			pShopSubFolders.remove(rootFolder);
			pShopRootFolders.remove(rootFolder);
		}
		// The root was also registered as a plain hot folder, so that entry is removed as well.
		removeFileHotFolder(hotFolderLocation);
	}

	/**
	 * Removes the hot folder specified by the location from the collection of hot folders
	 * @param hotFolderLocation The location to remove
	 */
	private void removeFileHotFolder(String hotFolderLocation) {
		if (!hotFolderLocations.contains(hotFolderLocation)) {
			return;
		}
		CFIHotFolder hotFolder;
		if ((hotFolder = getCFIHotFolderAtLocation(hotFolderLocation)) != null) {
			hotFolderLocations.remove(hotFolderLocation);
			hotFolders.remove(hotFolder);
		}
	}

	/**
	 * Synchronizes the list of hot folders with the user hot folders defined in the user application properties
	 */
	private void updateUserHotFolders() {
		// make sure current hot folders are among list retrieved from user preferences
		Collection<String> userFolderLocations = getUserHotFolderLocations();
		for (String location : userFolderLocations) {
			addHotFolder(location);
		}

		// remove old hot folders not in user preferences list (except for the protected folders)
		boolean showUpdate = false;
		LinkedList<String> monitoredLocations = new LinkedList<String>(hotFolderLocations); // copy to iterate in case we remove from list while iterating
		for (String location : monitoredLocations) {
			// Any monitored location missing from the enabled user list is offered for removal.
			// removeHotFolder keeps the protected ones.
			if (!userFolderLocations.contains(location)) {
				removeHotFolder(location);
				showUpdate = true;
			}
		}

		// publish notice of list update
		if (showUpdate) {
			Messenger.publish(this, new HotFolderListUpdatedMessage());
		}
	}

	/**
	 * Updates the collection of monitored root folders (pShop installation folders) and the collection of monitored subfolders
	 * @param root The hot folder to update
	 */
	private void updateRootHotFolderLists(HotFolder root) {
		// folders is the live list stored in pShopSubFolders and is edited in place. locations
		// mirrors it so paths can be compared.
		LinkedList<CFIHotFolder> folders = pShopSubFolders.get(root);
		// convert to actual locations
		LinkedList<String> locations = new LinkedList<String>();
		for (CFIHotFolder f : folders) {
			locations.add(f.getHotFolderLocation());
		}
		// getFiles returns a copy, so the root's next scan cannot disturb this loop.
		Collection<File> files = root.getFiles();
		LinkedList<String> updatedLocations = new LinkedList<String>();
		for (File f : files) {
			updatedLocations.add(f.getAbsolutePath());
			if (!locations.contains(f.getAbsolutePath())) {
				folders.add(new CFIHotFolder(f));
				locations.add(f.getAbsolutePath());
			}
		}
		// drop subfolders that are no longer on disk
		LinkedList<CFIHotFolder> missingFolders = new LinkedList<CFIHotFolder>();
		for (CFIHotFolder f : folders) {
			if (!updatedLocations.contains(f.getHotFolderLocation())) {
				missingFolders.add(f);
			}
		}
		boolean changed = false;
		for (CFIHotFolder f : missingFolders) {
			folders.remove(f);
			changed = true;
		}

		// publish notifications
		if (changed) {
			Messenger.publish(this, new HotFolderListUpdatedMessage());
		}
	}

	/**
	 * Updates the list of Cutter folders if any changes to installations were made
	 */
	public void folderContentsChanged(HotFolder folder) {
		// screen for cutter installations
		if (pShopRootFolders.contains(folder)) {
			// This call comes from a HotFolder scan while that folder's fileLock is held. Only
			// pShop roots registered here are handled.
			updateRootHotFolderLists(folder);
		}
	}

	/**
	 * Resynchronizes the user hot folders when the admin settings have changed
	 */
	public void receiveMessage(Object sender, Message m) {
		if (m.type.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED)) {
			updateUserHotFolders();
		}
	}

	/**
	 * Finds the monitored root folder at that specified location.  Returns null if the folder is not a root folder or not being monitored.
	 * @param location The location of the folder in question
	 * @return The hot folder
	 */
	private HotFolder getRootHotFolderAtLocation(String location) {
		if (!pShopRootFolderLocations.contains(location)) {
			return null;
		}
		// location is guaranteed unique, so we can look through list instead of comparing file references
		for (HotFolder folder : pShopRootFolders) {
			if (folder.getHotFolderLocation().equals(location)) {
				return folder;
			}
		}
		return null;
	}

	/**
	 * Finds the monitored hot folder at that specified location.  Returns null if the folder is not being monitored.
	 * @param location The location of the folder in question
	 * @return The hot folder
	 */
	private CFIHotFolder getCFIHotFolderAtLocation(String location) {
		if (!hotFolderLocations.contains(location)) {
			return null;
		}
		// location is guaranteed unique, so we can look through list instead of comparing file references
		for (CFIHotFolder folder : hotFolders) {
			if (folder.getHotFolderLocation().equals(location)) {
				return folder;
			}
		}
		return null;
	}

	/**
	 * Parses the user application properties for a list of user hot folder directories.  The property is saved as a string with this format: folders are separated by a ";" and the
	 * text "true" or "false" marks that they are enabled to be looked at
	 * @return The collection of enabled folder locations
	 */
	private static Collection<String> getUserHotFolderLocations() {
		LinkedList<String> locations = new LinkedList<String>();
		File f;
		String s;
		StringTokenizer st;
		if ((s = OnyxApp.getProperty("user_hotfolders")) != null) {
			String loc;
			// Tokens are read in pairs, a location followed by its flag. Example:
			// "/jobs/a;true;/jobs/b;false" yields /jobs/a if it is an existing directory, and
			// never /jobs/b. Boolean.valueOf accepts "true" in any case and treats anything else
			// as false.
			st = new StringTokenizer(s, ";");
			while (st.hasMoreTokens()) {
				loc = st.nextToken();
				if (Boolean.valueOf(st.nextToken())) {
					if ((f = new File(loc)).exists() && f.isDirectory()) {
						locations.add(f.getAbsolutePath());
					}
				}
			}
		}
		return locations;
	}

	/**
	 * Checks if the specified directory includes a "Cutter.info" file signifying it's a pShop installation
	 * @param dir The folder to check
	 * @return True if pShop installation, false otherwise
	 */
	private static boolean isPShopDir(File dir) {
		if (dir.isDirectory()) {
			// The name must match "Cutter.info" exactly, including case.
			String[] names = dir.list();
			for (String s : names != null ? names : new String[0]) {
				if (s.equals("Cutter.info")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Accessor for whether or not the specified folder location is one that is being monitored
	 * @param loc The location of the folder in question
	 * @return True if being monitored, false otherwise
	 */
	public boolean isMonitoringFolder(String loc) {
		if (loc == null) {
			return false;
		}
		// first check if any of the hot folders match the input
		for (CFIHotFolder folder : hotFolders) {
			// Unlike the other location lookups in this class, this comparison ignores case.
			if (folder.getHotFolderLocation().compareToIgnoreCase(loc) == 0) {
				return true;
			}
		}

		// now check subfolders
		for (LinkedList<CFIHotFolder> subFolders : pShopSubFolders.values()) {
			// now check if match
			for (CFIHotFolder f : subFolders) {
				if (f.getHotFolderLocation().compareToIgnoreCase(loc) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Filter used to ignore files in lists of files contained within directories being monitored
	 *
	 */
	static class DirectoryFileFilter implements FileFilter {

		/**
		 * pShop roots use this filter, so plain files in an installation directory never cause a
		 * subfolder update.
		 */
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}

	}

}
