/*
 * Base for a media's print mode: it holds a decoded name, the owning media, a print-mode name, a
 * ModeRepository and a completeness flag, and throws UnsupportedOperationException from its
 * methods for curves, ink settings, dot patterns, mode data, renaming and saving unless a subclass
 * overrides them. Both copy methods are gated on isSupported(EDIT) and delegate to ModeRepository.
 * The completeness flag is what AbstractMedia.getValidModes filters on; setComplete also records
 * it through ModeRepository.markValid when a repository is attached. Modes order by name ignoring
 * case.
 */
package onyx.printer.impl;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.printer.CMSType;
import onyx.printer.DropAdjust;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IMode.SupportedOperation;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.LevelCurve;
import onyx.printer.ProfileInformation;
import onyx.printer.ResScaleAdjust;
import onyx.printer.ScreenSetup;
import onyx.printer.Transition;
import onyx.repository.ModeRepository;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Abstract Media Mode implementation
 */
public abstract class AbstractMode implements IMode {
	/**
	 * Stored URI-decoded by the constructor, so it may differ from the string passed in.
	 */
	protected String name;
	protected IMedia media;
	protected String printModeName;
	protected ModeRepository repository;
	/**
	 * Starts false, so a new mode is left out of its media's valid modes until setComplete(true).
	 */
	protected boolean complete = false;

	/**
	 * The name goes through the Commons VFS UriParser.decode, so percent escapes turn into
	 * characters, for example "Fine%20Art" becomes "Fine Art"; on FileSystemException the raw name
	 * is kept. Repository and printModeName start null.
	 */
	public AbstractMode(String name, IMedia media) {
		try {
			this.name = UriParser.decode(name);
		} catch (FileSystemException e) {
			this.name = name;
		}
		this.media = media;
	}

	/**
	 * Both copy methods ask this with EDIT before doing anything else.
	 */
	public abstract boolean isSupported(SupportedOperation operation);

