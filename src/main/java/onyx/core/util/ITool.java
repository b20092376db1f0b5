package onyx.core.util;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

import onyx.framework.ui.IVisualProxy;

/**
 * A tool shown in a tool panel or dialog, with a name, an icon and an optional menu. Its
 * component is a visual proxy, updated by the proxy manager of its owner.
 */
public interface ITool extends IVisualProxy
{
	/** @return the localized name of the tool */
	public String getToolName();

	/** @return the icon of the tool */
	public ImageIcon getToolIcon();

	/** @return the menu of the tool, or null when it has none */
	public JMenu getToolMenu();
}
