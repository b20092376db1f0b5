package onyx.mediamanager;

import javax.swing.Icon;

/**
 * Immutable holder for one main menu button: its icon, label and the ID sent as the action command
 * when the button is clicked.
 */
public class MainMenuButtonInfo
{
	private Icon icon;
	private String buttonString;
	private String buttonID;

	/**
	 * @param buttonString String to display on the button.
	 * @param buttonID ID to be sent in the action command when button is pressed.
	 */
	public MainMenuButtonInfo(Icon icon, String buttonString, String buttonID)
	{
		this.icon = icon;
		this.buttonString = buttonString;
		this.buttonID = buttonID;
	}

	/**
	 * @return Button icon.
	 */
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * @return Button string.
	 */
	public String getLabel()
	{
		return buttonString;
	}

	/**
	 * @return Button ID.
	 */
	public String getButtonID()
	{
		return buttonID;
	}
}
