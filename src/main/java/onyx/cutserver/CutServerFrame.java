/*
 * Builds and shows the main application window: a toolbar on top and, below it, nested split panes
 * holding the hot-folder list on the left, the job preview in the middle and the layers tool on
 * the right. Whenever the side panels resize, their widths are saved as app properties, and the
 * next start reads them back as preferred widths. Once the window is visible, the constructor
 * checks the installed cutters. It exits if no cutter types exist, or queues an add-cutter prompt
 * if no cutters exist, and then subscribes to messages that open the preferences and recycle
 * dialogs on the event thread, each guarded by a flag.
 */
package onyx.cutserver;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import onyx.core.admin.AboutTab;
import onyx.core.admin.AdminDialog;
import onyx.core.admin.ShortcutsTab;
import onyx.cutserver.admin.AppearanceTab;
import onyx.cutserver.admin.CuttersTab;
import onyx.cutserver.admin.JobsTab;
import onyx.cutserver.messages.ShowRecycleDialogMessage;
import onyx.cutter.CutProvider;
import onyx.framework.controls.RaisedSplitPaneUI;
import onyx.framework.controls.ToolbarShadowPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;

@LanguageResourceKey("cutserver")
public class CutServerFrame extends JFrame implements WindowListener, ISubscriber {
    private static final long serialVersionUID = 1190607198717127599L;

    final CutServerApp app;
    JPanel mainPanel;

    /**
     * Guard flags for the two dialogs; each is set before its dialog opens and cleared when that
     * showDialog call returns.
     */
    boolean adminShowing = false;
    boolean recycleShowing = false;
    AdminDialog adminDialog;
    JSplitPane leftSplitPane;
    RaisedSplitPaneUI leftSplitPaneUI; 
    JSplitPane rightSplitPane;
    RaisedSplitPaneUI rightSplitPaneUI; 
    
    protected CutServerFrame(CutServerApp app, GraphicsConfiguration gc) {
        super(gc);
        this.app = app;

        // A customized application name takes precedence; the localized resource is used only when
        // the customizer returns none.
        String s = Customizer.getInstance().getString("application_name");
	    if (s == null) {
	        s = getString("application_name");
	    }

	    // CHECK IF THIS IS A BETA RELEASE (It appears in the title if so.)
	    String beta = Customizer.getInstance().getString("Beta");
	    if (beta != null) {
	    	// The title gains " (Beta)" only when the Beta setting is exactly "Yes"; the
	    	// comparison is case-sensitive, so "yes" adds nothing.
	    	if (beta.compareTo("Yes") == 0) {
	    		s += " (Beta)";
	    	}
	    }

        setTitle(s);

        setSize(FramePlacement.defaultFrameSize);
        this.setLocation(CutServerApp.getStartingLocation());
        FramePlacement.trackFramePlacement(this);
        
        // windowClosing in this class calls app.shutdown when a close starts, and FrameCloser
        // calls it again once disposal fires windowClosed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    this.addWindowListener(new FrameCloser(this));
	    this.addWindowListener(this);

        mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout());
        
        // Put the UIs together
        //
        Component leftUI = CutServerApp.getInstance().getCutterFileListManager().createProxy(CutServerApp.UI_HOTFOLDERS,  UIType.UI_NORMAL);
        // The listener records the left panel's width on each resize so that width can be restored
        // at the next start.
        leftUI.addComponentListener(new LeftToolResizeListener(this, leftUI));
		JComponent previewUI = CutServerApp.getInstance().getCutJob().createProxy(CutJob.UI_PREVIEW,  UIType.UI_NORMAL);
		Component rightUI = CutServerApp.getInstance().getCutJob().createProxy(CutJob.UI_LAYERSTOOL,  UIType.UI_NORMAL);
		rightUI.addComponentListener(new RightToolResizeListener(this, rightUI));

		// Get the right size for either side
		//
		int divider_loc = Integer.valueOf(OnyxApp.getProperty("divider_location", "-1"));
	    if (divider_loc == -1) {
	    	divider_loc = 250;
	    }
	    // Only the width matters: the split pane places its initial divider from the left
	    // component's preferred width.
	    leftUI.setPreferredSize(new Dimension(divider_loc, 0));
	    
	    divider_loc = Integer.valueOf(OnyxApp.getProperty("right_divider_location", "-1"));
	    if (divider_loc == -1) {
	    	divider_loc = 250;
	    }
	    rightUI.setPreferredSize(new Dimension(divider_loc, 0));
	    
