package onyx.preflight.job;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.FileOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import onyx.core.page.IPageTile;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.preflight.job.presets.Preset;
import onyx.preflight.job.presets.PresetContainer;
import onyx.preflight.job.presets.PresetOptions;
import onyx.preflight.nest.LayoutSettings;

/**
 * Holds the jobs of the main window and the active one among them. It builds the main window's
 * content (the toolbar above the active job), opens and saves jobs as files, and passes the
 * toolbar's commands on to the active job. The settings of the active job are kept in the data
 * store folder.
 */
public class JobManager implements IVisualProxyProvider
{
	public static final UIProperty UI_JOBMANAGER = new UIProperty("JOB_MANAGER");

	/** Extension of saved job files. */
	private static final String JOB_FILE_EXTENSION = ".xml";

	private final File dataStore;

	/** The jobs by name, in the order they were opened. */
	private final Map<String, PageManager> pageManagers = new LinkedHashMap<String, PageManager>();

	private PageManager activePageManager;
	private ToolbarUI toolbar;
	private JPanel mainPanel;
	private JComponent jobComponent;
	private UIType uiType = UIType.UI_NORMAL;

	/**
	 * @param dataStore the folder keeping the settings of the active job
	 */
	public JobManager(File dataStore)
	{
		this.dataStore = dataStore;
		if (!dataStore.exists())
		{
			dataStore.mkdirs();
		}
		String name = JobUtil.getString("default_job_name");
		PageManager pm = PageManager.newInstance(this, name, dataStore, false);
		if (pm == null)
		{
			// the stored settings could not be read: start with a default job
			pm = PageManager.newInstance(this, name, (InputStream) null, false);
		}
		addPageManager(pm);
		activePageManager = pm;
		Main.getInstance().setJobManager(this);
	}

	/**
	 * Sets the aliases of the types written into saved jobs and preset files, and lets those
	 * files' own types (the application's and java.awt ones, as for saved jobs) be read back.
	 */
	public static void buildAliasList(XStream xstream)
	{
		xstream.allowTypesByWildcard(new String[] {"onyx.**", "java.awt.*"});
		xstream.alias("PageManager", PageManager.class);
		xstream.alias("JobList", JobList.class);
		xstream.alias("PrintName", PrintName.class);
		xstream.alias("LayoutSettings", LayoutSettings.class);
		xstream.alias("PresetContainer", PresetContainer.class);
		xstream.alias("Preset", Preset.class);
		xstream.alias("PresetOptions", PresetOptions.class);
	}

	/**
	 * @return the folder keeping the settings of the active job
	 */
	public File getDataStore()
	{
		return dataStore;
	}

	public PageManager getActivePageManager()
	{
		return activePageManager;
	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		if (!UI_JOBMANAGER.equals(property))
		{
			return null;
		}
		if (mainPanel == null)
		{
			uiType = type;
			toolbar = new ToolbarUI(this);
			mainPanel = new JPanel(new BorderLayout());
			mainPanel.add(toolbar.getComponent(), BorderLayout.NORTH);
			jobComponent = activePageManager.createProxy(PageManager.UI_WORK_JOB, type);
			mainPanel.add(jobComponent, BorderLayout.CENTER);
			toolbar.updateProxy(null);
		}
		return mainPanel;
	}

