/*
 * Base for a printer's media group: it holds a name, its printer, a MediaGroupRepository and a set
 * of medias, loading the medias lazily through MediaGroupRepository.loadMedias when the set is
 * empty and a repository is attached. Listings come back as new lists sorted by IMedia's natural
 * order. The group stored as _Ungrouped_ is the default group and shows DEFAULT_GROUP_DISPLAYNAME
 * as its name, while getProcessName always returns the stored name. copy builds a new group
 * through the system printer factory, copies contents through the repository and registers the
 * result on the printer.
 */
package onyx.printer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMediaGroup.SupportedOperation;
import onyx.printer.IPrinter;
import onyx.repository.MediaGroupRepository;
import onyx.repository.MediaRepository;
import onyx.repository.SystemRepository;

/**
 * Abstract Media Group implementation
 */
public abstract class AbstractMediaGroup implements IMediaGroup {
	protected String name;
	protected IPrinter printer;
	protected MediaGroupRepository repository;
	protected Collection<IMedia> medias;

	public AbstractMediaGroup(String name, IPrinter printer) {
		this.name = name;
		this.printer = printer;
		this.medias = new HashSet<IMedia>();
	}

	public abstract boolean isSupported(SupportedOperation operation);

	/**
	 * Steps run in this order: create the group through the factory, copy this group's contents
	 * into it, then add it to the printer.
	 */
	public void copy(String mediaGroupName) {
		IMediaGroup newMediaGroup = SystemRepository.getInstance()
				.getPrinterFactory().createMediaGroup(mediaGroupName, printer);
		MediaGroupRepository.copyMediaGroup(this, newMediaGroup);
		printer.addMediaGroup(newMediaGroup);
	}

	/**
	 * Each held media gets its own repository from MediaRepository.getRepository before the group
	 * loads; a null repository skips the load.
	 */
	public void setRepository(MediaGroupRepository repository) {
		this.repository = repository;
		for (IMedia media : medias)
			media.setRepository(MediaRepository.getRepository(media, true));
		if (this.repository != null)
			MediaGroupRepository.loadMedias(this);
	}

	public MediaGroupRepository getRepository() {
		return repository;
	}

	/**
	 * The contains check keeps an equal media from being held twice; the media is then re-pointed
	 * to this group if it names another, and for an AbstractMedia that does not override
	 * setMediaGroup that call throws UnsupportedOperationException, so such a media must already
	 * name this group.
	 */
	public void addMedia(IMedia media) {
		if (!medias.contains(media))
			medias.add(media);
		if (!this.equals(media.getMediaGroup()))
			media.setMediaGroup(this);
	}

	public IPrinter getPrinter() {
		return printer;
	}

	public void setPrinter(IPrinter printer) {
		this.printer = printer;
	}

	/**
	 * After clearing, getAllMedias reloads when a repository is attached, but getMedia returns
	 * null until medias come back.
	 */
	public void clearMedias() {
		medias.clear();
	}

	/**
	 * Rebuilds the set from every media not equal to the argument, so all equal entries go; the
	 * same collection object is refilled in place.
	 */
	public void removeMedia(IMedia media) {
		ArrayList<IMedia> newList = new ArrayList<IMedia>();
		for (IMedia existing : medias)
			if (!existing.equals(media))
				newList.add(existing);
		medias.clear();
		medias.addAll(newList);
	}

	public String getName() {
		if (this.isDefaultMediaGroup())
			return DEFAULT_GROUP_DISPLAYNAME;
		else
			return name;
	}

	public String getProcessName() {
		return name;
	}

	public void remove() {
		throw new UnsupportedOperationException("remove not supported");
	}

	public void rename(String name) {
		throw new UnsupportedOperationException("rename not supported");
	}

	public void save() {
		throw new UnsupportedOperationException("save not supported");
	}

	public Collection<IMedia> getEditableMedias(boolean includeRefs) {
		throw new UnsupportedOperationException("getEditableMedias not supported");
	}

	/**
	 * The load runs only when the set is empty and a repository exists; the sorted result is a new
	 * list, ordered by each media's compareTo, which for AbstractMedia is by name ignoring case.
	 */
	public Collection<IMedia> getAllMedias() {
		if (this.medias == null || this.medias.size() == 0)
			// do a load if necessary
			if (this.repository != null)
				MediaGroupRepository.loadMedias(this);
		ArrayList<IMedia> medias = new ArrayList<IMedia>(this.medias);
		Collections.sort(medias);
		return medias;
	}

	/**
	 * Filters by each media's isValid; for AbstractMedia that means at least one complete mode.
	 */
	public Collection<IMedia> getValidMedias() {
		Collection<IMedia> medias = getAllMedias();

		ArrayList<IMedia> valid = new ArrayList<IMedia>();

		for (IMedia media : medias) {
			if (media.isValid()) {
				valid.add(media);
			}
		}

		Collections.sort(valid);

		return valid;
	}

	/**
	 * Reads the set directly rather than through getAllMedias, so it never triggers the lazy load
	 * and returns null until medias are loaded or added.
	 */
	public IMedia getMedia(String mediaName) {
		for (IMedia media : medias) {
			if (media.getName().equals(mediaName))
				return media;
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match on the stored name.
	 */
	public boolean isDefaultMediaGroup() {
		return name.equals("_Ungrouped_");
	}

	public boolean isValid() {
		Collection<IMedia> validMedias = getValidMedias();
		if (validMedias != null && validMedias.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Shallow: the clone shares the same medias collection, printer and repository, so adding a
	 * media to one shows in the other.
	 */
	public IMediaGroup clone() {
		try {
			return (AbstractMediaGroup) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Compares stored names, not display names, ignoring case; a group that is not an
	 * AbstractMediaGroup gets -1.
	 */
	public int compareTo(IMediaGroup other) {
		if (!(other instanceof AbstractMediaGroup))
			return -1;
		else
			return this.name.compareToIgnoreCase(((AbstractMediaGroup) other).name);
	}

	public void setName(String name) {
		throw new UnsupportedOperationException("setName not supported");
	}

	public String toString() {
		return this.getName();
	}
}
