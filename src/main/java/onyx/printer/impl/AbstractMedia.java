/*
 * Base for a printer media that holds its name, its media group, a MediaRepository and a set of
 * modes, and throws UnsupportedOperationException from its editing, page-size, ink, color and
 * mode-data methods unless a subclass overrides them. Modes load lazily: getAllModes asks
 * MediaRepository.loadModes to fill the set when it is empty and a repository is attached, and
 * getValidModes, getMode and isValid all go through it. Attaching a repository first hands each
 * held mode its own ModeRepository, then loads. addMode and the mode's setMedia keep the
 * media–mode link pointing both ways.
 */
package onyx.printer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMedia.SupportedOperation;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.PassInfo;
import onyx.printer.ResScaleAdjust;
import onyx.repository.MediaRepository;
import onyx.repository.ModeRepository;

public abstract class AbstractMedia implements IMedia {
	protected String name;
	protected IMediaGroup mediaGroup;
	protected MediaRepository repository;
	/**
	 * Starts as a HashSet, so adding a mode equal to one already held changes nothing; clone swaps
	 * in an ArrayList copy, which no longer drops duplicates.
	 */
	protected Collection<IMode> modes;

	public AbstractMedia(String name, IMediaGroup mediaGroup) {
		this.name = name;
		this.mediaGroup = mediaGroup;
		this.modes = new HashSet<IMode>();
	}

	public abstract boolean isSupported(SupportedOperation operation);


	public IMedia copy(String mediaName) {
		throw new UnsupportedOperationException("copy not supported");
	}

	public IMedia copy(IMediaGroup newMediaGroup) {
		throw new UnsupportedOperationException("copy not supported");
	}

	public String getName() {
		return name;
	}

	/**
	 * Order matters: existing modes get their repositories from ModeRepository.getRepository
	 * first, then the load runs only for a non-null repository, so passing null detaches without
	 * loading anything.
	 */
	public void setRepository(MediaRepository repository) {
		this.repository = repository;
		for (IMode mode : this.modes)
			mode.setRepository(ModeRepository.getRepository(mode, true));
		if (this.repository != null)
			MediaRepository.loadModes(this);
	}

	public MediaRepository getRepository() {
		return repository;
	}

	public IMediaGroup getMediaGroup() {
		return this.mediaGroup;
	}

	public void setMediaGroup(IMediaGroup mediaGroup) {
		throw new UnsupportedOperationException("setMediaGroup not supported");
	}

	public void setName(String mediaName) {
		throw new UnsupportedOperationException("setName not supported");
	}

	/**
	 * Example: media "Gloss" in a non-default group whose process name is "Photo" gives "Gloss
	 * [Photo]"; in the default group or with no group it gives just "Gloss".
	 */
	public String getNameWithMediaGroup() {
		if (mediaGroup != null) {
			String name = getName();
			if (!mediaGroup.isDefaultMediaGroup())
				name += " [" + mediaGroup.getProcessName() + "]";
			return name;
		} else
			return getName();
	}

	/**
	 * The load is tried only when the set is empty and a repository is attached, so an empty list
	 * can still come back; the result is a fresh ArrayList, so callers may change it without
	 * touching the stored set.
	 */
	public ArrayList<IMode> getAllModes() {
		if (this.modes == null || this.modes.size() == 0) {
			// do a load if necessary
			if (this.repository != null)
				MediaRepository.loadModes(this);
		}
		return new ArrayList<IMode>(this.modes);
	}

	/**
	 * Keeps only modes whose isComplete is true, in the order getAllModes gives them.
	 */
	public ArrayList<IMode> getValidModes() {
		ArrayList<IMode> all = getAllModes();
		ArrayList<IMode> valid = new ArrayList<IMode>();

		for (IMode mode : all) {
			if (mode.isComplete()) {
				valid.add(mode);
			}
		}

		return valid;
	}

	public ArrayList<IMode> getEditableModes(boolean includeRefs) {
		throw new UnsupportedOperationException("getEditableModes not supported");
	}

	/**
	 * Linear scan with an exact, case-sensitive name match, going through getAllModes so it may
	 * trigger the lazy load; null when no mode has that name.
	 */
	public IMode getMode(String modeName) {
		for (IMode mode : getAllModes()) {
			if (mode.getName().equals(modeName))
				return mode;
		}
		return null;
	}

