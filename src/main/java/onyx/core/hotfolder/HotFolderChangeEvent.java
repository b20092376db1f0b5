package onyx.core.hotfolder;

import java.io.File;
import java.util.Collection;

/**
 * The files created in or deleted from a hot folder in one scan.
 */
public class HotFolderChangeEvent {

	private final Collection<File> files;

	public HotFolderChangeEvent(Collection<File> files) {
		this.files = files;
	}

	/**
	 * @return the files that were created or deleted
	 */
	public Collection<File> getFiles() {
		return files;
	}
}
