package onyx.printer;

import org.apache.commons.vfs.FileObject;

/**
 * A colour management file (swatch or table) that belongs to a mode data.
 */
public interface ICMSFile
{
	public FileObject getFile();

	/**
	 * @return the file name shown to the user
	 */
	public String getName();

	/**
	 * @return the file name without its extension
	 */
	public String getBaseName();

	/**
	 * @return the extension the file has, or gets when it is created
	 */
	public String getExtension();

	/**
	 * @return true when the file exists and has a known format
	 */
	public boolean isValid();

	public boolean isEncrypted();

	public CMSType getType();

	public String getPath();

	public boolean isLink();

	/**
	 * Deletes the file.
	 */
	public boolean remove();

	/**
	 * Gives the file a new name, keeping its folder and extension.
	 */
	public boolean rename(String name);

	/**
	 * Rereads the file's state from disk.
	 */
	public boolean update();
}
