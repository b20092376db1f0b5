package onyx.core.admin;

import java.awt.Component;

/**
 * A component of an admin tab with the text the search looks for in it.
 */
class SearchableComponent
{
	private final AdminTab tab;
	private final Component component;
	private final String text;

	SearchableComponent(AdminDialog dialog, AdminTab tab, Component component, String text)
	{
		this.tab = tab;
		this.component = component;
		this.text = text;
	}

	/** @return the tab the component is on */
	public AdminTab getTab()
	{
		return tab;
	}

	/** @return the component highlighted when found */
	public Component getComponent()
	{
		return component;
	}

	/** @return the text searched */
	public String getText()
	{
		return text;
	}
}