	/**
	 * Brings the toolbar's buttons up to date with the active job.
	 */
	public void updateToolbar()
	{
		if (toolbar != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					toolbar.updateProxy(null);
				}
			});
		}
	}

	/**
	 * Gives a job a new name, unless another job already has it.
	 * 
	 * @return true when the job was renamed
	 */
	public boolean renamePageManager(String newName, PageManager pageManager)
	{
		if (newName == null || newName.length() == 0)
		{
			return false;
		}
		synchronized (pageManagers)
		{
			PageManager other = pageManagers.get(newName);
			if (other != null && other != pageManager)
			{
				return false;
			}
			pageManagers.values().remove(pageManager);
			pageManagers.put(newName, pageManager);
		}
		pageManager.setName(newName);
		return true;
	}

	/**
	 * Lets the user pick images and adds them to the active job.
	 */
	public void showOpenFileDialog()
	{
		SwingUtilities.invokeLater(new PageManager$1(activePageManager));
	}

	public void deleteActiveSource()
	{
		activePageManager.deleteActiveSource();
	}

	public void deleteAllSources()
	{
		activePageManager.deleteAllSources();
	}

	public ArrayList<IPageTile> getActiveTiles()
	{
		return activePageManager.getActiveTiles();
	}

	public Collection<IPageTile> getAllTiles()
	{
		return activePageManager.getAllTiles();
	}

	/**
	 * Lets the user pick a saved job and makes it the active job.
	 */
	public void openDocument()
	{
		if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_JOB_SAVING))
		{
			return;
		}
		JFileChooser chooser = createJobFileChooser();
		if (chooser.showOpenDialog(getParentComponent()) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file = chooser.getSelectedFile();
		OnyxApp.setProperty("job_dir", file.getParent());

		PageManager pm = null;
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			pm = PageManager.newInstance(this, jobName(file), in, true);
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError("Error opening job " + file + ": " + e.getMessage());
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					/* no recourse */
				}
			}
		}
		if (pm == null)
		{
			new MessageDialog(getParentComponent(), JobUtil.getString("open_job_failed"), null, MessageDialog.ERROR_MESSAGE).showDialog(true);
			return;
		}
		pm.getJobList().pageManager = pm;
		pm.openDocument(this, file);
		addPageManager(pm);
		setActivePageManager(pm);
	}

	/**
	 * Lets the user pick a file and saves the active job into it, with its images.
	 */
	public void saveDocument()
	{
		if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_JOB_SAVING))
		{
			return;
		}
		JFileChooser chooser = createJobFileChooser();
		chooser.setSelectedFile(new File(activePageManager.getName() + JOB_FILE_EXTENSION));
		if (chooser.showSaveDialog(getParentComponent()) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith(JOB_FILE_EXTENSION))
		{
			file = new File(file.getParentFile(), file.getName() + JOB_FILE_EXTENSION);
		}
		OnyxApp.setProperty("job_dir", file.getParent());

		Writer writer = null;
		try
		{
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			PageManager.getXStream(true).toXML(activePageManager, writer);
		}
		catch (IOException | XStreamException e)
		{
			ErrorLog.getInstance().logError("Error saving job " + file + ": " + e.getMessage());
			new MessageDialog(getParentComponent(), JobUtil.getString("save_job_failed"), null, MessageDialog.ERROR_MESSAGE).showDialog(true);
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					/* no recourse */
				}
			}
		}
	}

	private void addPageManager(PageManager pm)
	{
		synchronized (pageManagers)
		{
			String name = pm.getName();
			if (name == null)
			{
				name = "";
			}
			// a job opened under a name already in use is told apart by a number
			String unique = name;
			for (int i = 2; pageManagers.containsKey(unique) && pageManagers.get(unique) != pm; i++)
			{
				unique = name + " " + i;
			}
			pageManagers.put(unique, pm);
		}
	}

	/**
	 * Shows the given job in the main window.
	 */
	private void setActivePageManager(PageManager pm)
	{
		activePageManager = pm;
		if (mainPanel != null)
		{
			if (jobComponent != null)
			{
				mainPanel.remove(jobComponent);
			}
			jobComponent = pm.createProxy(PageManager.UI_WORK_JOB, uiType);
			mainPanel.add(jobComponent, BorderLayout.CENTER);
			mainPanel.revalidate();
			mainPanel.repaint();
		}
		updateToolbar();
	}

	private JFileChooser createJobFileChooser()
	{
		JFileChooser chooser = new JFileChooser(OnyxApp.getProperty("job_dir", dataStore.getAbsolutePath()));
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				return f.isDirectory() || f.getName().toLowerCase().endsWith(JOB_FILE_EXTENSION);
			}

			@Override
			public String getDescription()
			{
				return JobUtil.getString("job_files");
			}
		});
		return chooser;
	}

	private static String jobName(File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private Component getParentComponent()
	{
		return mainPanel != null ? mainPanel : OnyxApp.getOwningFrame();
	}
}
