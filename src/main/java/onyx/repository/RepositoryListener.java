package onyx.repository;

import java.net.URI;
import java.util.Set;

import org.apache.commons.vfs.FileObject;

/**
 * A repository that wants to hear about changes to its files; it registers with the
 * RepositoryMonitor.
 */
public interface RepositoryListener
{
	/**
	 * @return the files and folders this repository watches
	 */
	public Set<FileObject> getFiles();

	/**
	 * A file was created in one of the watched folders.
	 */
	public void created(FileObject file);

	/**
	 * A watched file was deleted.
	 */
	public void deleted(FileObject file);

	/**
	 * A watched file, or the contents of a watched folder, changed.
	 */
	public void modified(FileObject file);

	/**
	 * @return the address of this repository
	 */
	public URI getURI();
}
