package onyx.framework.ui;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import onyx.framework.utils.ErrorLog;

/**
 * An application's icon in the system tray, which shows the application's popup menu when
 * clicked. Subclasses give the icon, name, menu and the listener of the menu items.
 */
public abstract class AbstractSystemTray {

	private TrayIcon trayIcon;

	public abstract ImageIcon getAppIcon();

	public abstract String getAppName();

	public abstract JPopupMenu getAppMenu();

	public abstract ActionListener getActionListener();

	/**
	 * Adds the icon to the system tray, or removes it. Does nothing where the platform has no
	 * system tray.
	 */
	public void enableSystemTray(boolean enable) {
		if (!SystemTray.isSupported()) {
			ErrorLog.getInstance().logInfo("No system tray on this platform");
			return;
		}
		SystemTray tray = SystemTray.getSystemTray();
		if (enable && trayIcon == null) {
			ImageIcon icon = getAppIcon();
			Image image = icon != null ? icon.getImage() : new java.awt.image.BufferedImage(16, 16,
					java.awt.image.BufferedImage.TYPE_INT_ARGB);
			trayIcon = new TrayIcon(image, getAppName());
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JPopupMenu menu = getAppMenu();
							menu.setLocation(e.getXOnScreen(), e.getYOnScreen());
							menu.setVisible(true);
						}
					});
				}
			});
			try {
				tray.add(trayIcon);
			} catch (AWTException e) {
				ErrorLog.getInstance().logError("Unable to add the system tray icon: " + e.getMessage());
				trayIcon = null;
			}
		} else if (!enable && trayIcon != null) {
			tray.remove(trayIcon);
			trayIcon = null;
		}
	}
}