	/**
	 * True only when at least one mode is complete; this also may trigger a mode load.
	 */
	public boolean isValid() {
		ArrayList<IMode> modes = getValidModes();
		if (modes != null && modes.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Validity is not stored here: the flag goes to MediaRepository.markValid, while isValid
	 * derives its answer from the modes.
	 */
	public void setValid(boolean valid) {
		MediaRepository.markValid(this, valid);
	}

	/**
	 * After adding, the mode is re-pointed with setMedia only when it names another media, so a
	 * link that already matches is left as is.
	 */
	public void addMode(IMode mode) {
		this.modes.add(mode);
		if (!this.equals(mode.getMedia()))
			mode.setMedia(this);
	}

	/**
	 * Empties the set in place; because getAllModes reloads an empty set, the next read reloads
	 * from the repository when one is attached.
	 */
	public void clearModes() {
		modes.clear();
	}

	public void removeMode(IMode mode) {
		this.modes.remove(mode);
	}

	public boolean isEditable(boolean includeRefs) {
		throw new UnsupportedOperationException("isEditable not supported");
	}

	public void rename(String mediaName) {
		throw new UnsupportedOperationException("rename not supported");
	}

	public void save() {
		throw new UnsupportedOperationException("save not supported");
	}

	public void remove() {
		throw new UnsupportedOperationException("remove not supported");
	}

	/**
	 * Mode data, page sizes, pass info, scale adjusts, ink and color accessors all throw here, as
	 * do the full-name and label-color methods below; a subclass overrides the ones it supports.
	 */
	public void addModeData(IModeData modeData) {
		throw new UnsupportedOperationException("addModeData not supported");
	}

	public Collection<IModeData> getModeData() {
		throw new UnsupportedOperationException("getModeData not supported");
	}

	public Collection<IModeData> getModeData(CMSType cmsType) {
		throw new UnsupportedOperationException("getModeData not supported");
	}

	public void removeModeData(IModeData modeData) {
		throw new UnsupportedOperationException("removeModeData not supported");
	}

	public IModeData createSharedModeData(IModeData newData) {
		throw new UnsupportedOperationException("createSharedModeData not supported");
	}

	public void addPageSize(PageSize size) {
		throw new UnsupportedOperationException("addPageSize not supported");
	}

	public void addPassInfo(PassInfo info) {
		throw new UnsupportedOperationException("addPassInfo not supported");
	}

	public void addResScaleAdjust(ResScaleAdjust adjust) {
		throw new UnsupportedOperationException("addResScaleAdjust not supported");
	}

	public ColorInfo getColorInfo() {
		throw new UnsupportedOperationException("getColorInfo not supported");
	}

	public InkConfig getInkConfig() {
		throw new UnsupportedOperationException("getInkConfig not supported");
	}

	public PageSize getPageSize(String pageSizeName) {
		throw new UnsupportedOperationException("getPageSize not supported");
	}

	public PageSize getPageSizeFromName(String pageSizeName) {
		throw new UnsupportedOperationException("getPageSizeFromName not supported");
	}

	public Collection<PageSize> getPageSizes() {
		throw new UnsupportedOperationException("getPageSizes not supported");
	}

	public Collection<PassInfo> getPassInfo() {
		throw new UnsupportedOperationException("getPassInfo not supported");
	}

	public Collection<ResScaleAdjust> getResScaleAdjusts() {
		throw new UnsupportedOperationException("getResScaleAdjusts not supported");
	}

	public void removePageSize(PageSize pageSize) {
		throw new UnsupportedOperationException("removePageSize not supported");
	}

	public void removePassInfo(PassInfo passInfo) {
		throw new UnsupportedOperationException("removePassInfo not supported");
	}

	public void setColorInfo(ColorInfo colorInfo) {
		throw new UnsupportedOperationException("setColorInfo not supported");
	}

	public void setInkConfig(InkConfig inkConfig) {
		throw new UnsupportedOperationException("setInkConfig not supported");
	}

	public void setPassInfo(ArrayList<PassInfo> passInfo) {
		throw new UnsupportedOperationException("setPassInfo not supported");
	}

	/**
	 * Shallow copy through Object.clone: name, repository and group are shared, while modes
	 * becomes a new ArrayList of the same mode objects, so adding or removing modes on the clone
	 * leaves the original's set alone. Returns null if Object.clone throws
	 * CloneNotSupportedException.
	 */
	public IMedia clone() {
		try {
			AbstractMedia media = (AbstractMedia) super.clone();
			media.name = this.name;
			media.repository = this.repository;
			media.mediaGroup = this.mediaGroup;
			media.modes = new ArrayList<IMode>(modes);
			return media;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Compares names ignoring case, so "matte" and "Matte" give 0; against any IMedia that is not
	 * an AbstractMedia it returns -1, ranking this one first.
	 */
	public int compareTo(IMedia other) {
		if (!(other instanceof AbstractMedia))
			return -1;
		else
			return this.name.compareToIgnoreCase(((AbstractMedia) other).name);
	}

	public String toString() {
		return this.getName();
	}

	public String getFullName() {
		throw new UnsupportedOperationException("getFullName not supported");
	}

	public void setLabelColor(int labelColor) {
		throw new UnsupportedOperationException("setLabelColor not supported");
	}

	public int getLabelColor() {
		throw new UnsupportedOperationException("getLabelColor not supported");
	}
}
