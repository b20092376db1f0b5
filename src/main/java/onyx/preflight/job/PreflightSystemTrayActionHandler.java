/*
 * Routes each tray menu click by comparing the event source against the tray's items in turn; the
 * first match runs, and a source matching none is ignored. Exit shuts the app down, the job and
 * source items call the job manager, settings publishes a message instead of opening a tool
 * directly, and help calls the app's help.
 */
package onyx.preflight.job;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

class PreflightSystemTrayActionHandler implements ActionListener {
	/**
	 * Items are read from this tray at each click, so items built after construction are still
	 * matched.
	 */
	final PreflightSystemTray tray;
	
	PreflightSystemTrayActionHandler(PreflightSystemTray tray) {
		this.tray = tray;
	}
	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(tray.getExitItem())) {
			ErrorLog.getInstance().logInfo("Shutting down per tray-request");
			tray.app.shutdown();
			
		} else if (event.getSource().equals(tray.openJobMenu)) {
			tray.jobManager.openDocument();
			
		} else if (event.getSource().equals(tray.saveJobMenu)) {
			tray.jobManager.saveDocument();
			
		} else if (event.getSource().equals(tray.addSourceMenu)) {
			tray.jobManager.showOpenFileDialog();
			
		} else if (event.getSource().equals(tray.deleteSourceMenu)) {
			tray.jobManager.deleteActiveSource();
			
		} else if (event.getSource().equals(tray.clearSourcesMenu)) {
			tray.jobManager.deleteAllSources();
			
		} else if (event.getSource().equals(tray.appSettingsMenu)) {
			Messenger.publish(this, new ShowAdminToolMessage());
			
		} else if (event.getSource().equals(tray.recalibrateMenu)) {
			tray.showRecalibrateDialog();
			
		} else if (event.getSource().equals(tray.helpMenu)) {
			OnyxApp.showHelp();
		}
	}
	
}
