package onyx.printer;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.repository.ModeRepository;

/**
 * Interface for print modes
 */
public interface IMode extends Cloneable, Comparable<IMode>
{
	/**
	 * Indicates what operations are supported by this IMode implementation.
	 *
	 * @param operation The operation.
	 * @return True/false.
	 */
	public boolean isSupported(SupportedOperation operation);

	/** The user-viewable name, guaranteed not to be null. */
	public String getName();

	/** To update the user-viewable name */
	public void setName(String name);

	/**
	 * Resolution used when printing with this mode.
	 */
	public Resolution getResolution();
	public void setResolution(Resolution n);

	/** The optimizer used by this mode. */
	public String getPrintModeName();
	public void setPrintModeName(String name);

	/** Used by optimizer. */
	public IDotPattern getDotPattern();
	/**
	 * Looks the pattern up by screen name, unlike the overload that takes the pattern instance
	 * directly.
	 */
	public void setDotPattern(String newScreenName);
	public void setDotPattern(IDotPattern newDotPattern);

	/** User setting from the UI. */
	public double getUserQualityAssessment();
	public void setUserQualityAssessment(double q);

	/** Ink levels assigned to this mode. */
	public Vector<InkRestriction> getInkRestrictions();
	public void setInkRestrictions(Vector<InkRestriction> inkRestrictions);
	/**
	 * Inserts at the given index, so the order of the restrictions is kept.
	 */
	public void addInkRestriction(int index, InkRestriction newInkRestriction);

	/** Used by optimizer. */
	public Vector<DropAdjust> getDropAdjusts();
	public void setDropAdjusts(Vector<DropAdjust> dropAdjusts);
	/**
	 * Inserts at the given index, in the same way as addInkRestriction.
	 */
	public void addDropAdjust(int index, DropAdjust newDropAdjust);

	/** Used by optimizer. */
	public void addTransition(int index, Transition newTransition);
	/**
	 * Replaces the whole list. addTransition inserts a single entry at a position.
	 */
	public void setTransitions(Vector<Transition> transitions);

	/** Used by optimizer. */
	public void addLevelCurve(LevelCurve levelCurve);
	/**
	 * Curves added through addLevelCurve, which takes no index.
	 */
	public Collection<LevelCurve> getLevelCurves();

	/** Used by optimizer. */
	public void addResScaleAdjust(ResScaleAdjust resScaleAdjust);
	/**
	 * Adjustments for this mode only; media-wide ones come from IMedia.
	 */
	public Collection<ResScaleAdjust> getResScaleAdjusts();

	/** Used by optimizer. */
	public Vector<Transition> getTransitions();

	/**
	 * Connect to another repository, the one currently used for persistence.
	 *
	 * @param repository
	 */
	public void setRepository(ModeRepository repository);

	/** Returns the repository, if set. */
	public ModeRepository getRepository();

	/** Sets the profile information. */
	public void setProfileInformation(ProfileInformation profInfo);

	/** Returns the profile information. */
	public ProfileInformation getProfileInformation();

	/**
	 * Implementations should return a readable name for display.
	 */
	@Override
	public String toString();

	/** Adds an IModeData to this IMode. */
	public void addModeData(IModeData add);

	/** Removes the IModeData from this IMode. */
	public void removeModeData(IModeData remove);

	/** Returns the collection of IModeData associated with this IMode or an empty list */
	public Collection<IModeData> getModeData();

	/** Returns the collection of IModeData of the specified type or an empty list */
	public Collection<IModeData> getModeData(CMSType cmsType);

	/** Removes all mode mode data instances */
	public void clearModeData();

	/** Sets collection of IModeData for DB serialization purpose */
	public void setModeData(Collection<IModeData> modeDatas);

	/**
	 * Creates a mode data instance of the given type and name.
	 *
	 * @param cmsType The color management type.
	 * @param name The mode data name.
	 * @return The mode data instance, not added to this mode.
	 */
	public IModeData createModeData(CMSType cmsType, String name);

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
     * Shares all mode data of the same CMS type as the master.
     *
     * @param master The master mode data.
     */
	public IModeData shareModeData(IModeData master);

	/** Sets the associated ink configuration. */
	public void setInkConfig(InkConfig ic);

	/** Returns the ink configuration. */
	public InkConfig getInkConfig();

	/** Sets the associated Screen Setup. */
	public void setScreenSetup(ScreenSetup screenSetup);

	/** Returns the Screen Setup. */
	public ScreenSetup getScreenSetup();

	/** Adds a set of printer-specific settings, like ColorConversionMode. */
	public void setPrinterSettings(NamedNode printerSettings);
	/**
	 * The node set by setPrinterSettings, or null if none was set.
	 */
	public NamedNode getPrinterSettings();

	/** Saves this mode to the repository, if connected. */
	public boolean save();

	/** Removes this mode and all personality files (xml) files. */
	public boolean remove();

	/** Renames this mode, if connected. */
	public boolean rename(String newName);

	/** Copies this mode to the same media in the provided repository. */
	public boolean copy(String newName);

	/** Copies this mode to the given media. */
	public IMode copy(IMedia dstMedia);

	/** Load ratings before saving. */
	public void loadRatings(boolean b);

	/** Returns the parent media. */
	public IMedia getMedia();

	/**
	 * Should only be called by media when the mode is added or removed; when
	 * the mode is disconnected, this method is called with a null instance.
	 */
	public void setMedia(IMedia parent);

	/**
	 * Returns a deep copy of this mode, <b>except</b>: -- the media is the same
	 * (this means its not disconnected) -- the name of the mode is the same --
	 * fields <em>SWATCHFILES/TABLEFILES</em> for the copy are <code>null</code>
	 *
	 * @return A deep copy of this instance.
	 */
	public IMode clone();

	/** Returns true if this is complete from repository. */
	public boolean isComplete();

	/** Sets if this is complete from repository. */
	public void setComplete(boolean b);

    /**
     * Checks if the given operation can be performed on this mode.
     *
     * @param editComponents Check editable yes or no.
     * @return True if valid of saving/copying/cloning.
     */
	public boolean isEditable(boolean editComponents);

    /**
     * Set the primary/default mode data instance; there can only be one.
     *
     * @param md The default mode data instance.
     */
	public void setDefaultModeData(IModeData md);

	/** @return Is a custom varimap configured for this mode. */
	public boolean hasCustomVardot();

	/** Sets if a custom varimap is configured for this mode. */
	public void setCustomVardot(boolean b);

	/** Returns the custom varimap file, if any. */
	public String getCustomVardotFile();

	/** Sets the custom varimap file. */
	public void setCustomVardotFile(String file);

	/** The Onyx-required name length. */
	public final static int MAX_NAME_LENGTH = 80;

	/** Types of supported operations for a mode instance. */
	public enum SupportedOperation { EDIT, MODE_DATA, SETTINGS };
}
