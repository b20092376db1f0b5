package onyx.core.util;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * A tool shown in a tool panel or dialog, with a name, an icon and an optional menu.
 */
public interface ITool
{
	/** @return the component of the tool */
	public JComponent getComponent();

	/** @return the localized name of the tool */
	public String getToolName();

	/** @return the icon of the tool */
	public ImageIcon getToolIcon();

	/** @return the menu of the tool, or null when it has none */
	public JMenu getToolMenu();
}
