package onyx.framework.ui;

/**
 * A container that holds toolbar buttons added by the proxies under it.
 */
public interface IToolbarSite {

	/**
	 * Removes every toolbar button the given proxy added.
	 */
	public void removeToolbarButtons(IVisualProxy proxy);
}
