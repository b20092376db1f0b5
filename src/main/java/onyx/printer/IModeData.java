package onyx.printer;

/**
 * Interface for <code>IModeData</code> implementations. Abstracts away the
 * swatch and table files in favor of the wrapped object versions.
 */
public interface IModeData extends Cloneable
{
	/** Returns the user-viewable name of this mode data instance. */
	public String getName();

	/** Returns the name for this file, used in toString. */
	@Override
	public String toString();

	/** Retrieves the mode containing this mode data; can be null. */
	public IMode getMode();

	/** Sets the parent mode for this mode data instance. */
	public void setMode(IMode mode);

	/** Whether this mode is the default mode in the parent mode node */
	public boolean isDefault();

	/** Set as a default mode (but the IMode sets all others to false) */
	public void setDefault(boolean value);

	/** Removes the editable file object associated with this data. */
	public void remove();

	/**
	 * Creates and return a deep copy of this instance, except for any file
	 * object references--those are null and left to the caller to set properly.
	 *
	 * @return A deep copy of this instance.
	 */
	public IModeData clone();

	/** Returns the table file or null. */
	public TableFile getTable();

	/** Returns the downloadable (swatch) file or null. */
	public SwatchFile getSwatch();

	/** Returns non-null Onyx color management type.  */
	public CMSType getType();

	/** Returns if this is an encrypted mode data instance. */
	public boolean isEncrypted();

	/** Rename this mode data object. */
	public boolean rename(String name);

    /** Whether this mode data is shared with another mode (master). */
    public void setShared(boolean shared);
    /**
     * True on both the master and the copy after createSharedModeData; they share the swatch and
     * table file objects.
     */
    public boolean isShared();

    /** <code>true</code> if this mode data instance is valid. */
    public boolean isValid();

    /** <code>true</code> if this mode data my reference instances which are not this instance */
    public boolean isLinked();

    /** Returns the CMM type. */
    public CMMType getCMM();

    /** The Onyx-required name length. */
    public final static int MAX_NAME_LENGTH = 80;
}
