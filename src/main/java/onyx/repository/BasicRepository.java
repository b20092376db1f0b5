/*
 * Base for file-backed repositories that read and write settings trees through Commons VFS and a
 * pluggable XML strategy. Each instance builds its own strategy from the shared strategyClass at
 * construction. getSettings loads a settings file and, when allowed, restores it from a sibling
 * whose name adds a .bak suffix. saveSettings refreshes that sibling first and then writes the
 * tree.
 */
package onyx.repository;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.framework.repository.NamedNode;
import onyx.framework.repository.Repository;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.framework.utils.FileUtils;
import onyx.repository.strategies.IStrategy;
import onyx.repository.strategies.StAXXMLStrategy;
import onyx.repository.strategies.XMLStrategy;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.UriParser;

public abstract class BasicRepository implements Repository
{

	/**
	 * Root VFS node of this repository
	 */
	private FileObject root;

	/**
	 * VFS manager for handling file opertaions
	 */
	FileSystemManager manager;

	protected static final boolean DEBUG_DELETES;
	static
	{
		// Decided once when the class loads, by whether that file exists relative to the working
		// directory; creating or deleting it later has no effect in a running process.
		DEBUG_DELETES = new File("..\\db", "debugdeletes.txt").exists();
	}

	/**
	 * Strategy for reading/writing information from/to XML file.
	 */
	IStrategy strategy;

	/**
	 * Builds a new repository.
	 * 
	 * @param root
	 *            Root repository node. Pointing to physical repository location
	 */
	protected BasicRepository(FileObject root)
	{
		this.root = root;

		try
		{
			// Any failure to instantiate the configured class leaves the repository on the StAX
			// strategy instead of failing construction.
			strategy = strategyClass.newInstance();
		}
		catch (Exception e)
		{
			strategy = new StAXXMLStrategy();
		}
	}

	/**
	 * XML persistence strategy class, instantiated for each repository
	 */
	static Class<? extends XMLStrategy> strategyClass = StAXXMLStrategy.class;

	public NamedNode getSettings(FileObject file, boolean has_backup) throws InvalidSettingsException, FileSystemException
	{
		// IMAGINARY is the VFS type for a file that does not exist, so a missing settings file
		// fails at once without trying the backup.
		if (file.getType() == FileType.IMAGINARY)
			throw new InvalidSettingsException(file.getURL().getPath());

		NamedNode settings = strategy.load(file);

		/*
		 * If the settings file has been corrupted, then replace the corrupted
		 * file with the backup file.
		 */
		if (settings == null && has_backup)
		{
			FileObject parent = file.getParent();
			if (parent == null)
				throw new InvalidSettingsException(file.getURL().getPath());
			// The base name is URI-encoded before resolving so that characters such as spaces or #
			// are taken literally; for Settings.xml this resolves Settings.xml.bak in the same
			// folder.
			FileObject backup = parent.resolveFile(UriParser.encode(file.getName().getBaseName() + ".bak"));

			if (backup.getType() == FileType.IMAGINARY)
				throw new InvalidSettingsException(file.getURL().getPath());

			/*
			 * Copy the backup file over and try to read the file again
			 */

			FileUtils.copyFiles(file, backup, new AllFileSelector(), true);
			// A null result from the strategy counts as a corrupt file; this second load reads the
			// file after the copy, and a further null is final.
			settings = strategy.load(file);

			if (settings == null)
				throw new InvalidSettingsException(file.getURL().getPath());
		}
		else if (settings == null)
			throw new InvalidSettingsException(file.getURL().getPath());

		return settings;
	}

	public boolean saveSettings(NamedNode rootNode, FileObject file) throws InvalidSettingsException
	{
		// Backup errors are only printed inside backupSettings, so the save still goes ahead when
		// the backup could not be made.
		backupSettings(file);
		return strategy.save(file, rootNode);
	}

	public void backupSettings(FileObject file) throws InvalidSettingsException
	{
		if (file == null)
			throw new InvalidSettingsException(".Settings.xml");

		try
		{
			if (file.getType() == FileType.IMAGINARY)
				return;

			FileObject parent = file.getParent();
			if (parent == null)
				return;

			FileObject backup = parent.resolveFile(UriParser.encode(file.getName().getBaseName() + ".bak"));
			backup.createFile();

			// The two files are passed in the opposite order from the copy in getSettings;
			// createFile above makes sure the .bak file exists first.
			FileUtils.copyFiles(backup, file, new AllFileSelector(), true);
		}
		catch (FileSystemException e)
		{
			e.printStackTrace();
		}
	}

	public Collection<FileObject> getContents() throws FileSystemException
	{
		// The list keeps the order VFS returns and is a new list on each call.
		FileObject[] children = root.getChildren();
		LinkedList<FileObject> ret = new LinkedList<FileObject>();

		for (FileObject child : children)
			ret.add(child);

		return ret;
	}

	public FileObject getRoot()
	{
		return root;
	}
}
