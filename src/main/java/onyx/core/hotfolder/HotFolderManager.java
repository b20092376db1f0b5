/*
 * Keeps one HotFolder per folder; all of them share one scheduled executor and one poll delay.
 * Every HotFolder reports to a single HFListener, which passes events on to this manager's
 * listeners, so those listeners see changes from all folders together. Creating a folder announces
 * its existing files as created before polling starts. Removing a folder stops its polling and
 * then announces its last known files as deleted.
 */
package onyx.core.hotfolder;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.utils.ErrorLog;

/**
 * A single instance for managing HotFolders.  This manager listens to one or more HotFolders for changes 
 * to the folder or its contents.  
 */
public class HotFolderManager {

	/**
	 * Guards hotFolders and listeners; HFListener also takes this lock while it copies the
	 * listener list.
	 */
	final Object lock = new Object();
	
	private final Collection<HotFolder> hotFolders = new LinkedList<HotFolder>();
	/**
	 * Package-private so HFListener can read it.
	 */
	final Collection<IHotFolderListener> listeners = new Vector<IHotFolderListener>();
	private final IHotFolderListener updateListener = new HFListener(this);

	/**
	 * The pool size comes from the hotfolder_numthreads property, default 1, and every HotFolder
	 * schedules its polls here.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(
			OnyxAppHelper.getIntProperty("hotfolder_numthreads", 1), 
			new PriorityThreadFactory(1, "HotFolder Thread"));
	/**
	 * Poll delay in milliseconds, default 2000; each HotFolder waits this long before its first
	 * poll and between polls.
	 */
	private final int updateDelay = OnyxAppHelper.getIntProperty("hotfolder_update_delay", 2000);

	/**
	 * Adds an IHotFolderListener to be informed of changes to the managed HotFolders.
	 * @param listener the listener to be added
	 */
	public void addListener(IHotFolderListener listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(IHotFolderListener listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

	public void createHotFolder(File folder, FileFilter filter, boolean recurse) {
		// A folder that is already managed is ignored; File.equals compares paths, so two
		// different spellings of one folder count as two folders.
		if (getHotFolder(folder) != null) return;
		
		
		// The HotFolder constructor scans the folder once without firing events, so getFiles below
		// already holds its contents.
		HotFolder hotFolder = new HotFolder(folder, filter, recurse, updateDelay, executor);
		

		if (recurse) {
			ErrorLog.getInstance().logInfo("Creating a HotFolder (Recursive): " + hotFolder.getFolderPath());
		}
		else {
			ErrorLog.getInstance().logInfo("Creating a HotFolder: " + hotFolder.getFolderPath());
		}
		
		hotFolder.addListener(updateListener);
		
		synchronized (lock) {
			hotFolders.add(hotFolder);
		}

		// The initial contents are announced before start, so the first poll reports only later
		// changes.
		updateListener.filesCreated(new HotFolderChangeEvent(hotFolder.getFiles()));
		
		hotFolder.start();
	}

	public void removeHotFolder(File folder) {

		HotFolder hotFolder = getHotFolder(folder);
		if (hotFolder == null) return;
		
		// Cancels future polls without interrupting a poll already running.
		hotFolder.stop();
		hotFolder.removeListener(updateListener);

		ErrorLog.getInstance().logInfo("Removing a HotFolder: " + hotFolder.getFolderPath());

		synchronized (lock) {
			hotFolders.remove(hotFolder);
		}

		// Uses the last known files, so listeners can drop everything this folder had reported.
		updateListener.filesDeleted(new HotFolderChangeEvent(hotFolder.getFiles()));
	}
	
	/**
	 * @return a HotFolder if found, or null otherwise
	 */
	private HotFolder getHotFolder(File folder) {
		
		synchronized (lock) {

			for (HotFolder hotFolder : hotFolders) {
				if (hotFolder.getFolder().equals(folder)) {
					return hotFolder;
				}
			}
		}
		
		return null;
	}

	public Collection<File> getFolders() {
		LinkedList<File> folders = new LinkedList<File>();

		synchronized (lock) {
			for (HotFolder hotFolder : hotFolders) {
				folders.add(hotFolder.getFolder());
			}
		}
		
		return folders;
	}

	/**
	 * Concatenates every folder's files; a file seen by two overlapping folders appears twice.
	 */
	public Collection<File> getFiles() {
		LinkedList<File> files = new LinkedList<File>();

		synchronized (lock) {
			for (HotFolder hotFolder : hotFolders) {
				files.addAll(hotFolder.getFiles());
			}
		}
		
		return files;
	}

	public boolean isManagingFile(File file) {
		return getFiles().contains(file);
	}
}
