package onyx.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;

/**
 * A basic implementation of the AbstractSystemTray.
 */
@LanguageResourceKey("framework/ui")
public class BasicSystemTray extends AbstractSystemTray {
	// ------------------------------------------------------------------
	// Member attributes
	// ------------------------------------------------------------------
	protected JMenuItem exitItem;
	private JPopupMenu popupMenu;
	private ActionHandler handler;

	// ------------------------------------------------------------------
	// Methods
	// ------------------------------------------------------------------

	/**
	 * @return the application icon
	 */
	@Override
	public ImageIcon getAppIcon() {
		// The icon and name both come from the Customizer, so the menu header follows whatever the
		// application sets there.
		return Customizer.getInstance().getImage("application_icon");
	}

	/**
	 * @return the application name
	 */
	@Override
	public String getAppName() {
		return Customizer.getInstance().getString("application_name");
	}

	/**
	 * @return a simple popup menu with an EXIT item
	 */
	@Override
	public JPopupMenu getAppMenu() {
		// Built once and cached; later calls return the same menu, which keeps exitItem the same
		// object the handler compares against.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu(getAppName());

			JMenuItem header = new JMenuItem(getAppName(), getAppIcon());
			popupMenu.add(header);

			popupMenu.addSeparator();

			// exitItem has to be assigned before any menu event arrives, since the handler
			// compares the event source with this field.
			exitItem = new JMenuItem(getString("exit"));
			exitItem.addActionListener(getActionListener());
			popupMenu.add(exitItem);
		}

		return popupMenu;
	}

	/**
	 * @return the ActionListener for menu handling
	 */
	@Override
	public ActionListener getActionListener() {
		if (handler == null) {
			// One handler per tray, shared by every menu item that gets it.
			handler = new ActionHandler(this);
		}

		return handler;
	}

	/**
	 * Convenience method to get resource strings in this library.
	 *
	 * @param key
	 *            - A hashtable lookup key for the string.
	 * @return An internationalized String.
	 */
	protected static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(BasicSystemTray.class, key);
	}

	// ------------------------------------------------------------------
	// Internal class
	// ------------------------------------------------------------------
	/**
	 * Act on the menu selection
	 */
	static class ActionHandler implements ActionListener {
		// ------------------------------------------------------------------
		// Member attributes
		// ------------------------------------------------------------------
		final BasicSystemTray tray;

		// ------------------------------------------------------------------
		// Methods
		// ------------------------------------------------------------------

		/**
		 * Constructor that provides this handler access to the system tray
		 */
		ActionHandler(BasicSystemTray tray) {
			this.tray = tray;
		}

		/**
		 * Called by the menu items
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			// Exit the application when the exit item is chosen
			if (evt.getSource().equals(tray.exitItem)) {
				ErrorLog.getInstance().logInfo("Shutting down per tray-request");
				// Ends the whole JVM at once, with no window closing events and no placement
				// saving.
				System.exit(0);
			}
		}
	}
}
