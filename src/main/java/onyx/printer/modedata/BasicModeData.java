package onyx.printer.modedata;

import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.repository.ModeRepository;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Represents data associated with a Mode like a CMYK Profile. Note that this
 * object doesn't have any references to directly manipulable files, instead it
 * relies on supporting Adapter objects. Those Adapters carry out all access to
 * the file system.
 */
public class BasicModeData implements IModeData {

	private String name;
	private IMode mode;
	private TableFile tableFile;
	private SwatchFile swatchFile;
	private CMSType type;
	private boolean isDefault;
	private boolean shared = false;

	/**
	 * Constructs a Mode Data object from the provided parameters. If the table
	 * or swatch is null then we will fail. The default for parent is null, in
	 * which case we regard this ModeData as "shared" otherwise ModeData is
	 * "owned" by the mode.
	 * 
	 * @param uri -
	 *            The (encoded) name of this ModeData object.
	 * @param table -
	 *            The table file containing the data.
	 * @param swatch -
	 *            The swatch file containing the data.
	 * @param parent -
	 *            The parent entry.
	 */
	protected BasicModeData(CMSType type, String uri, TableFile table,
			SwatchFile swatch, IMode parent) {

		// The type is stored as given; the subclasses and the factory decide which CMSType goes
		// with which class.
		this.type = type;

		try {
			// The stored name is the decoded form of the uri, so equals() and hashCode() compare
			// decoded names.
			this.name = UriParser.decode(uri);
		} catch (FileSystemException e) {
			// unable to decode the name so just use it as is.
			this.name = uri;
		}

		this.mode = parent;
		this.tableFile = table;
		this.swatchFile = swatch;

		// Both files are required even for types whose isValid() ignores one of them. A null
		// parent marks the data as shared; otherwise it is owned by that mode.
		if (tableFile != null && swatchFile != null) {
			if (mode == null) {
				shared = true;
			}
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Constructs a ModeData object by copying an existing one and setting it's
	 * contents to this Object.
	 * 
	 * @param other
	 */
	protected BasicModeData(BasicModeData other) {
		// This path skips the null checks of the other constructor, and it leaves isDefault false
		// because copyFrom() does not carry it over.
		copyFrom(other);
	}

	/**
	 * @return The name of this ModeData Object.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The Mode associated with this ModeData Object.
	 */
	public IMode getMode() {
		return mode;
	}

	/**
	 * Sets the mode that points to this ModeData object.
	 * 
	 * @param mode
	 */
	public void setMode(IMode mode) {
		this.mode = mode;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getName();
	}

	/**
	 * Replaces the info in this ModeData object with the info from another Mode
	 * Data object.
	 * 
	 * @param other
	 */
	protected void copyFrom(BasicModeData other) {
		if (other == null) {
			// A null source leaves every field at its default, including a null name.
			return; // Or exception
		}
		this.name = other.name;
		this.mode = other.mode;
		this.tableFile = other.tableFile;
		this.swatchFile = other.swatchFile;
		this.type = other.type;
		this.shared = other.shared;
	}

	/**
	 * Creates a copy of this object. Note that only the reference to the mode
	 * is passed -- not cloned
	 * 
	 * @see java.lang.Object#clone()
	 */
	public BasicModeData clone() {
		BasicModeData other = null;
		try {
			other = (BasicModeData) super.clone();
			// super.clone() already copies every field. copyFrom() repeats that work, and the
			// mode, table and swatch references stay shared with the original.
			other.copyFrom(this);
		} catch (CloneNotSupportedException e) {
			throw new InternalError(); // should NEVER happen.
		}
		return other;
	}

	/**
	 * Removes this ModeData entry from the Mode, as well as removing it's
	 * associated files from the file system.
	 */
	public void remove() {
		if (swatchFile != null) {
			// A reference is cleared only when its file was actually removed, so a failed removal
			// keeps the file reachable.
			if (swatchFile.remove()) {
				swatchFile = null;
			}
		}
		if (tableFile != null) {
			if (tableFile.remove()) {
				tableFile = null;
			}
		}
		if (mode != null) {
			// The mode is detached even when the file removals failed.
			mode.removeModeData(this);
			mode = null;
		}
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof BasicModeData) {
			BasicModeData other = (BasicModeData) obj;
			// Equality uses only type and decoded name. Mode, files and flags are ignored, so
			// entries of the same name under different modes compare equal.
			if (type != other.type) {
				return false;
			}
			if ((name != null) && (other.name != null)) {
				if (!name.equals(other.name)) {
					return false;
				}
			} else {
				if (!((name == null) && (other.name == null))) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int result = 17;
		// The hash uses the same fields as equals(), with the usual 17 and 37 seeds.
		result = 37 * result + ((type == null) ? 0 : type.hashCode());
		result = 37 * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * @return the table
	 */
	public TableFile getTable() {
		return tableFile;
	}

	/**
	 * @return the swatch
	 */
	public SwatchFile getSwatch() {
		return swatchFile;
	}

	/**
	 * @return the type
	 */
	public CMSType getType() {
		return type;
	}

	/**
	 * @see onyx.printer.IModeData#isDefault()
	 */
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * @param isDefault
	 *            the isDefault to set
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * @see onyx.printer.IModeData#isEncrypted()
	 */
	public boolean isEncrypted() {
		// Only the table decides encryption; the swatch is never checked.
		if (tableFile == null || !tableFile.isEncrypted()) {
			return false;
		}
		return true;
	}

	/**
	 * Renames all underlying files associated with this ModeData
	 * 
	 * @param newName
	 */
	public boolean rename(String newName) {
		if (tableFile != null) {
			tableFile.rename(newName);
		}
		if (swatchFile != null) {
			swatchFile.rename(newName);
		}
		// The mode's modified time is updated even if a rename failed, and the method always
		// returns false whatever happened.
		ModeRepository.updateModifiedTime(mode);
		// TODO we should check the op for success/failure
		return false;
	}

	/**
	 * Sets this ModeData object as being shared.
	 */
	public void setShared(boolean shared) {
		this.shared = shared;
	}

	/**
	 * @see onyx.printer.IModeData#isShared()
	 */
	public boolean isShared() {
		return shared;
	}

	/**
	 * isValid returns TRUE only if the table and swatch files are present AND
	 * valid (non-null).
	 * 
	 * @see onyx.printer.IModeData#isValid()
	 */
	public boolean isValid() {
		if ((tableFile != null) && (tableFile.isValid())
				&& (swatchFile != null) && (swatchFile.isValid())) {
			// Both files must be present and valid here. Subclasses relax this to a single file.
			return true;
		}
		return false;
	}

	/**
	 * @see onyx.printer.IModeData#isLinked()
	 */
	public boolean isLinked() {
		// TODO Fix up this method to allow for different scenarios.
		// Right now, if the tableFile OR the swatchFile is a link, we
		// regard this ModeData object as a link.
		if (tableFile.isLink() || swatchFile.isLink()) {
			// Either file being a link is enough to mark the whole entry as a link.
			return true;
		}
		return false;
	}

	/**
	 * @see onyx.printer.IModeData#getCMM()
	 */
	public CMMType getCMM() {
		// Every non-ICC type reports the ONYX CMM; the ICC subclasses read it from the profile
		// instead.
		return CMMType.ONYX;
	}

}