	    leftSplitPane = new JSplitPane();
	    leftSplitPane.setBorder(BorderFactory.createEmptyBorder());
	    leftSplitPane.addPropertyChangeListener(new LeftDividerListener(this));
	    leftSplitPane.setOneTouchExpandable(true);
		// The UI is kept in a field so the divider listeners can toggle its one-touch buttons
		// through showButtons.
		leftSplitPane.setUI(new RaisedSplitPaneUI(leftSplitPane));
		leftSplitPaneUI = (RaisedSplitPaneUI) leftSplitPane.getUI();

	    rightSplitPane = new JSplitPane();
	    // A resize weight of 1 gives all gained or lost width to the preview, so the layers tool
	    // keeps its width when the window is resized.
	    rightSplitPane.setResizeWeight(1);
	    rightSplitPane.setBorder(BorderFactory.createEmptyBorder());
	    rightSplitPane.setLeftComponent(previewUI);
	    rightSplitPane.setRightComponent(rightUI);
	    rightSplitPane.addPropertyChangeListener(new RightDividerListener(this));
	    rightSplitPane.setOneTouchExpandable(true);
	    rightSplitPane.setUI(new RaisedSplitPaneUI(rightSplitPane));
		rightSplitPaneUI = (RaisedSplitPaneUI) rightSplitPane.getUI();

		CutJobInputMap.applyInputMap(mainPanel, CutServerApp.getInstance().getCutJob(), leftSplitPane);

	    
	    leftSplitPane.setLeftComponent(leftUI);
	    leftSplitPane.setRightComponent(rightSplitPane);

	    ToolbarShadowPanel shadowPanel = new ToolbarShadowPanel();
        shadowPanel.setPreferredSize(new Dimension(0, 8));
        
	    mainPanel.add(app.getCutJob().createProxy(CutJob.UI_TOOLBARTOOL,  UIType.UI_NORMAL), "North");
	    mainPanel.add(shadowPanel, "North");
	    mainPanel.add(leftSplitPane, "Center");

	    
	    //
	    // Remove the arrow key bindings from the split pane.
	    //
	    InputMap input = leftSplitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	    input.put(KeyStroke.getKeyStroke("LEFT"), "none");
	    input.put(KeyStroke.getKeyStroke("RIGHT"), "none");
	    input.put(KeyStroke.getKeyStroke("UP"), "none");
	    input.put(KeyStroke.getKeyStroke("DOWN"), "none");
	    input.put(KeyStroke.getKeyStroke("HOME"), "none");
	    input.put(KeyStroke.getKeyStroke("END"), "none");
	    
	    
        setContentPane(mainPanel);
        

        setIconImage(OnyxApp.getInstance().getApplicationIcon());
        // This must happen before CutterAdder runs, because CutterAdder asks OnyxApp for the
        // owning frame to use as the dialog parent.
        OnyxApp.setOwningFrame(this);
        
        // Built once and reused for every preferences request; the tabs appear in the order they
        // are added.
        adminDialog = new AdminDialog(mainPanel, ResourceProvider.Factory.getInstance().getString(CutServerFrame.class,
        		"preferences"), true);

        adminDialog.addTab(new AppearanceTab());
        adminDialog.addTab(new CuttersTab());
        adminDialog.addTab(new JobsTab());
        adminDialog.addTab(new ShortcutsTab());
        adminDialog.addTab(new AboutTab());

        // The frame becomes visible before the cutter checks so the error message and the
        // add-cutter prompt appear over a showing window.
        setVisible(true);

        // Having no cutter types is fatal: after the error dialog the process exits with status 3,
        // so the subscriptions below are never made.
        if (CutProvider.getInstance().getAllCutterTypes().size() == 0) {
            MessageDialog md = new MessageDialog(CutServerFrame.this, getString("no_cuttertypes_found"), "", MessageDialog.ERROR_MESSAGE);
            md.showDialog(true);
            System.exit(3);
        } else if (CutProvider.getInstance().getCutterCount() == 0) {
        	// Do an invoke later so that the dialog isn't displayed until the frame is
        	// displayed.
        	EventQueue.invokeLater( new CutterAdder(this));
        }

