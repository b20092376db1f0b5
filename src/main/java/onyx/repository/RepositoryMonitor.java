package onyx.repository;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileObject;

/**
 * This is a singleton class used for monitoring changes to the files in the
 * repository. It is shared between all registered repository listeners; each
 * listener that wants to be told about file system changes registers with
 * this instance.
 */
public class RepositoryMonitor implements FileListener {

	/** Singleton instance of this class */
	private static RepositoryMonitor monitorInstance = null;

	/** File monitor used to listen for file changes */
	private RepositoryFileMonitor fileMonitor;

	/** List of registered file listeners */
	private Set<WeakReference<RepositoryListener>> listeners = new HashSet<WeakReference<RepositoryListener>>();

	/** Keeps track of the number of times each file has been added */
	private Map<FileObject, Integer> countMap = new HashMap<FileObject, Integer>();

	/**
	 * Constructor does nothing so that noone can directly instantiate this
	 * class.
	 */
	private RepositoryMonitor() {
		// Do nothing
	}

	/**
	 * Used to access the singleton instance of this class. Will create a new
	 * instance if one hasn't already been created.
	 * 
	 * @return the singleton instance of this class
	 */
	public synchronized static RepositoryMonitor getInstance() {
		if (monitorInstance == null) {
			monitorInstance = new RepositoryMonitor();
		}
		return monitorInstance;
	}

	/**
	 * Used to register interest in the listener's set of files. Files can be
	 * registered by individual file objects as well as folder file objects.
	 * 
	 * @param listener
	 *            the listener to call when a file changes
	 */
	public synchronized void addListener(RepositoryListener listener) {
		// Add listener to our list
		listeners.add(new WeakReference<RepositoryListener>(listener));

		// If the file monitor is active, add the new file here.
		if (fileMonitor != null) {
			Set<FileObject> files = listener.getFiles();
			for (FileObject file : files) {
				addFile(file);
			}
		}
	}

	/**
	 * Used to remove interest in the listener's set of files.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public synchronized void removeListener(RepositoryListener listener) {
		// WeakReference uses identity equality, so match on the referent
		Iterator<WeakReference<RepositoryListener>> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().get() == listener) {
				iterator.remove();
			}
		}

		if (fileMonitor != null) {
			for (FileObject file : listener.getFiles()) {
				removeFile(file);
			}
		}
	}

	@Override
	public synchronized void fileChanged(FileChangeEvent changeEvent) {
		FileObject changedObject = changeEvent.getFile();
		// Ignore the lock file - this isn't an error
		String basename = changedObject.getName().getBaseName();
		if (basename.equals(".lock")) {
			return;
		}

		// Prevent concurrent access exceptions
		Set<WeakReference<RepositoryListener>> listenersKeys = new HashSet<WeakReference<RepositoryListener>>(
				listeners);
		for (WeakReference<RepositoryListener> next : listenersKeys) {
			RepositoryListener listener = next.get();
			if (listener != null
					&& listener.getFiles().contains(changedObject)) {
				listener.modified(changedObject);
			}
		}

	}

	@Override
	public synchronized void fileCreated(FileChangeEvent changeEvent) throws Exception {
		FileObject changedObject = changeEvent.getFile();
		// Ignore the lock file - this isn't an error
		String basename = changedObject.getName().getBaseName();
		if (basename.equals(".lock")) {
			return;
		}

		// Prevent concurrent access exceptions
		Set<WeakReference<RepositoryListener>> listenersKeys = new HashSet<WeakReference<RepositoryListener>>(
				listeners);
		for (WeakReference<RepositoryListener> next : listenersKeys) {
			// A created file is not yet in any listener's set, so listeners are matched on the new
			// file's parent folder.
			RepositoryListener listener = next.get();
			if ((listener != null)
					&& listener.getFiles().contains(changedObject.getParent())) {
				listener.created(changedObject);
			}
		}

	}

	@Override
	public synchronized void fileDeleted(FileChangeEvent changeEvent) throws Exception {
		FileObject changedObject = changeEvent.getFile();
		// Ignore the lock file - this isn't an error
		String basename = changedObject.getName().getBaseName();
		if (basename.equals(".lock")) {
			return;
		}

		// Prevent concurrent access exceptions
		Set<WeakReference<RepositoryListener>> listenersKeys = new HashSet<WeakReference<RepositoryListener>>(
				listeners);
		for (WeakReference<RepositoryListener> next : listenersKeys) {
			RepositoryListener listener = next.get();

			// Only notify listeners which care about this file or its parent.
			if (listener != null) {
				// A deleted watched file is reported as deleted. A deleted child of a watched
				// folder is reported as a change to that folder.
				Set<FileObject> fileList = listener.getFiles();
				if (fileList.contains(changedObject)) {
					listener.deleted(changedObject);
				} else if (fileList.contains(changedObject.getParent())) {
					listener.modified(changedObject.getParent());
				}
			}
		}

	}

	/**
	 * Starts the repository file change monitoring process. Once this method is
	 * called, the repository monitor will notify all of the registered file
	 * listeners when a file change occurs.
	 */
	public synchronized void start() {
		if (fileMonitor == null) {
			fileMonitor = new RepositoryFileMonitor(this);
		}
		// Only direct children of registered folders are watched.
		fileMonitor.setRecursive(false);

		// Registers every live listener's files before starting, so each count matches the number
		// of listeners holding that file.
		for (WeakReference<RepositoryListener> next : listeners) {
			RepositoryListener listener;
			if ((listener = next.get()) != null) {
				for (FileObject objectToAdd : listener.getFiles()) {
					addFile(objectToAdd);
				}
			}
		}

		fileMonitor.start();
	}

