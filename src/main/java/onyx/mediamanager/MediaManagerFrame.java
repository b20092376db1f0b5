package onyx.mediamanager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GraphicsConfiguration;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.core.admin.AdminDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.mediamanager.admin.AppearanceTab;
import onyx.mediamanager.controls.PrinterPanel;
import onyx.mediamanager.controls.ToolBar;
import onyx.mediamanager.wizard.BasicAppWizardManager;
import onyx.mediamanager.workflow.MainAppWorkflow;

/**
 * The main window: the tool bar of the main steps, the strip of printers and the main wizard
 * pane, which starts at the home step.
 */
@LanguageResourceKey("mediamanager")
public class MediaManagerFrame extends JFrame
{
	private static final long serialVersionUID = 5034624176352130881L;

	final MediaManagerApp app;
	private final MainAppWorkflow workflow;
	private final BasicAppWizardManager wizardManager;
	private final ToolBar toolBar;
	private final PrinterPanel printerPanel;
	private final AdminDialog adminDialog;
	private boolean adminShowing;

	MediaManagerFrame(final MediaManagerApp app, GraphicsConfiguration gc)
	{
		super(gc);
		this.app = app;

		String title = Customizer.getInstance().getString("application_name");
		if (title == null)
			title = getString("application_name");
		setTitle(title);

		setSize(FramePlacement.defaultFrameSize);
		if (MediaManagerApp.getStartingLocation() != null)
			setLocation(MediaManagerApp.getStartingLocation());
		FramePlacement.trackFramePlacement(this);
		setIconImage(OnyxApp.getInstance().getApplicationIcon());

		// Closing disposes the frame, and windowClosed then shuts the application down.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				app.shutdown();
			}
		});

		workflow = new MainAppWorkflow();
		wizardManager = new BasicAppWizardManager();
		workflow.setWizardManager(wizardManager);
		toolBar = new ToolBar(workflow);
		printerPanel = new PrinterPanel(false);

		JPanel top = new JPanel(new StackedBorderLayout());
		top.add(toolBar, BorderLayout.NORTH);
		top.add(printerPanel, BorderLayout.NORTH);

		JPanel content = new JPanel(new BorderLayout());
		content.add(top, BorderLayout.NORTH);
		content.add(wizardManager, BorderLayout.CENTER);
		setContentPane(content);

		MediaManagerInputMap.applyInputMap(content, this);

		adminDialog = new AdminDialog(content, getString("preferences"), true);
		adminDialog.addTab(new AppearanceTab());

		// A blocking lock shows this glass pane, which swallows the mouse and shows a wait cursor.
		getGlassPane().addMouseListener(new MouseAdapter() {});
		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		OnyxApp.setOwningFrame(this);
		setVisible(true);
	}

	/**
	 * Locks or unlocks the tool bar, the printer strip and the main pane. A blocking lock also
	 * catches every mouse click on the window until it is unlocked.
	 */
	public void setUILocked(final boolean locked, final boolean blocking)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				toolBar.setEnabled(!locked);
				for (java.awt.Component c : toolBar.getComponents())
					c.setEnabled(!locked);
				printerPanel.setEnabled(!locked);
				wizardManager.setEnabled(!locked);
				getGlassPane().setVisible(locked && blocking);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Opens the application settings (Ctrl+K), once at a time.
	 */
	public void showAdminSettings()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (!adminShowing)
				{
					adminShowing = true;
					adminDialog.showDialog(true);
					adminShowing = false;
				}
			}
		});
	}

	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(MediaManagerFrame.class, key);
	}
}
