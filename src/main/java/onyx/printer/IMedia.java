package onyx.printer;

import java.util.ArrayList;
import java.util.Collection;

import onyx.repository.MediaRepository;

/**
 * Defines the media interface across implementations.
 * <br>
 * A media is a collection of configurations. If those configurations describe 
 * different types of files, so be it. It's up to the application components
 * to deal with the differences. 
 */
public interface IMedia extends Cloneable, Comparable<IMedia>
{
	/**
	 * Indicates what operations are supported by this IMedia implementation.
	 * 
	 * @param operation The operation.
	 * @return True/false.
	 */
	public boolean isSupported(SupportedOperation operation);

	/**
	 * The name of this media as it appears in it's repository. For
	 * hierarchical repositories, those are stripped out: the name is just the
	 * file/mode name.
	 * 
	 * @return The "real" name, the internal name.
	 */
	public String getName();

	/**
	 * Media has a possible group of modes and it's associated group. The
	 * returned name is created: <br>
	 * <code>mediagroup name</code>/<code>media name</code>
	 * 
	 * @return The media name within its group.
	 */
	public String getFullName();

	/**
	 * Returns the full name for this media. If this media has an associated
	 * group, the returned name is:
	 * <code>mediagroup name</code>/<code>media name</code> <br>
	 * If not part of a group, this returns the same as <code>getFullName()</code>.
	 * 
	 * @see IMedia#getFullName()
	 * @return The full media name with group prepended, if set.
	 */
	public String getNameWithMediaGroup();

	/**
	 * Sets the name of this object in the repository when not connected to a
	 * repository. Will change <code>getFullName()</code> if no media group
	 * associated.
	 */
	public void setName(String name);

	/**
	 * Gets the media group that contains this media. A media may be only a
	 * member of a single media group.
	 * 
	 * @return the mediaGroup
	 */
	public IMediaGroup getMediaGroup();

	/**
	 * Connect up to the given repository.
	 * @param repository The repository.
	 */
	public void setRepository(MediaRepository repository);

	/**
	 * Returns the repository, if set.
	 * @return The repository or null.
	 */
	public MediaRepository getRepository();
	
	/**
	 * Clears just this media's modes
	 */
	public void clearModes();

	/**
	 * Set the media group associated with this media instance. If set to null,
	 * the media group is removed and <code>NAME</code> becomes its full name.
	 * This can be used along with the <code>addMode()</code> method to build a
	 * media.
	 * 
	 * @see IMediaGroup#addMedia(IMedia)
	 */
	public void setMediaGroup(IMediaGroup mediaGroup);

	/**
	 * Gets a list of resolution scaling adjustments for this media.
	 * 
	 * @return a list of resolution scaling adjustments
	 */
	public Collection<ResScaleAdjust> getResScaleAdjusts();

	/**
	 * Adds a resolution scaling adjustment to the media <code>media</code>.
	 * 
	 * @see #getResScaleAdjusts()
	 * @param ra A ResScaleAdjust data structure.
	 */
	public void addResScaleAdjust(ResScaleAdjust ra);

	/**
	 * Returns all of the pages sizes associated with this media.
	 * 
	 * @return All associated page sizes.
	 */
	public Collection<PageSize> getPageSizes();

	/**
	 * Given a name, get the matching PageSize.
	 * 
	 * @param psName The pagesize name to match.
	 * @return The PageSize instance or null if not found.
	 */
	public PageSize getPageSizeFromName(String psName);

	/**
	 * Adds a page size to the media <code>media</code>.
	 * 
	 * @param pageSize The page size to add.
	 * @see #getPageSizeFromName(String)
	 */
	public void addPageSize(PageSize pageSize);

	/**
	 * Removes a page to the media and fixes the mode page sizes to reflect the deletion.
	 * 
	 * @param pageSize The page size to remove
	 */
	public void removePageSize(PageSize pageSize);

	/**
	 * Sets the color setup for only this Media, not the <code>GLOBAL_COLOR_SETUP</code>.
	 * 
	 * @param colorInfo the colorInfo to set
	 */
	public void setColorInfo(ColorInfo colorInfo);

	/**
	 * Gets the color setup for only this Media. If this Media is customized, that
	 * color info will be returned. If not, then color info changes in the
	 * <code>GLOBAL_COLOR_SETUP</code> printer will be returned.
	 * 
	 * @return the colorInfo
	 */
	public ColorInfo getColorInfo();

	/**
	 * Get the color to use in labels for this media. Note that that the same
	 * media on multiple printers could be different colors.
	 * 
	 * @return The AWT color. See <code>ColorUtil</code> for assistance with
	 *         creation and persistance.
	 */
	public int getLabelColor();

	/**
	 * Sets the color to use in labels for this media.
	 * 
	 * @param labelColor The color of this media.
	 */
	public void setLabelColor(int labelColor);

	/**
	 * Fetches the ink configuration to use with this media. If not set, then
	 * the currently set printer ink configuration is used.
	 * 
	 * @return the inkConfig
	 */
	public InkConfig getInkConfig();

	/**
	 * Sets the ink configuration to use with this media. If set to true, the
	 * <code>GLOBAL_INK_CONFIG</code> key is cleared. Otherwise, the value is
	 * set.
	 * 
	 * @param inkConfig The inkConfig to set.
	 */
	public void setInkConfig(InkConfig inkConfig);

	/**
	 * Returns all modes for this media, even invalid ones.
	 * 
	 * @return All child modes.
	 */
	public ArrayList<IMode> getAllModes();

	/**
	 * Returns the valid modes associated with this media.
	 * 
	 * @return The modes.
	 */
	public ArrayList<IMode> getValidModes();

