package onyx.core.admin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A tab of the {@link AdminDialog}: a page of settings that is loaded, shown, saved or reverted.
 */
public interface AdminTab
{
	/** @return the localized name shown for the tab */
	public String getName();

	/** @return the icon shown for the tab */
	public ImageIcon getImageIcon();

	/** Reads the settings into the tab. */
	public void load();

	/** Reads the settings into the tab again, e.g. when the dialog is shown again. */
	public void reload();

	/** @return the component of the tab */
	public JComponent getUI();

	/** Shows lengths in the current units with the given precision. */
	public void updateUnitsAndPrecision(boolean useCustomizerSettings, int precision);

	/**
	 * Stores the settings of the tab.
	 * @return what the saving changed
	 */
	public TabState save();

	/** Drops the changes made in the tab. */
	public void revert();
}
