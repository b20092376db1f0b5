package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import onyx.core.printer.PrinterSettings;
import onyx.core.source.messages.CustomCutMarkAddedMessage;
import onyx.core.source.messages.RipLoadedMessage;
import onyx.core.source.messages.SourcesAddedMessage;
import onyx.core.source.messages.SourcesRemovedMessage;
import onyx.framework.controls.ShadowedLabelPanel;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messages.ShowHelpMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.AbstractToolBar;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.messages.LicenseExpiredMessage;
import onyx.printer.IMode;

/**
 * The Preflight main toolbar.
 *
 * @hier <hr>
 * ToolbarUI<br>
 * &nbsp;&nbsp;+--onyx.framework.ui.AbstractToolBar<br>
 */
public class ToolbarUI
	extends AbstractToolBar
	implements ActionListener, ISubscriber, IVisualProxy
	{	


	/******************************************************************************/
	/* CONSTANTS                                                                  */
	/******************************************************************************/
 	private static final long serialVersionUID = -6086692200792464608L;
	
	
	
	
	/******************************************************************************/
	/* INSTANCE VARIABLES                                                         */
	/******************************************************************************/
    /**
     * Button for opening Jobs.
     */
    private JButton openButton;
    
    /**
     * Button for saving Jobs.
     */
    private JButton saveButton;

    /**
     * Button for showing Help.
     */
    private JButton helpButton;

    /**
     * Button for clearing all sources.
     */
    private JButton clearAllButton;

    /**
     * Button for adding a source.
     */
    private JButton addSourceButton;

    /**
     * Button for deleting a source.
     */
    private JButton deleteSourceButton;

    /**
     * Button for showing the admin dialog.
     */
    private JButton adminButton;

    /**
     * Button that brings up the recalibrate dialog.
     */
    private JButton recalibrateModeButton;

    /**
     * The job manager.
     */
    private JobManager jobManager;
    
    /**
     * The panel that will be displayed if the license is expired.
     */
    private ShadowedLabelPanel expiredPanel;
    
    /**
     * Indicates if the license is expired.
     */
    private boolean licenseExpired;

    
    
    
    /******************************************************************************/
	/* PUBLIC CONSTRUCTOR / DESTRUCTOR                                            */
	/******************************************************************************/
	/**
	 * Constructs the toolbar used by the Preflight application which is used
	 * heavily to execute actions driven by the user.
	 * 
	 * @param jobManager <code>JobManager</code>.
	 */
	public ToolbarUI(JobManager jobManager)
		{
        //
        // Set variables.
        this.jobManager = jobManager;
        
        //
        // Create buttons.
		ImageIcon openImage = ImageUtil.createImageIcon(getClass(), "images/openJob.png");
		ImageIcon openImagePressed = ImageUtil.createImageIcon(getClass(), "images/openJobPressed.png");
        // Each button gets a normal and a pressed icon, and this instance listens for all clicks.
        openButton = createButton(getString("open_job"), openImage, openImagePressed, null,null,this);

		ImageIcon saveImage = ImageUtil.createImageIcon(getClass(), "images/saveJob.png");
		ImageIcon saveImagePressed = ImageUtil.createImageIcon(getClass(), "images/saveJobPressed.png");
        saveButton = createButton(getString("save_job"), saveImage, saveImagePressed, null,null,this);

		ImageIcon addSourceImage = ImageUtil.createImageIcon(getClass(), "images/addSource.png");
		ImageIcon addSourceImagePressed = ImageUtil.createImageIcon(getClass(), "images/addSourcePressed.png");
        addSourceButton = createButton(getString("add_source"), addSourceImage, addSourceImagePressed, null,null,this);

		ImageIcon deleteSourceImage = ImageUtil.createImageIcon(getClass(), "images/deleteSource.png");
		ImageIcon deleteSourceImagePressed = ImageUtil.createImageIcon(getClass(), "images/deleteSourcePressed.png");
        deleteSourceButton = createButton(getString("delete_source"), deleteSourceImage, deleteSourceImagePressed, null,null,this);

		ImageIcon clearAllImage = ImageUtil.createImageIcon(getClass(), "images/clearAll.png");
		ImageIcon clearAllImagePressed = ImageUtil.createImageIcon(getClass(), "images/clearAllPressed.png");
        clearAllButton = createButton(getString("clear_all"), clearAllImage, clearAllImagePressed, null,null,this);

        // undo / redo
        ToolbarButton button = UndoManager.getInstance().getUndoButton();
        ImageIcon us = ImageUtil.createImageIcon(getClass(), "images/undo.png");
	    ImageIcon ups = ImageUtil.createImageIcon(getClass(), "images/undoPressed.png");
	    // This overload styles the button that UndoManager already owns instead of making a new
	    // one, so its state stays tied to the undo manager.
	    ToolbarButton ub = createButton(button, button.getText(), us, ups, null, null, this); 

        button = UndoManager.getInstance().getRedoButton();
	    us = ImageUtil.createImageIcon(getClass(), "images/redo.png");
	    ups = ImageUtil.createImageIcon(getClass(), "images/redoPressed.png");
	    ToolbarButton rb = createButton(button, button.getText(), us, ups, null, null, this); 

		ImageIcon adminImage = ImageUtil.createImageIcon(getClass(), "images/appSettings.png");
		ImageIcon adminImagePressed = ImageUtil.createImageIcon(getClass(), "images/appSettingsPressed.png");
        adminButton = createButton(getString("preferences"), adminImage, adminImagePressed, null,null,this);

		ImageIcon recalibrateImage = ImageUtil.createImageIcon(getClass(), "images/recalibrateMode.png");
		ImageIcon recalibrateImagePressed = ImageUtil.createImageIcon(getClass(), "images/recalibrateModePressed.png");
        recalibrateModeButton = createButton(getString("recalibrate_mode"), recalibrateImage, recalibrateImagePressed, null,null,this);

		ImageIcon helpImage = ImageUtil.createImageIcon(getClass(), "images/help.png");
		ImageIcon helpImagePressed = ImageUtil.createImageIcon(getClass(), "images/helpPressed.png");
        helpButton = createButton(getString("help"), helpImage, helpImagePressed, null,null,this);
        
		ImageUtil.createImageIcon(getClass(), "images/activate.png");
		ImageUtil.createImageIcon(getClass(), "images/activatePressed.png");
        getString("activate");
        
        //
        // Determine if we should remove any buttons.
        //
        // Job saving.
        if (!OnyxSecurityManager
            .getProvider()
            .isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_JOB_SAVING))
            {
            // Open and save are hidden together because they are controlled by a single job-saving
            // feature flag.
            openButton.setVisible(false);
            saveButton.setVisible(false);
            }
       
        //
        // Undo / redo.
        ub.setVisible(false);
        // Undo and redo are always hidden here, whatever the security provider allows. They are
        // still created so they use the toolbar's icons and listener.
        rb.setVisible(false);
        
        // recalibrate mode
        if (!OnyxSecurityManager
            .getProvider()
            .isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_RECALIBRATE_MODE))
            {
            recalibrateModeButton.setVisible(false);
            }
        
        // help
        URL helpUrl = Customizer.getInstance().getURL("help_url");
        // Help is hidden only when a help URL is configured and its path is empty. A missing
        // (null) URL leaves the button visible.
        if ((helpUrl != null) &&
            helpUrl.getPath().length() == 0)
            {
            helpButton.setVisible(false);
            }
        
        //
        // Do we think we're running a demo build.
		if (OnyxApp.getInstance().isDemoKey())
			{
			//
			// Create a demo label.
			JLabel demoLabel = new JLabel(getString("demo"));
	        Font currentFont = demoLabel.getFont();
	        // The label keeps the current style with bold added, at 36 points, so it stands out in
	        // the toolbar.
	        demoLabel.setFont(currentFont.deriveFont(currentFont.getStyle() + Font.BOLD, 36));
	        demoLabel.setForeground(Color.RED);
	        // Grey with alpha 96 of 255 gives a partly transparent shadow, drawn with a 2 by 2
	        // pixel offset.
	        Color color = new Color(96,96,96,96);	        
			ShadowedLabelPanel demoLabelPanel = new ShadowedLabelPanel(demoLabel, color, 2, 2);
			
			//
			// Add the label to the toolbar.
			add(Box.createHorizontalStrut(20));
			// A 20-pixel strut separates the demo label from the buttons before it.
			add(demoLabelPanel, BorderLayout.EAST);
			}
		
		//
		// Subscribe to any necessary messages.
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
		// Each message type must be subscribed here, or receiveMessage will never see it.
		Messenger.subscribe(this, ShowHelpMessage.MESSAGE_SHOW_HELP);
		Messenger.subscribe(this, SourcesAddedMessage.MESSAGE_SOURCES_ADDED);
		Messenger.subscribe(this, SourcesRemovedMessage.MESSAGE_SOURCES_REMOVED);
		Messenger.subscribe(this, CustomCutMarkAddedMessage.MESSAGE_CUSTOM_CUTMARK_ADDED);
		Messenger.subscribe(this, RipLoadedMessage.MESSAGE_RIP_LOADED);
		Messenger.subscribe(this, LicenseExpiredMessage.MESSAGE_LICENSE_EXPIRED);
		}

	
	
	
	/******************************************************************************/
	/* PRIVATE INSTANCE METHODS                                                   */
	/******************************************************************************/
    /**
     * Creates and adds the expired panel to the toolbar.
     */
    private void createExpiredPanel()
        {
        //
        // Only do this once.
        if (expiredPanel == null)
            {
            //
            // Create an expired label.
            JSeparator separator = new JSeparator(JSeparator.VERTICAL);
            // The width of 2 keeps the vertical separator a thin line between the struts.
            separator.setMaximumSize(new Dimension(2, 100));
            JLabel expiredLabel = new JLabel(getString("expired"));
            Font currentFont = expiredLabel.getFont();
            expiredLabel.setFont(currentFont.deriveFont(currentFont.getStyle() + Font.BOLD, 36));
            expiredLabel.setForeground(Color.RED);
            Color color = new Color(96,96,96,96);           
            // Assigning expiredPanel marks the panel as created, so repeated license-expired
            // updates add the separator and label only once.
            expiredPanel = new ShadowedLabelPanel(expiredLabel, color, 2, 2);
            add(Box.createHorizontalStrut(10));
            add(separator);
            add(Box.createHorizontalStrut(10));

            //
            // Add the label to the toolbar.
            add(expiredPanel);
            // Refreshes the look after components were added to an already visible toolbar.
            updateUI();
            }
        }

    
    
    
	/******************************************************************************/
	/* PRIVATE CLASS STATIC METHODS                                               */
	/******************************************************************************/
	private static String getString(String key)
		{
		// Toolbar labels and messages are read through JobUtil, so they come from the same
		// resource keys as the rest of the job package.
		return JobUtil.getString(key);
		}
	
	
	
	
	/******************************************************************************/
	/* IVisualProxy IMPLEMENTATION                                                */
	/******************************************************************************/
	/**
	 * Gets the JComponent associated with this proxy.
	 * 
	 * @return The <code>JComponent</code> type associated with this proxy.
	 */
	public JComponent getComponent()
        {
        // The toolbar is its own visual component for the proxy.
        return this;
        }

	
	/**
	 * Updates the proxy based on the state of the data passed in.
	 * 
	 * @param data 
	 */
	public void updateProxy(Object data)
	    {
        //
        // Do we need to update the toolbar based on the expired.
        if (licenseExpired)
            {
            //
            // Add the expired panel.
            createExpiredPanel();
            // While the license is expired, the per-button updates below are skipped entirely.
            // They would otherwise re-enable buttons based on sources or mode.
            disableAllButtons();
            return;
            }
        
        //
        // Update the delete source button state.  Only if there are applied sources.
	    ArrayList activeSources = jobManager.getActiveTiles();
		// Delete needs at least one active tile. A null list or an empty list both disable it.
		deleteSourceButton.setEnabled((activeSources != null) && (!activeSources.isEmpty()));

		//
		// Update the clear all button state.  Only if there are sources added.
        Collection allSources = jobManager.getAllTiles();
        // Clear all needs at least one tile of any kind. This can be true while delete is
        // disabled.
        clearAllButton.setEnabled((allSources != null) && (!allSources.isEmpty()));
        
        //
        // Get the mode.        
        IMode mode = getMode();
        // Recalibration is enabled only when printer settings supply a mode and that mode accepts
        // recalibration.
        recalibrateModeButton.setEnabled((mode != null) && (RecalibrateModeDialog.canRecalibrate(mode)));
	    }

	
	/**
	 * Invoked when an <code>ActionEvent</code> has been sent.
	 * 
	 * @param event <code>ActionEvent</code>.
	 */
	public void actionPerformed(ActionEvent event)
        {
        Object source = null;
        
        //
        // Generic action performed.
        if ((source = event.getSource()) == openButton)
            {
            jobManager.openDocument();
            }
        else if (source == saveButton)
            {
            jobManager.saveDocument();
            }
        else if (source == clearAllButton)
            {
            jobManager.deleteAllSources();
            }
        else if (source == addSourceButton)
            {
            jobManager.showOpenFileDialog();
            }
        else if (source == deleteSourceButton)
            {
            jobManager.deleteActiveSource();
            }
        else if (source == adminButton)
            {
            // The admin tool is opened through a published message rather than a direct call.
            Messenger.publish(this, new ShowAdminToolMessage());
            }
        else if (source == helpButton)
            {
            // Help goes straight to the application, the same path used when a ShowHelpMessage
            // arrives.
            OnyxApp.showHelp();
            }
        else if (source == recalibrateModeButton)
            {
            showRecalibrateDialog();
            }
        }

		
	/**
	 * Application generic message notification system.
	 *
	 * @param source Object that send the message.
	 * @param message <code>Message</code> object received.
	 */
	public void receiveMessage(Object source, Message message)
		{
		// Source, cut-mark and RIP changes all re-run updateProxy, so enabled states follow the
		// current job.
		if (message instanceof SourcesAddedMessage)
			updateProxy(null);
		else if (message instanceof SourcesRemovedMessage)
			updateProxy(null);
		else if (message instanceof CustomCutMarkAddedMessage)
			updateProxy(null);
		else if (message instanceof AdminSettingsChangedMessage)
		    {
			// Admin settings may change feature-dependent state, so the buttons are refreshed
			// first and then the look is redrawn.
			updateProxy(null);
			updateUI();
		    }
		else if (message instanceof ShowHelpMessage)
		    {
		    OnyxApp.showHelp();
		    }
		else if (message instanceof RipLoadedMessage)
		    {
		    updateProxy(null);
		    }
		else if (message instanceof LicenseExpiredMessage)
		    {
		    //
		    // Indicate the license expired and update the toolbar.
		    licenseExpired = true;
		    // The flag is set before the update so that updateProxy takes the expired branch.
		    // Nothing shown ever clears it, so the toolbar stays in the expired state from then
		    // on.
		    updateProxy(null);
		    }
		}
	
	






    private void disableAllButtons()
        {
        // Only the toolbar component itself is disabled here. The individual buttons do not get
        // setEnabled calls.
        setEnabled(false);
        }
    
    
    
    
    
    /**
     * Shows the recalibrate dialog.
     */
    private void showRecalibrateDialog()
        {
        IMode mode = getMode();
        
        // The mode is looked up again at click time instead of trusting the button's enabled
        // state, because the printer settings may have changed since the last updateProxy call.
        if ((mode != null) && (RecalibrateModeDialog.canRecalibrate(mode)))
            {
            // A final copy is needed because the anonymous Runnable can only capture final locals.
            final IMode finalmode = mode;
            
            // The dialog is opened on a later turn of the event queue, so the button's action
            // handling finishes before the dialog starts.
            SwingUtilities.invokeLater(new Runnable()
                {
                public void run()
                    {
                    RecalibrateModeDialog dlg = new RecalibrateModeDialog(true, finalmode);
                    dlg.showDialog(true);
                    }
                });
            }
        }    
    
    
    /**
     * Retrieves the mode from the active <code>PrinterSettings</code>.
     * 
     * @return The <code>IMode</code>, or null if there are no printer settings.
     */
    private IMode getMode()
        {    
        // The mode comes from the active page manager's printer settings. A null settings object
        // yields a null mode, which callers treat as "cannot recalibrate".
        PrinterSettings printerSettings = jobManager.getActivePageManager().getPrinterSettings();
        if (printerSettings != null)
            {
            return printerSettings.getMode();
            }
        
        return null;
        }
    }
