/*
 * Builds and shows the main Preflight window. The title comes from customizer settings, with a
 * fallback. The job manager's UI proxy is embedded as the central component, and a preferences
 * dialog is prepared whose tab set depends partly on a security feature check. The frame
 * subscribes to the messenger so that a show-admin-tool message later opens that dialog on the
 * event thread. Opening the window publishes a window-opened message, closing it sets a flag read
 * through isClosing, and the closed event calls app.shutdown; construction ends by showing the
 * frame and possibly warning about an expiring demo key.
 */
package onyx.preflight;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import onyx.core.admin.AdminDialog;
import onyx.core.admin.QualityTab;
import onyx.core.admin.ShortcutsTab;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;
import onyx.preflight.admin.AppearanceTab;
import onyx.preflight.admin.CuttersTab;
import onyx.preflight.admin.ImageOptionsTab;
import onyx.preflight.admin.PreflightAboutTab;
import onyx.preflight.job.JobManager;
import onyx.preflight.job.messages.PreflightWindowOpenedMessage;

@LanguageResourceKey(value = "preflight/admin")
public class PreflightFrame extends javax.swing.JFrame implements WindowListener, ISubscriber {
    private static final long serialVersionUID = 2268008395362473788L;
    final PreflightApp app;
    AdminDialog adminDialog;
    /**
     * Guards against opening the preferences dialog twice; it is read and written only inside the
     * runnable queued by showAdminDialog.
     */
    boolean adminShowing;
    /**
     * Set once in windowClosing and never reset, so isClosing reports true as soon as a close was
     * requested, even before the frame is disposed.
     */
    private boolean closing = false;
    
    protected PreflightFrame(PreflightApp app, GraphicsConfiguration gc) {
        super(gc);
        this.app = app;
        
        String customized_title = Customizer.getInstance().getString("application_name");
        // A customizer title takes precedence; only a null result falls back to the application's
        // own string.
        if (customized_title == null)
        	customized_title = PreflightApp.getString("application_name");
        
        String customized_beta = Customizer.getInstance().getString("Beta");
        // Only the exact, case-sensitive value "Yes" appends " (Beta)"; "yes", any other text or
        // null leave the title unchanged.
        if (customized_beta != null && customized_beta.compareTo("Yes") == 0)
        		customized_title += " (Beta)";
        
        this.setTitle(customized_title);
        this.setSize(FramePlacement.defaultFrameSize);
        this.setLocation(PreflightApp.getStartingLocation());
        FramePlacement.trackFramePlacement(this);
        // Disposing on close is what makes windowClosed fire, which the adapter below turns into
        // app.shutdown.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				app.shutdown();
			}
        });
        
        this.addWindowListener(this);
        // This proxy component is both the frame's central content and the parent handed to the
        // AdminDialog below.
        JComponent ui = app.jobManager.createProxy(JobManager.UI_JOBMANAGER, UIType.UI_NORMAL);
        this.add(ui, BorderLayout.CENTER);
        setIconImage(OnyxApp.getInstance().getApplicationIcon());
        this.adminDialog = new AdminDialog(ui, onyx.framework.localization.ResourceProvider.Factory.getInstance().getString(PreflightFrame.class, "preferences"), true);
        this.adminDialog.addTab(new AppearanceTab(this.adminDialog));
        this.adminDialog.addTab(new QualityTab());
        this.adminDialog.addTab(new ImageOptionsTab());
        // The cutters tab is added only when the provider reports the cut layout feature; all
        // other tabs are always added in this fixed order.
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUT)) {
        	this.adminDialog.addTab(new CuttersTab());
        }
        this.adminDialog.addTab(new ShortcutsTab());
        this.adminDialog.addTab(new PreflightAboutTab());
        
        OnyxApp.setOwningFrame(this);    
        // Only this message type is subscribed, matching the single type check in receiveMessage.
        Messenger.subscribe(this, ShowAdminToolMessage.MESSAGE_SHOW_ADMIN_TOOL);
        
		// Let the TAB key trigger the focus shifts, not a press on
		// CTRL-TAB/CTRL-SHIFT-TAB
        HashSet keys = new HashSet(this.getFocusTraversalKeys(java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        keys.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
        // The copied set replaces this frame's forward keys, so plain TAB still moves focus
        // forward; the backward keys get the same treatment for CTRL-SHIFT-TAB.
        this.setFocusTraversalKeys(java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);
        keys = new HashSet(this.getFocusTraversalKeys(java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        keys.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)));
        this.setFocusTraversalKeys(java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keys);
                
        // The frame is shown before the demo warning, so that dialog appears over a visible owner.
        this.setVisible(true);
        
        // Warn about an expiring demo key at a few fixed day counts
		if (OnyxApp.getInstance().isDemoKey()) {
	    	Integer daysLeft = OnyxApp.getInstance().getDaysLeftToExpire();
	    	// A null day count is skipped here because the switch below would unbox it and throw.
	    	if (daysLeft != null) {
		    	String demoDialogMessage = null;
		    	// Only exactly 1, 2, 5 or 10 days left pick a message; for example, 3 or 0 days
		    	// leave it null and no dialog appears.
		    	switch (daysLeft) {
		    	case 1:
		    		demoDialogMessage = PreflightApp.getString("demo_expire_1_day");
		    		break;
		    	case 2:
		    		demoDialogMessage = PreflightApp.getString("demo_expire_2_days");
		    		break;
		    	case 5:
		    		demoDialogMessage = PreflightApp.getString("demo_expire_5_days");
		    		break;
		    	case 10:
		    		demoDialogMessage = PreflightApp.getString("demo_expire_10_days");
		    		break;
		    	}
		    	if (demoDialogMessage != null) {
		    		new MessageDialog(this, demoDialogMessage, "", 2).showDialog(true);
		    	}
	    	}
    	}    
    }

    public boolean isClosing(){
        return closing;
    } 

    // *****************************************************************
    // ***** WINDOW LISTENER *******************************************
    // *****************************************************************

	public void windowOpened(WindowEvent e) {
		// Lets other parts of the program react once the main window has first been opened.
		Messenger.publish(this, new PreflightWindowOpenedMessage());
	}

	public void windowClosing(WindowEvent e) {
		closing = true;
	}
	
	public void windowClosed(WindowEvent e) {}
	
	public void windowIconified(WindowEvent e) {}
	
    public void windowDeiconified(WindowEvent e) {}
    
    public void windowActivated(WindowEvent e) {
        // Repaints the whole frame each time it regains activation.
        this.repaint();
    }
    
	public void windowDeactivated(WindowEvent e) {
	}
	
	// *****************************************************************
    // ***** END OF WINDOW LISTENER ************************************
    // *****************************************************************

	// *****************************************************************
	// ***** SUBSCRIBER ************************************************
	// *****************************************************************
    public void receiveMessage(Object source, Message m) {
        // Any other message type reaching this subscriber is ignored.
        if(m.type.equals(ShowAdminToolMessage.MESSAGE_SHOW_ADMIN_TOOL)) {
        	showAdminDialog();
        }
    } 
	// *****************************************************************
    // ***** END OF SUBSCRIBER *****************************************
    // *****************************************************************
   
    private void showAdminDialog() {
		// The work is deferred to the event thread, which is the only place adminShowing is
		// touched. The flag stays true until showDialog returns, so a message arriving while that
		// call is still running does not open a second dialog.
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					if (!adminShowing) {
						assert adminDialog != null;
						adminShowing = true;
						adminDialog.showDialog(true);
						adminShowing = false;
					}
				}
			}
		);
    }
}
