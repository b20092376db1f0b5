package onyx.core.hotfolder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.utils.ErrorLog;

/**
 * Represents a folder that is monitored by the hotfolder system. 
 */
public class HotFolder {

	/**
	 * Guards knownFiles and updateFuture; listener callbacks run outside it so a listener can call
	 * back into this folder without deadlock.
	 */
	private final Object lock = new Object();
	
	private final Vector<IHotFolderListener> listeners = new Vector<IHotFolderListener>();
	private final Vector<File> knownFiles = new Vector<File>();

	private final File hotFolder;
	private final FileFilter fileFilter;
	private final boolean recurse;
	private int delay;
	
	private ScheduledExecutorService executor;
	private ScheduledFuture<?> updateFuture;

	public HotFolder(String folder, boolean recurse) {
		this(folder, null, recurse);
	}

	public HotFolder(String folder, FileFilter filter, boolean recurse) {
		
		// One-second poll on a fresh single-thread executor per folder; this executor is never
		// shut down here.
		this(new File(folder), filter, recurse, 1000, Executors.newScheduledThreadPool(1, new PriorityThreadFactory(1)));
	}

	public HotFolder(File folder, FileFilter filter, boolean recurse, int delay, ScheduledExecutorService executor) {
		this.fileFilter = filter;
		this.recurse = recurse;
		this.delay = delay;
		this.executor = executor;
		hotFolder = folder;
		
		if (!hotFolder.exists()) {
			ErrorLog.getInstance().logError("The HotFolder cannot correctly monitor this location.  The file at " + folder + " does not exist!");
		}
		else if (!hotFolder.isDirectory()) {
			ErrorLog.getInstance().logError("The HotFolder cannot correctly monitor this location.  The path " + folder + " does not specify a folder!");
		}

		// Seeds the known set without firing events, so files already present are not reported as
		// created on the first poll.
		updateKnownFiles(false);
	}
	
	/**
	 * TODO: don't allow duplicate listeners (?);
	 * @param listener IHotFolderListener to be added
	 */
	public void addListener(IHotFolderListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IHotFolderListener listener) {
		listeners.remove(listener);
	}
	
	public void start() {
		synchronized (lock) {
			
			// Calling start twice schedules a second task and loses the handle to the first, which
			// stop can then no longer cancel.
			updateFuture = executor.scheduleWithFixedDelay(new FolderMonitorTask(), delay, delay, TimeUnit.MILLISECONDS);
		}
	}

	public void stop() {

		synchronized (lock) {
			if (updateFuture != null) {
				// Lets a scan already in progress finish; it may still fire events after stop
				// returns.
				updateFuture.cancel(false);
			}
		}
	}

	public File getFolder() {
		return hotFolder;
	}
	
	public String getFolderPath() {
		try {
			return hotFolder.getCanonicalPath();
		} catch (IOException e) {
			ErrorLog.getInstance().logError(e.getLocalizedMessage());
		}
		
		// Falls back to the absolute path when canonical resolution fails, so this never returns
		// null.
		return hotFolder.getAbsolutePath();
	}

	public Collection<File> getFiles() {
		synchronized (lock) {
			// Returns a copy so callers can iterate while the poll thread replaces the contents.
			return new LinkedList<File>(knownFiles);
		}
	}
	
	// TODO: should an update post an update event at the same time? should this be a "force update"?
	final void updateKnownFiles(boolean fireEvents) {
		// Hash sets make the two difference loops linear; File equality is by path, so a renamed
		// file shows up as one removal plus one addition.
		Collection<File> oldFiles = new HashSet<File>();
		Collection<File> newFiles = new HashSet<File>();
		Collection<File> added = new LinkedList<File>();
		Collection<File> removed = new LinkedList<File>();

		synchronized (lock) {
			// get the old files.
			oldFiles.addAll(knownFiles);
		}
		
		newFiles.addAll(getAllChildFiles(hotFolder, recurse));

		// are there any files in the new files that are not in the old files?
		// (added)
		for (File file : newFiles) {
			if (!oldFiles.contains(file)) {
				added.add(file);
			}
		}
		// any files in the old files that are not in the new files? (removed)
		for (File file : oldFiles) {
			if (!newFiles.contains(file)) {
				removed.add(file);
			}
		}
		
		boolean updated = false;

		// With fireEvents false the known set is still updated, but no listener is told.
		if (fireEvents && (!added.isEmpty() || !removed.isEmpty())) {
			updated = true;
		}
		
		// Only post an update if one has occurred.
		if (!added.isEmpty() || !removed.isEmpty()) {

			synchronized (lock) {
				// Replaces the set with the scan result, rather than applying the diff, so it
				// always matches the latest scan.
				knownFiles.clear();
				knownFiles.addAll(newFiles);
			}

			if (updated) {
				for (IHotFolderListener listener : listeners) {

					// Each listener gets created before deleted, and each call gets a new event
					// object.
					if (!added.isEmpty()) {
						listener.filesCreated(new HotFolderChangeEvent(added));
					}
					
					if (!removed.isEmpty()) {
						listener.filesDeleted(new HotFolderChangeEvent(removed));
					}
				}
			}
		}
	}

	private Collection<File> getAllChildFiles(File hotFolder, boolean recurse) {
		
		LinkedList<File> children = new LinkedList<File>();

		// A monitored path that is a plain file counts as its own only child.
		if (hotFolder.isFile()) {
			children.add(hotFolder);
		}
		else {
		
			// The filter applies to folders too, so a subfolder it rejects is never descended
			// into.
			File[] files = hotFolder.listFiles(fileFilter);
			// a missing or unreadable folder has no children
			if (files == null) {
				return children;
			}
		
			for (File child : files) {
				if (child.isFile()) {
					children.add(child);
				}
				else if (recurse) {
					// Subfolders are only descended when recurse is set; otherwise they are left
					// out.
					children.addAll(getAllChildFiles(child, true));
				}
			}
		}
		
		return children;
	}
			
	private class FolderMonitorTask implements Runnable {
		@Override
		public void run() {
			try {
				updateKnownFiles(true);
			} catch (RuntimeException e) {
				// Logged rather than rethrown, so this poll's failure does not end the schedule.
				ErrorLog.getInstance().logError("HotFolder poll of " + hotFolder + " failed: " + e);
			}
		}
	}
}
