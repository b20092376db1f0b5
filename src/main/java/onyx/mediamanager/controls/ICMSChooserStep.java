package onyx.mediamanager.controls;

import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * A step that lets the user choose the mode data (CMS entry) to work on; told by
 * {@link AddSelectModeDataPanel} when the choice changes.
 */
public interface ICMSChooserStep
{
	/**
	 * @param modeData the chosen mode data, or null when none is chosen
	 */
	public void CMSSelected(IModeData modeData);

	/**
	 * @return the mode data chosen now, or null
	 */
	public IModeData getCMS();

	/**
	 * @param mode the mode whose mode data the step chooses from
	 */
	public void setMode(IMode mode);
}
