package onyx.printer.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.impl.AbstractMediaGroup;
import onyx.repository.MediaGroupRepository;

/**
 * Implementation for media groups, kept in the repository.
 */
public class BasicMediaGroup extends AbstractMediaGroup
{
	/**
	 * Create a media group with the given name.
	 * @param name the name
	 * @param printer the printer it belongs to
	 */
	public BasicMediaGroup(String name, IPrinter printer)
	{
		super(name, printer);
	}

	/**
	 * Protected Copy Constructor that creates a shallow copy of the media group: the copy shares
	 * the printer, the repository and the medias.
	 * @param mediaGroup
	 */
	protected BasicMediaGroup(BasicMediaGroup mediaGroup)
	{
		this(mediaGroup.getProcessName(), mediaGroup.getPrinter());
		this.repository = mediaGroup.repository;
		this.medias.addAll(mediaGroup.medias);
	}

	/**
	 * Media groups can be edited.
	 */
	public boolean isSupported(IMediaGroup.SupportedOperation op)
	{
		return op.equals(IMediaGroup.SupportedOperation.EDIT);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void save()
	{
		MediaGroupRepository.saveMediaGroup(this);
	}

	public void remove()
	{
		MediaGroupRepository.deleteMediaGroup(this);
		if (printer != null)
		{
			printer.removeMediaGroup(this);
		}
	}

	/**
	 * The repository renames the folder and sets the new name.
	 */
	public void rename(String name)
	{
		MediaGroupRepository.renameMediaGroup(this, name);
	}

	/**
	 * Get only editable medias.
	 * @param printerCheck if true, check the printer configuration for compatibility.
	 */
	public Collection<IMedia> getEditableMedias(boolean printerCheck)
	{
		ArrayList<IMedia> editMedias = new ArrayList<IMedia>();
		for (IMedia media : getAllMedias())
		{
			if (media.isEditable(printerCheck))
			{
				editMedias.add(media);
			}
		}
		Collections.sort(editMedias);
		return editMedias;
	}
}
