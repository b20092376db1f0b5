package onyx.cutserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Timer;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.ui.UIProperty;
import onyx.framework.utils.ErrorLog;

/**
 * Class that monitors a folder on the local disk for changes to its collection of files.  Notifies other objects if changes occur.
 *
 */
public class HotFolder implements ActionListener {

	/**
	 * Lists of files are exchanged between threads only as copies. The scan holds fileLock for its
	 * whole run, so getFiles waits until a scan has finished.
	 */
	public final static UIProperty UI_LISTPROXY = new UIProperty("HotFolder.UI_LISTPROXY");

	protected String folderLocation;
	protected IActiveObjectDelegate activeDelegate; // Object to actually perform operations
	protected File hotFolder;

	final Object fileLock = new Object();
	@GuardedBy("fileLock")
	protected LinkedList<File> files;

	protected Timer updateTimer;
	protected FileFilter fileFilter;	
	protected int pollingFrequency;

	/**
	 * updating is true from the start of a scan until its Worker response calls updateComplete.
	 */
	private final Object updatingLock = new Object();
	@GuardedBy("updatingLock")
	protected boolean updating;

	protected IHotFolderChangeListener changeListener;

	/**
	 * Constructor that creates an object that monitors the folder at the specified location.  Removes the need for having a reference to a File object in this class.
	 * @param folderLocation The absolute path of the directory to monitor
	 */
	public HotFolder(String folderLocation) {
		// this() must run first because it sets the 1000 ms default that the Timer below is built
		// with.
		this();	
		this.folderLocation = folderLocation;
		hotFolder = new File(this.folderLocation);
		if (!hotFolder.exists()) {
			if (!hotFolder.mkdirs()) {
				ErrorLog.getInstance().logError(getClass() + ": Could Not Create the folder \'" + this.folderLocation + '\'');
			}
		}
		updateTimer = new Timer(pollingFrequency, this);
		updateTimer.start();
	}

	/**
	 * Constructor that creates an object that monitors the specified folder
	 * @param hotFolder The directory to monitor
	 */
	public HotFolder(File hotFolder) {
		this();
		// A null folder still gets a running timer. Each scan then lists nothing.
		if (hotFolder != null) {
			this.folderLocation = hotFolder.getAbsolutePath();
			this.hotFolder = hotFolder;
			if (!this.hotFolder.exists()) {
				if (!this.hotFolder.mkdirs()) {
					ErrorLog.getInstance().logError(getClass() + ": Could Not Create the folder \'" + this.folderLocation + '\'');
				}
			}
		}
		updateTimer = new Timer(pollingFrequency, this);
		updateTimer.start();		
	}

	/**
	 * Constructor that creates an object that monitors the folder at the specified location with the specified polling interval.  Removes the need for having a reference to a File object in this class.
	 * @param folderLocation The absolute path of the directory to monitor
	 * @param frequency The frequency, in milliseconds, that the directory will be examined
	 */
	public HotFolder(String folderLocation, int frequency) {
		this(folderLocation);
		// Zero or negative frequencies are ignored, and the 1000 ms default stays in force.
		if (frequency > 0) {
			setPollingFrequency(frequency);
		}
	}

	/**
	 * Constructor that creates an object that monitors the specified folder with the specified polling interval
	 * @param hotFolder The directory to monitor
	 * @param frequency The frequency, in milliseconds, that the directory will be examined
	 */
	public HotFolder(File hotFolder, int frequency) {
		this(hotFolder);
		if (frequency > 0) {
			setPollingFrequency(frequency);
		}
	}

	/**
	 * Private default constructor that initializes the frequently used objects
	 */
	private HotFolder() {
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		files = new LinkedList<File>();
		changeListener = null;
		fileFilter = null;
		pollingFrequency = 1000; // poll every second
		updating = false;
	}