	/**
	 * Returns the modes associated with this media, allowing for the caller to
	 * specify editable only capability.
	 *
	 * @param editableOnly Flag to indicate editability.
	 * @return All modes.
	 */
	public ArrayList<IMode> getEditableModes(boolean editableOnly);

	/**
	 * Returns the IMedia as a string.
	 * 
	 * @return The full name
	 */
	@Override
	public String toString();

	/**
	 * Adds a mode to this media in memory and <em>all</em> existing mode
	 * datas.
	 * 
	 * @param add
	 *            Mode to add. Must be a valid mode instance.
	 */
	public void addMode(IMode add);

	/**
	 * Removes the mode from memory and <em>all</em> existing mode
	 * datas.
	 * 
	 * @param remove
	 *            Mode to remove. Must be a valid mode instance.
	 */
	public void removeMode(IMode remove);

	/**
	 * Saves this media to the repository, if connected. Saves all modes, all
	 * mode datas, and non-transient fields depending on the file's state.
	 * 
	 * @see IFileNode#getSaveState()
	 */
	public void save();

	/**
	 * Removes this media and all personality files (xml) files and the
	 * subdirectory from the media group in central memory.
	 */
	public void remove();

	/**
	 * Renames this media. It should be currently connected to the repository in
	 * order to use the conflict resolution mechanisms in the repository. Any
	 * changes are seen immediately, unlike <code>save()</code>. Also updates
	 * the <code>IFileNode</code> components.
	 * 
	 * @param newMediaName New media name.
	 */
	public void rename(String newMediaName);

	/**
	 * Copies this media to the given destination. Media names are not
	 * hierarchical, so only the copy's name is necessary. If connected to the
	 * repository, changes are persisted to disk and all existing mode data
	 * directories are restructured (renamed). If running disconnected, only
	 * changes to the media name are made.
	 * <p>
	 * Copying the media will refresh all subordinate mode datas if connected to
	 * the repository.
	 * </p>
	 * 
	 * @param copyName The new copy name.
	 * @return The copied media, already set with a repository if connected.
	 */
	public IMedia copy(String copyName);

	/**
	 * Moves this media to the given media group. If connected, updates the
	 * repository to maintain consistency. Points to the same
	 * <code>IModeData</code> instances
	 * 
	 * @param mediaGroup The media's new owner.
	 * @return The 'copied' instance (only pointers to the media group have
	 *         changed).
	 */
	public IMedia copy(IMediaGroup mediaGroup);

	/**
	 * Creates and return a deep copy of this instance. Note that when copied
	 * in-memory, any <code>IMode</code> instances are copied, but the new
	 * <em>SWATCHFILES/TABLEFILES/NAME/</em> fields for the copy are <code>null</code>.
	 * 
	 * @return A deep copy of this instance.
	 */
	public IMedia clone();

	/**
	 * @return <code>true</code> when this media will report normal.
	 */
	public boolean isValid();

	/**
	 * Checks if the given operation can be performed on this media.
	 * 
	 * @param check Whether to check if this is editable.
	 * @return True if valid for saving/copying/cloning.
	 */
	public boolean isEditable(boolean check);

	/**
	 * Sets if this media is valid.
	 */
	public void setValid(boolean valid);

	/**
	 * Returns a mode, if any, from this media that has the same name.
	 * 
	 * @param modeName The name of the mode to return.
	 * @return The mode with the matching name or null.
	 */
	public IMode getMode(String modeName);

	/**
	 * Returns a PageSize from this media that has the same name.
	 * 
	 * @param pageSizeName The name of the pageSize to return
	 * @return The pageSize with the matching name or null
	 */
	public PageSize getPageSize(String pageSizeName);

	/**
	 * Adds an IModeData to this media.
	 * 
	 * @param add The mode data to add.
	 */
	public void addModeData(IModeData add);

	/**
	 * Removes the mode data from this media.
	 * 
	 * @param remove The mode data to remove.
	 */
	public void removeModeData(IModeData remove);

	/**
	 * Returns a (possibly empty) collection of mode data associated with this media.
	 * 
	 * @return All mode data associated with this media.
	 */
	public Collection<IModeData> getModeData();

	/**
	 * Returns a collection of mode data associated with this media, of the
	 * given type. The returned list is never null, but may be empty.
	 * 
	 * @param type
	 * @return All mode data associated with this media, limited to the given
	 *         type.
	 */
	public Collection<IModeData> getModeData(CMSType type);

	/**
	 * Creates and returns a "shared" (using the swatch and table file objects
	 * from the specified mode data) of the other modes, but does not add it to
	 * the mode data collection. Note that no deep copy is made and the shared
	 * flag is set on both modes (the instance returned and the instance it's
	 * sharing with).
	 * 
	 * @param source The source mode data instance, the master object.
	 * @return A new mode data with the swatch/table objects shared with the
	 *         master object.
	 */
	public IModeData createSharedModeData(IModeData source);

	/**
	 * Sets the pass info list of this media.
	 *
	 * @param globalPass passInfoList
	 */
	public void setPassInfo(ArrayList<PassInfo> globalPass);

	/**
	 * Adds an passInfo into media.
	 *
	 * @param passInfo The passInfo added into listPassInfo
	 */
	public void addPassInfo(PassInfo passInfo);

	/**
	 * Removes an passInfo from media.
	 *
	 * @param passInfo The passInfo to remove.
	 */
	public void removePassInfo(PassInfo passInfo);

	/**
	 * Returns a (possibly empty) collection of passInfo associated with this media.
	 *
	 * @return All passInfo associated with this media.
	 */
	public Collection<PassInfo> getPassInfo();

	/** Maximum length of a media name. */
	public final static int MAX_NAME_LENGTH = 57;

	/** Types of supported operations for a media instance. */
	public enum SupportedOperation { EDIT, MODE_DATA, SETTINGS };
}
