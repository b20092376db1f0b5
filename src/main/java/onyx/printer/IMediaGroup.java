package onyx.printer;

import java.util.Collection;

import onyx.repository.MediaGroupRepository;

/**
 * Defines the media group interface across implementations.
 */
public interface IMediaGroup extends Cloneable, Comparable<IMediaGroup>
{

	/** The user-viewable name, guaranteed not to be null. */
	public String getName();

	/**
	 * Reports whether this implementation allows the given operation; EDIT is the only operation
	 * defined.
	 */
	public boolean isSupported(SupportedOperation operation);

	/**
	 * Return the logging/process name, which is different from the user-viewable
	 * name returned by getName().
	 *
	 * @return The process name.
	 */
	public String getProcessName();

	/** To update the user-viewable name. */
	public void setName(String name);

	/** Clears all medias of this media group. */
	public void clearMedias();

	/** Returns all medias associated with this media collection */
	public Collection<IMedia> getAllMedias();

	/** Returns all of the valid medias */
	public Collection<IMedia> getValidMedias();

	/**
	 * Returns all the valid medias associated with this media group, allowing for
	 * the caller to specify editable only capability.
	 *
	 * @param editableOnly Flag to indicate editability.
	 * @return All medias.
	 */
	public Collection<IMedia> getEditableMedias(boolean editableOnly);

	/** Adds a media */
	public void addMedia(IMedia mediaGroup);

	/** Removes a media */
	public void removeMedia(IMedia mediaGroup);

	/** Get the printer instance this media group belongs to. */
	public IPrinter getPrinter();

	/** Set the printer instance this media group belongs to. */
	public void setPrinter(IPrinter printer);

	/** Connect up to the given repository. */
	public void setRepository(MediaGroupRepository repository);

	/** Returns the repository, if set. */
	public MediaGroupRepository getRepository();

	/** Whether this media group is the default: uncategorized. */
	public boolean isDefaultMediaGroup();

	/**
	 * Saves this media group to the repository, if connected. Saves all media and all
	 * modes, but only non-transient fields in this level.
	 *
	 * @see IFileNode#getSaveState()
	 */
	public void save();

	/** Removes this media group and personality */
	public void remove();

	/** Renames this media group */
	public void rename(String name);

	/** Copies this media group to the given destination. */
	public void copy(String src);

	/**
	 * Creates and return a <b>deep copy</b> of this instance, but copies all information such as
	 * all the medias. When copied in-memory, any <code>IMedia</code> instances are copied, but
	 * the new <em>SWATCHFILES/TABLEFILES/NAME/PARENTFOLDER</em> fields for the copy are
	 * <code>null</code>. The resulting new copy will still have all the information except for
	 * the <code>IFileNode</code> local information.
	 *
	 * @return A deep copy of this instance.
	 */
	public IMediaGroup clone();

	/** @return <code>true</code> when this media group will report normal. */
	public boolean isValid();

	/** Returns the specified media if it exists. */
	public IMedia getMedia(String name);

	/** Maximum length of a media group name. */
	public static final int MAX_NAME_LENGTH = 20;

	/** Represents the default, null mediagroup name. */
	public static final String DEFAULT_GROUP_ID	= "_Ungrouped_";

	/** Represents the translated default name for display in the tree. */
	public static final String DEFAULT_GROUP_DISPLAYNAME = PrintUtils.getString(
			"default_group_name");

	/** Types of supported operations for a media group instance. */
	public enum SupportedOperation { EDIT };
}
