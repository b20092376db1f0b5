package onyx.framework.ui;

/**
 * A container that holds menus added by the proxies under it.
 */
public interface IMenuSite {

	/**
	 * Removes every menu the given proxy added.
	 */
	public void removeMenus(IVisualProxy proxy);
}
