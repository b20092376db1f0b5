package onyx.framework.ui;

/**
 * A container that holds keyboard shortcuts added by the proxies under it.
 */
public interface IShortcutSite {

	/**
	 * Removes every shortcut the given proxy added.
	 */
	public void removeShortcuts(IVisualProxy proxy);
}
