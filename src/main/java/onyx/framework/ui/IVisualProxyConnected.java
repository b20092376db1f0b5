package onyx.framework.ui;

/**
 * A proxy that adds menus, toolbar buttons or shortcuts to the application sites it is placed
 * under, once its component is displayable.
 */
public interface IVisualProxyConnected extends IVisualProxy {

	public void connectToApplication(ApplicationConnectionSites sites);
}