	/**
	 * Stops the repository file change monitoring process. Once this method is
	 * called, the repository monitor will not notify the registered file
	 * listeners of file change events. When it is restarted, however,
	 * registered listeners will start to receive notifications again.
	 */
	public synchronized void stop() {
		// Releases one count per listener file, mirroring start(), so the counts return to zero.
		// This method can be called when the monitor is not running.
		if (fileMonitor != null) {
			for (WeakReference<RepositoryListener> next : listeners) {
				RepositoryListener listener;
				if ((listener = next.get()) != null) {
					for (FileObject objectToRemove : listener.getFiles()) {
						removeFile(objectToRemove);
					}
				}
			}
			fileMonitor.stop();
		}
		fileMonitor = null;
	}

	/**
	 * Registers interest in a single file. Since the monitor uses reference
	 * counts, this method adds the file to the file monitor if it isn't already
	 * registered and otherwise adds 1 to its reference count.
	 * 
	 * @param file
	 *            the file to add
	 */
	private void addFile(FileObject file) {
		if (!countMap.containsKey(file)) {
			countMap.put(file, 1);
			// Make sure the file gets added to the file monitor
			fileMonitor.addFile(file);
		} else {
			Integer count = countMap.get(file);
			countMap.put(file, ++count);
		}
	}

	/**
	 * Removes interest in a single file. This method will subtract 1 from the
	 * file's reference count and only really unregister if this was the final
	 * reference to the file.
	 * 
	 * @param file
	 *            the file to remove
	 */
	private void removeFile(FileObject file) {
		// If the file isn't in the map, just remove it from the file monitor
		if (!countMap.containsKey(file)) {
			fileMonitor.removeFile(file);
		} else {
			// Decrement the reference count, unregistering on the last one
			Integer count = countMap.get(file);
			// For example, a file held by two listeners has count 2. The first release makes it 1,
			// and only the second release removes it from the monitor.
			if (count == 1) {
				countMap.remove(file);
				fileMonitor.removeFile(file);
			} else {
				countMap.put(file, --count);
			}
		}
	}

	@Override
	protected void finalize() {
		try {
			stop();
			super.finalize();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable escape without being declared. The return
		// type lets callers write "throw rethrow(e)", but no value is ever returned.
		throw (T) thrown;
	}
}
