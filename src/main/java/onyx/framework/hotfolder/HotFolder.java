package onyx.framework.hotfolder;

import java.io.File;
import java.io.FileFilter;
import java.util.Timer;
import java.util.TimerTask;

import onyx.framework.utils.FileNameCreator;

/**
 * 
 * Simple Hot Folder implementation.  Takes a "hot" folder, where files will be dropped, and
 * a destination folder where files will be taken when being processed.
 * <p>
 * Entries accepted by the filter are moved to the destination folder and passed to the
 * callback function (registered via implementation of the IFileReceiver interface).  Plain
 * files in the hot folder that the filter rejects are deleted.
 * <p>
 * All incoming files are uniquely identified via the onyx.framework.utils.FileNameCreator
 * class.  However, please note the following:
 * <p>
 * Two hot folders -- do not use the same hot and destination identifiers for separate hot folder
 * instantiations!  This can lead to very strange behaviour... files will disappear on you,
 * creators may not know you exist, etc, etc, etc...
 * <p>
 * Do not use the '~' character in your file names.  The system uses this character to create
 * the unique identifier, replacing any '~' in the original name with '_'.
 * 
 * @see onyx.framework.hotfolder.IFileReceiver
 * @see java.io.FileFilter
 *
 */
public class HotFolder{

	final File hotPath;
	final File destinationPath;
	private final Timer timer;
	
	/**
	 * Decides which entries are moved; the same filter also decides which plain files are deleted.
	 */
	final FileFilter filter;
	final IFileReceiver fileReceiver;
	
	/**
	 * Creates a scanable HotFolder.  If the filter's accept() function returns true for an
	 * entry in its hotPath (as defined by the caller), then that entry will be renamed for
	 * identification purposes and passed to the callback function.
	 * <p>
	 * Do not call with File objects identifying the same path for both hotPath and destinationPath.
	 * Doing so can lead to unidentifiable files disappearing from your system.
	 * <p>
	 * This constructor schedules no scans.  Until poll() is called, this Hot Folder will not be
	 * functioning.
	 * 
	 * @param hotPath -- the directory where files will be dropped from the outside world
	 * @param destinationPath -- the directory where files will be taken to for processing
	 * @param fileReceiver -- the callback class that will receive incoming files
	 * @param filter -- the FileFilter that decides which files will be identified
	 */
	public HotFolder(File hotPath, File destinationPath, IFileReceiver fileReceiver, FileFilter filter){
		// These checks only run with assertions enabled; without them a bad path shows up later as
		// a null from listFiles in the scan.
		assert(hotPath.isDirectory());
		assert(hotPath.exists());
		assert(destinationPath.isDirectory());
		assert(destinationPath.exists());
		
		this.hotPath = hotPath;
		this.destinationPath = destinationPath;
		this.fileReceiver = fileReceiver;
		this.filter = filter;
		// The timer thread is not a daemon, so it keeps the JVM alive until close() is called.
		this.timer = new Timer("HotFolder -- " + hotPath.getAbsolutePath());
	}
	
	/**
	 * Creates and immediately queues a folderCheckTask for execution.
	 * Will repeat every poolingLatency milliseconds until potentially canceled by close().
	 * 
	 * @param hotPath -- the directory where files will be dropped from the outside world
	 * @param destinationPath -- the directory where files will be taken to for processing
	 * @param fileReceiver -- the callback class that will receive incoming files
	 * @param filter -- the FileFilter that decides which files will be identified
	 * @param poolingLatency -- dictates how frequently the hotPath will be scanned for files (in ms)
	 */
	public HotFolder(File hotPath, File destinationPath, IFileReceiver fileReceiver, FileFilter filter, int poolingLatency){
		this(hotPath, destinationPath, fileReceiver, filter);
		
		// The first scan runs at once, then repeats every poolingLatency ms measured from each
		// run's start, with fixed delay.
		timer.schedule(new FileCheckTask(), 0, poolingLatency);
	}
	
	/**
	 * Cancels any queued folderCheckTasks.  Does not locate, identify, or otherwise handle any
	 * files between the last run folderCheckTask and the execution of this function.
	 */
	public void close(){
		// After cancel, poll() and further scheduling throw IllegalStateException.
		timer.cancel();
	}
	
	/**
	 * Immediately poll the inbox (after possibly finishing its current poll).  It is a bad
	 * idea to call this in quick succession.
	 */
	public void poll(){
		// Runs on the same single timer thread, so it waits behind any scan already running.
		timer.schedule(new FileCheckTask(), 0);
	}
	
	/**
	 * <ul>
	 * <li>args[0] should be the hot folder path.  This is the folder that is scanned for
	 * incoming files meeting the FileFilter's criteria.
	 * <li>args[1] should be the destination folder path.  This is the folder that the identified
	 * file will be moved to before the callback function is called.
	 * <li>Any additional arguments will not currently be utilized.
	 * </ul>
	 * <p>
	 * The receiver prints each received file and the filter accepts everything; the folder is
	 * scanned every second.
	 * 
	 * @param args -- linear list of arguments
	 */
	public static void main(String[] args){
		new HotFolder(new File(args[0]), new File(args[1]), 
				new IFileReceiver(){
			@Override
			public final void fileReceived(File transferredFile) {
				System.out.println("Received file: " + transferredFile.getAbsolutePath());
			}
		}, 
		new FileFilter(){
			@Override
			public final boolean accept(File pathname) {
				return true;
			}
		},
		1000);
	}

	private class FileCheckTask extends TimerTask{
		@Override
		public void run(){
			/* Propagate files */
			for(File file : hotPath.listFiles(filter)){
				// Each '~' in the name becomes '_' so the single '~' added here marks where the
				// unique ID starts.
				File temp = new File(destinationPath, file.getName().replaceAll("~", "_") + '~' + FileNameCreator.getUniqueID(file));
				// A failed rename, such as across file systems or a name clash, leaves the file in
				// place to be retried on the next scan and skips the callback.
				if(file.renameTo(temp)){
					// The callback runs on the timer thread, so a slow receiver delays every later
					// scan.
					fileReceiver.fileReceived(temp);
				}
			}
			/* Delete plain files the filter rejects */
			for(File dir : hotPath.listFiles(new FileFilter(){
				@Override
				public boolean accept(File pathname) {
					// Directories are never deleted, whether accepted or not.
					if(!filter.accept(pathname) && pathname.isFile())
						return true;
					return false;
				}
			}))
				dir.delete();
		}
	}
}
