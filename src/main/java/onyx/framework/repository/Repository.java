package onyx.framework.repository;

import java.util.Collection;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

import onyx.framework.repository.exceptions.InvalidSettingsException;

/**
 * Describes a simple filesystem repository whose settings files are managed.
 *
 */
public interface Repository {

	/**
	 * Default settings file name
	 */
	public static final String DEFAULT_SETTINGS_FILE = ".Settings.xml";
	/**
	 * Alternative settings file name
	 */
	public static final String SP_SETTINGS_FILE = ".SPSettings.dat";
	/**
	 * Filename for invalid settings file
	 */
	public static final String INVALID_FILE_NAME = ".invalid";
	/**
	 * Backup file extension
	 */
	public static final String BACKUP_EXTENSION = ".bak";
	
	/**
	 * Gets a NamedNode from a settings file.
	 * @param fileName file to load from
	 * @param createIfNotExist Create a default root if the file does not exist.
	 * @return NamedNode read from the file
	 */
	public NamedNode getSettings(FileObject fileName, boolean createIfNotExist) throws InvalidSettingsException, FileSystemException;
	
	/**
	 * Saves a NamedNode to a given file (DESTRUCTIVE if write access available)
	 * @param node Node to save data to
	 * @param fileName File name and path to save data to
	 */
	public boolean saveSettings(NamedNode node, FileObject fileName) throws InvalidSettingsException;

	/**
	 * Makes a backup copy of a settings file.
	 * @param fileName Source file
	 */
	public void backupSettings(FileObject fileName) throws InvalidSettingsException;

	/**
	 * Gets a collection for the current directory's contents.
	 */
	public Collection<FileObject> getContents() throws FileSystemException;
	
	/**
	 * Gets the root file object associated with this repository
	 */
	public FileObject getRoot();
}
