package onyx.repository.strategies;

import java.io.File;

import onyx.framework.repository.NamedNode;

import org.apache.commons.vfs.FileObject;

/**
 * Reads and writes a settings tree of named nodes from and to a file.
 */
public interface IStrategy
{
	/**
	 * @return the root node of the file, null when it cannot be read
	 */
	public NamedNode load(FileObject file);

	/**
	 * @return the root node of the file, null when it cannot be read
	 */
	public NamedNode load(File file);

	/**
	 * @return true when the tree was written
	 */
	public boolean save(FileObject file, NamedNode root);
}
