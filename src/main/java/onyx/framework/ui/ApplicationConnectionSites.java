package onyx.framework.ui;

/**
 * The nearest menu, toolbar and shortcut sites above a proxy's component; a site not found is null.
 */
public class ApplicationConnectionSites {

	public final IMenuSite menuSite;
	public final IToolbarSite toolbarSite;
	public final IShortcutSite shortcutSite;

	public ApplicationConnectionSites(IMenuSite menuSite, IToolbarSite toolbarSite, IShortcutSite shortcutSite) {
		this.menuSite = menuSite;
		this.toolbarSite = toolbarSite;
		this.shortcutSite = shortcutSite;
	}
}