	/**
	 * Shallow: the copy shares the media and repository, and printModeName comes across through
	 * Object.clone. Returns null on CloneNotSupportedException.
	 */
	public IMode clone() {
		try {
			AbstractMode mode = (AbstractMode) super.clone();
			mode.name = this.name;
			mode.media = this.media;
			mode.repository = this.repository;
			mode.complete = this.complete;

			return mode;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Copies under a new name; true when ModeRepository.copyMode returns a mode, false when it
	 * returns null. Without EDIT support it throws rather than returning false.
	 */
	public boolean copy(String modeName) {
		if (isSupported(SupportedOperation.EDIT))
			return ModeRepository.copyMode(this, modeName) != null;
		else
			throw new UnsupportedOperationException("copy not supported");
	}

	/**
	 * Cases: a null target gives null, the same media by equals gives this mode itself rather than
	 * a copy, and any other media gets a ModeRepository copy. The EDIT check comes first, so even
	 * a null target throws when editing is not supported.
	 */
	public IMode copy(IMedia newMedia) {
		if (isSupported(SupportedOperation.EDIT)) {
			if (newMedia == null) {
				return null;
			} else if (newMedia.equals(this.media)) {
				return this;
			} else {
				return ModeRepository.copyMode(this, newMedia);
			}
		} else
			throw new UnsupportedOperationException("copy not supported");
	}

	/**
	 * The add and get methods for drop adjusts, ink restrictions, level curves, scale adjusts,
	 * transitions, vardot files and dot patterns all throw here; a subclass must override each one
	 * it supports.
	 */
	public void addDropAdjust(int index, DropAdjust da) {
		throw new UnsupportedOperationException("addDropAdjust not supported");
	}

	public void addInkRestriction(int index, InkRestriction ir) {
		throw new UnsupportedOperationException(
				"addInkRestriction not supported");
	}

	public void addLevelCurve(LevelCurve levelCurve) {
		throw new UnsupportedOperationException("addLevelCurve not supported");
	}

	public void addResScaleAdjust(ResScaleAdjust scaleAdjust) {
		throw new UnsupportedOperationException(
				"addResScaleAdjust not supported");
	}

	public void addTransition(int index, Transition transition) {
		throw new UnsupportedOperationException("addTransition not supported");
	}

	public String getCustomVardotFile() {
		throw new UnsupportedOperationException(
				"getCustomVardotFile not supported");
	}

	public IDotPattern getDotPattern() {
		throw new UnsupportedOperationException("getDotPattern not supported");
	}

	public Vector<DropAdjust> getDropAdjusts() {
		throw new UnsupportedOperationException("getDropAdjusts not supported");
	}

	public InkConfig getInkConfig() {
		throw new UnsupportedOperationException("getInkConfig not supported");
	}

	public Vector<InkRestriction> getInkRestrictions() {
		throw new UnsupportedOperationException(
				"getInkRestrictions not supported");
	}

	public Collection<LevelCurve> getLevelCurves() {
		throw new UnsupportedOperationException("getLevelCurves not supported");
	}

	public String getName() {
		return name;
	}

	public IMedia getMedia() {
		return media;
	}

	public void setMedia(IMedia media) {
		this.media = media;
	}

	/**
	 * Unlike AbstractMedia.setRepository, this only stores the reference and loads nothing.
	 */
	public void setRepository(ModeRepository repository) {
		this.repository = repository;
	}

	public ModeRepository getRepository() {
		return repository;
	}

	public NamedNode getPrinterSettings() {
		throw new UnsupportedOperationException(
				"getPrinterSettings not supported");
	}

	public String getPrintModeName() {
		return printModeName;
	}

	public ProfileInformation getProfileInformation() {
		throw new UnsupportedOperationException(
				"getProfileInformation not supported");
	}

	public Collection<ResScaleAdjust> getResScaleAdjusts() {
		throw new UnsupportedOperationException(
				"getResScaleAdjusts not supported");
	}

	public Resolution getResolution() {
		throw new UnsupportedOperationException("getResolution not supported");
	}

	public ScreenSetup getScreenSetup() {
		throw new UnsupportedOperationException("getScreenSetup not supported");
	}

	public Vector<Transition> getTransitions() {
		throw new UnsupportedOperationException("getTransitions not supported");
	}

	public double getUserQualityAssessment() {
		throw new UnsupportedOperationException(
				"getUserQualityAssessment not supported");
	}

	public boolean hasCustomVardot() {
		throw new UnsupportedOperationException("hasCustomVardot not supported");
	}

	public boolean isComplete() {
		return complete;
	}

	public void loadRatings(boolean includeFlag) {
		throw new UnsupportedOperationException("loadRatings not supported");
	}

	/**
	 * Sets the field first, then persists through ModeRepository.markValid only when a repository
	 * is attached; a detached mode keeps the flag in memory only.
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
		if (repository != null)
			ModeRepository.markValid(this, complete);
	}

	public void setCustomVardot(boolean customVardot) {
		throw new UnsupportedOperationException("setCustomVardot not supported");
	}

	public void setCustomVardotFile(String fileName) {
		throw new UnsupportedOperationException(
				"setCustomVardotFile not supported");
	}

	public void setDotPattern(String dotPattern) {
		throw new UnsupportedOperationException("setDotPattern not supported");
	}

	public void setDotPattern(IDotPattern dotPattern) {
		throw new UnsupportedOperationException("setDotPattern not supported");
	}

	public void setDropAdjusts(Vector<DropAdjust> dropAdjusts) {
		throw new UnsupportedOperationException("setDropAdjusts not supported");
	}

	public void setInkConfig(InkConfig inkConfig) {
		throw new UnsupportedOperationException("setInkConfig not supported");
	}

	public void setInkRestrictions(Vector<InkRestriction> inkRestrictions) {
		throw new UnsupportedOperationException(
				"setInkRestrictions not supported");
	}

	/**
	 * setName, rename, save, isEditable and remove all throw, so in this class the name can be set
	 * only through the constructor.
	 */
	public void setName(String name) {
		throw new UnsupportedOperationException("setName not supported");
	}

	public boolean rename(String name) {
		throw new UnsupportedOperationException("rename not supported");
	}

	public boolean save() {
		throw new UnsupportedOperationException("save not supported");
	}

	public boolean isEditable(boolean includeRefs) {
		throw new UnsupportedOperationException("isEditable not supported");
	}

	public boolean remove() {
		throw new UnsupportedOperationException("remove not supported");
	}

	public void setPrinterSettings(NamedNode printerSettings) {
		throw new UnsupportedOperationException(
				"setPrinterSettings not supported");
	}

	public void setPrintModeName(String printModeName) {
		this.printModeName = printModeName;
	}

	public void setProfileInformation(ProfileInformation profileInformation) {
		throw new UnsupportedOperationException(
				"setProfileInformation not supported");
	}

	public void setResolution(Resolution resolution) {
		throw new UnsupportedOperationException("setResolution not supported");
	}

	public void setScreenSetup(ScreenSetup screenSetup) {
		throw new UnsupportedOperationException("setScreenSetup not supported");
	}

	public void setTransitions(Vector<Transition> transitions) {
		throw new UnsupportedOperationException("setTransitions not supported");
	}

	public void setUserQualityAssessment(double rating) {
		throw new UnsupportedOperationException(
				"setUserQualityAssessment not supported");
	}

	/**
	 * Compares the decoded names ignoring case; for a mode that is not an AbstractMode it returns
	 * -1, ranking this one first.
	 */
	public int compareTo(IMode other) {
		if (!(other instanceof AbstractMode))
			return -1;
		else
			return this.name.compareToIgnoreCase(((AbstractMode) other).name);
	}

	public String toString() {
		return getName();
	}

	/**
	 * Every mode-data method from here on throws, including createModeData and shareModeData; a
	 * subclass that supports mode data must override each of them.
	 */
	public void setModeData(Collection<IModeData> modeData) {
		throw new UnsupportedOperationException("setModeData not supported");
	}

	public void addModeData(IModeData modeData) {
		throw new UnsupportedOperationException("addModeData not supported");
	}

	public void clearModeData() {
		throw new UnsupportedOperationException("clearModeData not supported");
	}

	public IModeData createModeData(CMSType cmsType, String processName) {
		throw new UnsupportedOperationException("createModeData not supported");
	}

	public IModeData createSharedModeData(IModeData newData) {
		throw new UnsupportedOperationException(
				"createSharedModeData not supported");
	}

	public Collection<IModeData> getModeData() {
		throw new UnsupportedOperationException("getModeData not supported");
	}

	public Collection<IModeData> getModeData(CMSType cmsType) {
		throw new UnsupportedOperationException("addMedia not supported");
	}

	public void removeModeData(IModeData modeData) {
		throw new UnsupportedOperationException("addMedia not supported");
	}

	public void setDefaultModeData(IModeData modeData) {
		throw new UnsupportedOperationException("addMedia not supported");
	}

	public IModeData shareModeData(IModeData newData) {
		throw new UnsupportedOperationException("shareModeData not supported");
	}
}
