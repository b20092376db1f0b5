package onyx.core.vfs;

import java.util.Collection;

/**
 * A file or folder of a virtual file system.
 */
public interface FileObject {

	/** @return the folder holding this file, or null for a root */
	public FileObject getParent();

	/** Creates the file; @return true when it was created */
	public boolean createFile();

	/** Creates the folder; @return true when it was created */
	public boolean createFolder();

	public boolean exists();

	/** @return whether this is a file, a folder or does not exist */
	public FileType getType();

	/** @return the name without the path */
	public String getName();

	/** @return the path of the file */
	public String getFullPath();

	public String getURI();

	/** @return the size in bytes */
	public long getSize();

	/** Deletes the file. */
	public void remove();

	/** @return the files of this folder */
	public Collection<FileObject> getChildren();

	/** @return the file of this folder with the name, or null */
	public FileObject getChild(String name);

	/** @return the file the name names, resolved within the scope */
	public FileObject resolveFile(String name, NameScope scope);

	/** @return the files below this folder whose names match the pattern */
	public Collection<FileObject> findFiles(String pattern);

	/** Copies the content of the file into this one. */
	public void copyFrom(FileObject object);

	/** Moves this file to the other. */
	public void moveTo(FileObject object);

	/** @return the content of the file */
	public FileContent getContent();

	/** @return the protocol of the file system */
	public String getProtocol();

	/** Releases the file. */
	public void close();

	/** @return the root of a file system held in this file (e.g. an archive) */
	public FileObject openFileSystem();
}
