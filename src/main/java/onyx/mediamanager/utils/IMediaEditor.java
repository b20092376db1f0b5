package onyx.mediamanager.utils;

import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMode;

/**
 * Opens the editing workflows for the items shown in the media library details.
 */
public interface IMediaEditor
{
	public void editMedia(IMedia media);

	public void editMode(IMode mode);

	/**
	 * Edits the mode data of the given type of the mode.
	 */
	public void editModeData(IMode mode, CMSType type);
}
