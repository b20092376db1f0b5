package onyx.preflight.job;

import java.awt.FileDialog;
import java.awt.datatransfer.DataFlavor;
import java.io.File;

import onyx.framework.ui.OnyxApp;

/**
 * Imports files into the active job through the platform's own file dialog, for users who
 * prefer it (the "use_default_browser" setting) to the application's image chooser.
 */
public class Main
{
	private static Main instance;

	private JobManager jobManager;

	public static synchronized Main getInstance()
	{
		if (instance == null)
		{
			instance = new Main();
		}
		return instance;
	}

	private Main()
	{
	}

	/**
	 * Sets the job manager whose active job receives the imported files.
	 */
	public synchronized void setJobManager(JobManager jobManager)
	{
		this.jobManager = jobManager;
	}

	/**
	 * Shows the platform file dialog and imports what the user picks. Only a list of files
	 * (DataFlavor.javaFileListFlavor) can be imported.
	 */
	public void importFile(DataFlavor flavor)
	{
		if (!DataFlavor.javaFileListFlavor.equals(flavor))
		{
			return;
		}
		JobManager manager;
		synchronized (this)
		{
			manager = jobManager;
		}
		if (manager == null || manager.getActivePageManager() == null)
		{
			return;
		}

		FileDialog dialog = new FileDialog(OnyxApp.getOwningFrame(), JobUtil.getString("add_images"), FileDialog.LOAD);
		dialog.setMultipleMode(true);
		String dir = OnyxApp.getProperty("browse_dir");
		if (dir != null)
		{
			dialog.setDirectory(dir);
		}
		dialog.setVisible(true);

		File[] files = dialog.getFiles();
		if (files != null && files.length > 0)
		{
			if (files[0].getParent() != null)
			{
				OnyxApp.setProperty("browse_dir", files[0].getParent());
			}
			manager.getActivePageManager().createNewSources(files);
		}
	}
}