	/**
	 * Sets the file filter used to determine which files and directories in the directory being monitored to keep track of
	 * @param fileFilter The filter
	 */
	public void setFileFilter(final FileFilter fileFilter) {
		// If queueActiveMethod reports that it queued the call, this invocation returns and the
		// queued message repeats it. The field is only assigned by a run that was not queued.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setFileFilter(fileFilter);
			}
		})) {
			return;
		}
		this.fileFilter = fileFilter;
	}

	/**
	 * Set the frequency that on-disk folders will be checked for file changes
	 * @param pollingFrequency The polling frequency, in milliseconds
	 */
	public void setPollingFrequency(final int pollingFrequency) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setPollingFrequency(pollingFrequency);
			}
		})) {
			return;
		}
		this.pollingFrequency = pollingFrequency;
		// Stopping before starting again discards the tick that was pending under the old
		// interval.
		if (updateTimer.isRunning()) {
			updateTimer.stop();
		}
		updateTimer.setDelay(this.pollingFrequency);
		updateTimer.start();
	}

	/**
	 * Accessor for the absolute path of the directory being monitored
	 * @return The absolute path
	 */
	public String getHotFolderLocation() {
		return folderLocation;
	}

	/**
	 * Accessor for the File object that represents the directory being monitored
	 * @return The directory
	 */
	public File getHotFolder() {
		return hotFolder;
	}

	/**
	 * Creates a copy of the files/directories that are in the folder and dictated by the current file filter
	 * @return The collection of files
	 */
	public Collection<File> getFiles() {
		// The copy lets callers iterate without holding fileLock while a scan rewrites the list.
		LinkedList<File> copy;
		synchronized(fileLock) {
			copy = new LinkedList<File>(files);
		}
		return copy;
	}

	/**
	 * Creates a collection of the names of all the files stored in the collection of files
	 * @return The collection of file names
	 */
	public Collection<String> getFileNames() {
		LinkedList<String> names = new LinkedList<String>();
		for (File file : getFiles()) {
			names.add(file.getName());
		}
		return names;
	}

	/**
	 * Assigns the object to be notified on folder content changes
	 * @param changeListener The object that performs responses to changes in the monitored directory
	 */
	public void setFolderContentsChangeListener(IHotFolderChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Checks the monitored directory for added or deleted files
	 */
	protected void updateFileList() {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				updateFileList();
			}
		})) {
			return;
		}
		// The flag is set before the Worker is created. A timer tick that arrives during the scan
		// sees it and does not start a second scan.
		synchronized(updatingLock) {
			updating = true;
			IResponse response = new IResponse() {
				public void respond() {
					updateComplete();
				}
			};
			new Worker(new UpdateWorkerMessage(), response);
		}
	}

	/**
	 * Sets the updating flag to false
	 */
	protected void updateComplete() {
		synchronized(updatingLock) {
			updating = false;
		}
	}

	/**
	 * Performs an update check whenever the timer fires
	 * @param e The timer's Action event
	 */
	public void actionPerformed(ActionEvent e) {
		// Only this object's own updateTimer triggers a scan. updateFileList re-enters
		// updatingLock on the same thread, which Java monitors allow.
		if (e.getSource() == updateTimer) {
			synchronized(updatingLock) {
				if (!updating) {
					updateFileList();
				}
			}
		}
	}

	/**
	 * Class that performs any I/O operations required to update the list of files so the events being processed on the EDT stay as short as possible
	 *
	 */
	class UpdateWorkerMessage implements IWorkMessage {

		public void performWork(Worker worker) {
			synchronized(fileLock) {
				boolean changed = false;
				// put files currently contained within the managed folder in the collection
				LinkedList<File> diskFiles = new LinkedList<File>();
				// A missing or null folder gives an empty disk list, so every tracked file is then
				// reported as removed.
				if (hotFolder != null && hotFolder.exists()) {
					File[] listedFiles;
					if (fileFilter != null) {
						listedFiles = hotFolder.listFiles(fileFilter);
					} else {
						listedFiles = hotFolder.listFiles();
					}
					if (listedFiles != null) {
						for (File file : listedFiles) {
							diskFiles.add(file);
						}
					}
				}

				// check for new files
				for (File file : diskFiles) {
					// Membership uses File.equals, which compares abstract paths. Example: tracked
					// [a, b] and on disk [b, c] adds c here and removes a below, with one
					// notification.
					if (!files.contains(file)) {
						files.add(file);
						changed = true;
					}
				}

				// check for removed files
				LinkedList<File> removedFiles = new LinkedList<File>();
				for (File file : files) {
					if (!diskFiles.contains(file)) {
						removedFiles.add(file);
						changed = true;
					}
				}
				// Removals are applied after the loop over files finishes, because removing while
				// iterating the same list would throw ConcurrentModificationException.
				for (File file : removedFiles) {
					files.remove(file);
				}

				// The listener runs inside the scan with fileLock still held. It can call getFiles
				// on this thread because the lock is reentrant, but other threads wait until it
				// returns.
				if (changed && changeListener != null) {
					changeListener.folderContentsChanged(HotFolder.this);
				}
			}
		}

	}

}
