/*
 * Builds the cut server's toolbar of eight buttons, each with icons loaded relative to this class
 * and a label looked up in the localized resources. Clicks come back to actionPerformed, which
 * tells the buttons apart by event source and forwards each one to the CutJob, a dialog, the
 * messenger or the help system. The toolbar also subscribes to admin-settings, show-help and
 * cut-file-selected messages. The delete button's enabled state follows job.hasActiveJob() and is
 * refreshed both by updateProxy and by those messages.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

import onyx.cutserver.messages.CutFileSelectedMessage;
import onyx.cutserver.messages.ShowRecycleDialogMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messages.ShowHelpMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.AbstractToolBar;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("cutserver")
public class CutToolbarUI extends AbstractToolBar implements ActionListener, ISubscriber, IVisualProxy {
	private static final long serialVersionUID = -6513420099476540368L;
	/**
	 * The job that every button acts on; it is set once in the constructor and never reassigned.
	 */
	private CutJob job;
	private JButton fileOpenButton;
	private JButton fileSaveButton;
	private JButton scanButton;
	private JButton deleteButton;
	private JButton recycleButton;
	private JButton helpButton;
	private JButton addCutterButton;
	private JButton adminButton;

	public CutToolbarUI(CutJob job) {
		super();
		this.job = job;
		
		// Each button takes a normal, a disabled and a pressed icon from the images folder, then a
		// localized label that createButton receives twice.
		ImageIcon open = ImageUtil.createImageIcon(this.getClass(), "images/fileOpen.png");
		ImageIcon openDisabled = ImageUtil.createImageIcon(this.getClass(), "images/fileOpenDisabled.png");
		ImageIcon openPressed = ImageUtil.createImageIcon(this.getClass(), "images/fileOpenPressed.png");
		String openLabel = getString("file_open");
		fileOpenButton = createButton(openLabel, open, openDisabled, openPressed, null, openLabel, this, true);
		
		ImageIcon save = ImageUtil.createImageIcon(this.getClass(), "images/saveJob.png");
		ImageIcon saveDisabled = ImageUtil.createImageIcon(this.getClass(), "images/saveJobDisabled.png");
		ImageIcon savePressed = ImageUtil.createImageIcon(this.getClass(), "images/saveJobPressed.png");
		String saveLabel = getString("file_save");
		fileSaveButton = createButton(saveLabel, save, saveDisabled, savePressed, null, saveLabel, this, true);
		
		ImageIcon scan = ImageUtil.createImageIcon(this.getClass(), "images/scan.png");
		ImageIcon scanDisabled = ImageUtil.createImageIcon(this.getClass(), "images/scanDisabled.png");
		ImageIcon scanPressed = ImageUtil.createImageIcon(this.getClass(), "images/scanPressed.png");
		String scanLabel = getString("scan");
		scanButton = createButton(scanLabel, scan, scanPressed, null, scanLabel, this);
		
		ImageIcon delete = ImageUtil.createImageIcon(this.getClass(), "images/delete.png");
		ImageIcon deleteDisabled = ImageUtil.createImageIcon(this.getClass(), "images/deleteDisabled.png");
		ImageIcon deletePressed = ImageUtil.createImageIcon(this.getClass(), "images/deletePressed.png");
		String deleteLabel = getString("delete");
		deleteButton = createButton(deleteLabel, delete, deleteDisabled, deletePressed, null, deleteLabel, this, true);
		// Delete starts disabled and becomes enabled only when updateProxy or a cut-file-selected
		// message finds job.hasActiveJob() true.
		deleteButton.setEnabled(false);

		ImageIcon recycle = ImageUtil.createImageIcon(this.getClass(), "images/recycle.png");
		ImageIcon recycleDisabled = ImageUtil.createImageIcon(this.getClass(), "images/recycleDisabled.png");
		ImageIcon recyclePressed = ImageUtil.createImageIcon(this.getClass(), "images/recyclePressed.png");
		String recycleLabel = getString("recycle");
		recycleButton = createButton(recycleLabel, recycle, recycleDisabled, recyclePressed, null, recycleLabel, this, true);
		
		ImageIcon addCutter = ImageUtil.createImageIcon(this.getClass(), "images/addLarge.png");
		ImageIcon addCutterDisabled = ImageUtil.createImageIcon(this.getClass(), "images/addLargeDisabled.png");
		ImageIcon addCutterPressed = ImageUtil.createImageIcon(this.getClass(), "images/addLargePressed.png");
		String addCutterLabel = getString("manage_cutters");
		addCutterButton = createButton(addCutterLabel, addCutter, addCutterDisabled, addCutterPressed, null, addCutterLabel, this, true);
		addCutterButton.setEnabled(true);
		
		ImageIcon admin = ImageUtil.createImageIcon(this.getClass(), "images/appSettings.png");
		ImageIcon adminDisabled = ImageUtil.createImageIcon(this.getClass(), "images/appSettingsDisabled.png");
		ImageIcon adminPressed = ImageUtil.createImageIcon(this.getClass(), "images/appSettingsPressed.png");
		String adminLabel = getString("preferences");
		adminButton = createButton(adminLabel, admin, adminDisabled, adminPressed, null, adminLabel, this, true);		
		
		ImageIcon help = ImageUtil.createImageIcon(this.getClass(), "images/help.png");
		ImageIcon helpDisabled = ImageUtil.createImageIcon(this.getClass(), "images/helpDisabled.png");
		ImageIcon helpPressed = ImageUtil.createImageIcon(this.getClass(), "images/helpPressed.png");
		String helpLabel = getString("help");
		helpButton = createButton(helpLabel, help, helpDisabled, helpPressed, null, helpLabel, this, true);
		
		// These subscriptions must stay after the buttons are created, because receiveMessage uses
		// deleteButton.
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
		Messenger.subscribe(this, ShowHelpMessage.MESSAGE_SHOW_HELP);
		Messenger.subscribe(this, CutFileSelectedMessage.MESSAGE_CUT_FILE_SELECTED);
	}

	public JComponent getComponent() {
		return this;
	}
	
	/**
	 * The hint is ignored; only the delete button's state is re-read from the job.
	 */
	public void updateProxy(Object hint) {
        deleteButton.setEnabled(job.hasActiveJob());
	}
	
	public void actionPerformed(ActionEvent e) {
		// Buttons are matched by the identity of the event source, so each branch must compare
		// against the field holding that button; an event from any other source does nothing.
		if (e.getSource().equals(addCutterButton)) {
			job.checkSave();
			CutterManagerDialog managerDialog = new CutterManagerDialog();
			managerDialog.setVisible(true);
		} else if (e.getSource().equals(recycleButton)) {
			Messenger.publish(this, new ShowRecycleDialogMessage());
		} else if (e.getSource().equals(fileOpenButton)) {
			job.showOpenFileDialog();
		} else if (e.getSource().equals(fileSaveButton)) {
			// Saving happens only when exactly one cut document is loaded; with none or several,
			// the button does nothing.
			if (job.getCutDocuments().size() == 1)
			   job.getCutDocuments().get(0).save();
			
		} else if (e.getSource().equals(scanButton)) {
			job.showScanDialog();
		} else if (e.getSource().equals(adminButton)) { 
			Messenger.publish(this, new ShowAdminToolMessage());
		} else if (e.getSource().equals(helpButton)) {
			OnyxApp.showHelp();
		} else if (e.getSource().equals(deleteButton) && job != null) {
            job.delete(true);
		}
	}

	public void receiveMessage(Object sender, Message message) {
		// After admin settings change, the delete state is re-read and the toolbar is validated
		// and repainted so the change shows.
		if (message instanceof AdminSettingsChangedMessage) {
			updateProxy(null);
			this.validate();
			this.repaint();
		} else if (message instanceof ShowHelpMessage) {
			// A help request published from elsewhere opens the same help as the help button.
			OnyxApp.showHelp();
		} else if (message instanceof CutFileSelectedMessage) {
			// This is the same check as updateProxy: selecting a cut file can give the job an
			// active job and so enable delete.
			deleteButton.setEnabled(job.hasActiveJob());			
		}
	}

	/**
	 * Looks up the key under CutToolbarUI in the localized resources; for example, "scan" gives
	 * the scan button's label.
	 */
	private static String getString(String key) {
		ResourceProvider rp = ResourceProvider.Factory.getInstance();
		return rp.getString(CutToolbarUI.class, key);
	}
}
