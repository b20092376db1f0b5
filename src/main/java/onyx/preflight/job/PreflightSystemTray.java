/*
 * Extends the base tray menu with job, source, settings, recalibration and help items, all wired
 * to one shared action handler that routes clicks back to the job manager or the app. The popup is
 * built lazily on the first getAppMenu call and then cached. The item fields are filled only at
 * that point, so the handler can match a click only after that first call. Recalibration reads the
 * mode from the active page manager's printer settings and opens its dialog on the Swing event
 * thread.
 */
package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import onyx.core.printer.PrinterSettings;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.BasicSystemTray;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.PreflightApp;
import onyx.printer.IMode;

@LanguageResourceKey("preflight")
public class PreflightSystemTray extends BasicSystemTray {
	
	/**
	 * Created once by getActionListener and shared by every item added here; null until then.
	 */
	PreflightSystemTrayActionHandler handler;
	
	final PreflightApp app;
	final JobManager jobManager;
	
	/**
	 * Package-private so the handler can compare event sources against them; each stays null until
	 * getAppMenu has built the menu.
	 */
	JMenuItem openJobMenu;
	JMenuItem saveJobMenu;
	JMenuItem addSourceMenu;
	JMenuItem deleteSourceMenu;
	JMenuItem clearSourcesMenu;
	
	JMenuItem appSettingsMenu;
	JMenuItem recalibrateMenu;
	JMenuItem helpMenu;
	
	/**
	 * Cached menu; once it is set, later getAppMenu calls return the same items instead of
	 * inserting duplicates.
	 */
	private JPopupMenu popupMenu;
	
	public PreflightSystemTray(PreflightApp app, JobManager jobManager) {
		this.app = app;
		this.jobManager = jobManager;
	}
	
	/** The exit item of the base menu, for the action handler. */
	JMenuItem getExitItem() {
		// exitItem comes from the base class; the handler treats a click on it as a shutdown
		// request.
		return exitItem;
	}
	
	@Override
	public JPopupMenu getAppMenu() {
		if (popupMenu == null) {
			// The base menu must already hold at least one item, since the items below are
			// inserted at positions 1 to 8 after whatever sits at position 0; inserting at an
			// index past the end throws.
			popupMenu = super.getAppMenu();
			
			ActionListener actionListener = getActionListener();
			
			ImageIcon openJobIcon = ImageUtil.createImageIcon(
					getClass(), "images/openJob.png", new Dimension(16, 16));
			String openJobText = getString("open_job");
			openJobMenu = new JMenuItem(openJobText, openJobIcon);
			openJobMenu.addActionListener(actionListener);
			// Each item gets a 16 by 16 icon and a label looked up through JobUtil by its resource
			// key, and is placed right after the previous one.
			popupMenu.add(openJobMenu, 1);
			
			ImageIcon saveJobIcon = ImageUtil.createImageIcon(
					getClass(), "images/saveJob.png", new Dimension(16, 16));
			String saveJobText = getString("save_job");
			saveJobMenu = new JMenuItem(saveJobText, saveJobIcon);
			saveJobMenu.addActionListener(actionListener);
			popupMenu.add(saveJobMenu, 2);
			
			ImageIcon addSourceIcon = ImageUtil.createImageIcon(
					getClass(), "images/addSource.png", new Dimension(16, 16));
			String addSourceText = getString("add_source");
			addSourceMenu = new JMenuItem(addSourceText, addSourceIcon);
			addSourceMenu.addActionListener(actionListener);
			popupMenu.add(addSourceMenu, 3);
			
			ImageIcon deleteSourceIcon = ImageUtil.createImageIcon(
					getClass(), "images/deleteSource.png", new Dimension(16, 16));
			String deleteSourceText = getString("delete_source");
			deleteSourceMenu = new JMenuItem(deleteSourceText, deleteSourceIcon);
			deleteSourceMenu.addActionListener(actionListener);
			popupMenu.add(deleteSourceMenu, 4);
			
			ImageIcon clearAllIcon = ImageUtil.createImageIcon(
					getClass(), "images/clearAll.png", new Dimension(16, 16));
			String clearAllText = getString("clear_all");
			clearSourcesMenu = new JMenuItem(clearAllText, clearAllIcon);
			clearSourcesMenu.addActionListener(actionListener);
			popupMenu.add(clearSourcesMenu, 5);
			
			ImageIcon appSettingsIcon = ImageUtil.createImageIcon(
					getClass(), "images/appSettings.png", new Dimension(16, 16));
			String preferencesText = getString("preferences");
			appSettingsMenu = new JMenuItem(preferencesText, appSettingsIcon);
			appSettingsMenu.addActionListener(actionListener);
			popupMenu.add(appSettingsMenu, 6);
			
			ImageIcon recalibrateIcon = ImageUtil.createImageIcon(
					getClass(), "images/recalibrateMode.png", new Dimension(16, 16));
			String recalibrateText = getString("recalibrate_mode");
			recalibrateMenu = new JMenuItem(recalibrateText, recalibrateIcon);
			recalibrateMenu.addActionListener(actionListener);
			popupMenu.add(recalibrateMenu, 7);
			
			ImageIcon helpIcon = ImageUtil.createImageIcon(
					getClass(), "images/help.png", new Dimension(16, 16));
			String helpText = getString("help");
			helpMenu = new JMenuItem(helpText, helpIcon);
			helpMenu.addActionListener(actionListener);
			popupMenu.add(helpMenu, 8);
		}
		
		return popupMenu;
	}
	
	/**
	 * Lazily creates the handler so all items share one instance, which holds this tray to read
	 * the item fields at click time.
	 */
	public ActionListener getActionListener() {
		if (handler == null) {
			handler = new PreflightSystemTrayActionHandler(this);
		}
		
		return handler;
	}
	
	/**
	 * Does nothing when there is no mode or when the dialog reports it cannot recalibrate that
	 * mode.
	 */
	final void showRecalibrateDialog() {
		final IMode mode;
		
		if ((mode = getMode()) != null) {
			if (RecalibrateModeDialog.canRecalibrate(mode)) {
				// The dialog is constructed and shown later on the event dispatch thread, so the
				// caller returns at once.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						RecalibrateModeDialog recalibrateDialog = new RecalibrateModeDialog(true, mode);
						recalibrateDialog.showDialog(true);
					}
				});
			}
		}
	}
	
	/**
	 * Returns null when the active page manager has no printer settings, which makes
	 * showRecalibrateDialog a no-op.
	 */
	private IMode getMode() {
		IMode retval = null;
		
		PrinterSettings printerSettings = jobManager.getActivePageManager().getPrinterSettings();
		if (printerSettings != null) {
			retval = printerSettings.getMode();
		}
		
		return retval;
	}
	
	protected static String getString(String resourceKey) {
		return JobUtil.getString(resourceKey);
	}
}
