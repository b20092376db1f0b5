package onyx.framework.hotfolder;

import java.io.File;

/**
 * Receives the files a {@link HotFolder} has moved out of its hot folder.
 */
public interface IFileReceiver {

	/**
	 * Called with each file after it has been moved to the destination folder.
	 */
	public void fileReceived(File transferredFile);
}