        // Subscribing last means messages arrive only after the frame and the admin dialog are
        // fully built.
        Messenger.subscribe(this, ShowAdminToolMessage.MESSAGE_SHOW_ADMIN_TOOL);
        Messenger.subscribe(this, ShowRecycleDialogMessage.MESSAGE_SHOW_RECYCLE_DIALOG);
    }
    
    
    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    	app.shutdown();
	}

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    	repaint();
    }

    public void windowDeactivated(WindowEvent e) {
    }

	public void receiveMessage(Object sender, Message message) {
		if (message.type.equals(ShowAdminToolMessage.MESSAGE_SHOW_ADMIN_TOOL)) {
			showAdminDialog();
		} else if (message.type.equals(ShowRecycleDialogMessage.MESSAGE_SHOW_RECYCLE_DIALOG)) {
			// The flag is set here, before queueing, so a second message that arrives before the
			// runner executes does not queue another recycle dialog.
			if (!recycleShowing) {
				recycleShowing = true;
		        SwingUtilities.invokeLater( new RecycleDialogRunner(this));
			}
		}
	}
	
	/**
	 * Called to actually show the admin dialog.
	 */
	private void showAdminDialog() {
        // Nothing is checked here; AdminDialogRunner checks its flag when it runs on the event
        // thread.
        SwingUtilities.invokeLater( new AdminDialogRunner(this));
	}
	
    private static String getString(String id) {
        return ResourceProvider.Factory.getInstance().getString(CutServerFrame.class, id);
    }

    static class FrameCloser extends WindowAdapter {
        final CutServerFrame frame;

        FrameCloser(CutServerFrame frame) {
            this.frame = frame;
        }

        // Shut down the app once the frame has been disposed
        public void windowClosed(WindowEvent e) {
        	frame.app.shutdown();
        }
    }

    static class LeftToolResizeListener extends ComponentAdapter {
		final Component toolComponent;
		final CutServerFrame frame;

		LeftToolResizeListener(CutServerFrame frame, Component component) {
			this.frame = frame;
			this.toolComponent = component;
		}

		public void componentResized(ComponentEvent e) {
			// Stores the current width as text. Dragging the left panel to 300 pixels saves "300",
			// which the constructor reads back at the next start.
			OnyxApp.setProperty("divider_location", Integer.toString(toolComponent.getSize().width));
        
		}
    }

    static class RightToolResizeListener extends ComponentAdapter {
		final Component layoutToolComponent;
		final CutServerFrame frame;

		RightToolResizeListener(CutServerFrame frame, Component component) {
			this.frame = frame;
			this.layoutToolComponent = component;
		}

		public void componentResized(ComponentEvent e) {
			OnyxApp.setProperty("right_divider_location", Integer.toString(layoutToolComponent.getSize().width));
		}
    }

    static class LeftDividerListener implements PropertyChangeListener {
		final CutServerFrame frame;

		LeftDividerListener(CutServerFrame frame) {
			this.frame = frame;
		}

		public void propertyChange(PropertyChangeEvent e) {
			// The left panel counts as collapsed when the divider is below its minimum allowed
			// location; showButtons then gets (false, true), and otherwise (true, false).
			if (e.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
				if (frame.leftSplitPane.getDividerLocation() < frame.leftSplitPane.getMinimumDividerLocation()) {
					frame.leftSplitPaneUI.showButtons(false, true);   
				} else {
					frame.leftSplitPaneUI.showButtons(true, false);
				}
			}
		}
    }

    static class RightDividerListener implements PropertyChangeListener {
		final CutServerFrame frame;

		RightDividerListener(CutServerFrame frame) {
			this.frame = frame;
		}

		public void propertyChange(PropertyChangeEvent e) {
			if (e.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
				// Here collapse means the divider is past the maximum location, and the
				// showButtons arguments are swapped relative to the left pane: (true, false) when
				// collapsed, (false, true) otherwise.
				if (frame.rightSplitPane.getDividerLocation() > frame.rightSplitPane.getMaximumDividerLocation()) {
					frame.rightSplitPaneUI.showButtons(true, false);
				} else {
					frame.rightSplitPaneUI.showButtons(false, true);
				}
			}
		}
    }

    static class CutterAdder implements Runnable {
		final CutServerFrame frame;

		CutterAdder(CutServerFrame frame) {
			this.frame = frame;
		}

		public void run() {
			// Runs on the event thread after the frame is shown and asks the provider to add a
			// cutter, using the owning frame as the parent.
			CutProvider.getInstance().addCutter(OnyxApp.getOwningFrame());
		}
    }

    static class RecycleDialogRunner implements Runnable {
		final CutServerFrame frame;

		RecycleDialogRunner(CutServerFrame frame) {
			this.frame = frame;
		}

		public void run() {
			// Clears the guard flag once showDialog returns, so the next request can open the
			// dialog again.
			RecycleDialog rd = new RecycleDialog(frame.mainPanel);
			rd.showDialog(true);
			frame.recycleShowing = false;
		}
    }

    static class AdminDialogRunner implements Runnable {
		final CutServerFrame frame;

		AdminDialogRunner(CutServerFrame frame) {
			this.frame = frame;
		}

		public void run() {
			// The flag is checked and set on the event thread; while showDialog is still in
			// progress it stays set, so any other runner executed in the meantime does nothing.
			if (!frame.adminShowing) {
				assert(frame.adminDialog != null);
				frame.adminShowing = true;
				frame.adminDialog.showDialog(true);
				frame.adminShowing = false;
			}
		}
    }
}
