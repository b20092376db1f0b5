/*
 * Lets the user pick which media or ICC profiles, taken from nodes selected in the media tree, to
 * export, and writes them to files chosen in a save dialog. The constructor turns the selected
 * paths into display labels through setMediaSelections. That call also sets mediaExport, which
 * chooses between media export and ICC export and then drives the title, table header, file filter
 * and default extension. accept() gathers the checked rows. Media go into one OML file on a Worker
 * thread while ExportStatusMonitor polls the MediaArchiver for progress and closes the dialog at
 * the end. ICC profiles are copied one by one, each after its own save dialog.
 */
package onyx.mediamanager.import_export;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import onyx.core.printer.MediaArchiver;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.media.ModeDataNode;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/** Launches the File Save Dialog to Export Media */
@LanguageResourceKey("mediamanager/import_export")
public class ExportDialog extends BasicDialog implements BasicDialog.DialogListener
{
	
	MediaArchiver exporter;  // Exporter that backs the dialog

	/**
	 * Labels of the selected entries, "media [group]" or, for ICC profiles, "mode~profile [media
	 * [group]]"; accept() refills it with only the checked rows.
	 */
	private ArrayList<String> mediaSelectionList;
	/**
	 * Profile files in the order their ICC entries were added; created on the first ICC node.
	 */
	private ArrayList<File> iccFiles;
	private CheckBoxTable mediaTable;
	private ExportTableModel tableModel;
	private JScrollPane scrollPane;
	
	JProgressBar exportProgressBar;
	/**
	 * Created for each export run in startExport; null until then.
	 */
	ExportStatusMonitor exportStatusMonitor = null;
	
	/**
	 * Set false by setMediaSelections as soon as any ICC mode data is selected, and never set back
	 * to true.
	 */
	boolean mediaExport = true; 
	/** Builds and shows the dialog listing the selected media for export */
	public ExportDialog(TreePath[] selectedNodes, JComponent parent)
	{
		super(parent, true);
		setAcceptVisible(true);
		setCancelVisible(true);
		setHelpVisible(false);
		setDefaultButton(0);
		// Accept leaves the dialog open so it can act as the progress display; it is closed
		// explicitly by cancel(), by the ICC branch of accept(), or by finishedExport() after a
		// media export.
		setDisposeOnAction(false);
		setIconsOnButtons(false);
		setResizable(true);
		setListener(this);
		
		JPanel panel = new JPanel();
		panel.setLayout(new StackedBorderLayout(15,15));
		panel.setBorder(BorderFactory.createEmptyBorder(15,15,10,15));
		
		
		exporter = new MediaArchiver(MediaManagerApp.getActivePrinter());
		
		// Must run before the title and table model are built, since both read mediaExport, which
		// this call sets; on failure an error message appears and the dialog is disposed without
		// being shown.
		if (!setMediaSelections(selectedNodes, true))
		{
			MessageDialog dlg = new MessageDialog(getString("export_media_error"), null, MessageDialog.ERROR_MESSAGE, true);
			dlg.setVisible(true);
			dispose();
			return;
		}
		
		setTitle(mediaExport ? getString("media_export") : getString("icc_export"));
		tableModel = new ExportTableModel(mediaSelectionList);
		mediaTable = new CheckBoxTable(tableModel);
		// Narrow fixed checkbox column, so the label column takes the remaining width.
		TableColumn col = mediaTable.getColumnModel().getColumn(0);
		col.setWidth(35);
		col.setMaxWidth(35);
		col.setResizable(false);
		
		scrollPane = new JScrollPane(mediaTable);		
		panel.add(scrollPane, "Center");
		
		exportProgressBar = ToolPanelUI.getProgressBarPercent(330);
		panel.add(exportProgressBar, "South");
		
		setSize(new Dimension(350, 350));
		
		setView(panel);
		setVisible(true);
	}
	
	/**
	 * Looks up keys under ExportDialog's resources, so the inner classes share the same strings.
	 */
	final String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(ExportDialog.class, key);
	}
	
	private String getPShopName(IMedia media)
	{
		return getPShopName(media.getName(), media.getMediaGroup().getName());
	}
	
	/**
	 * Builds the list label, e.g. media "Glossy" in group "Photo" gives "Glossy [Photo]".
	 */
	private String getPShopName(String mname, String gname)
	{
		return mname + " [" + gname + "]";

	}

	/** For Export Sets the data for the export dialog box */
	private boolean setMediaSelections(TreePath[] selectedNodes, boolean fromNodes)
	{
		Object nodeObject;
		
		// From tree nodes: each path's last component maps to one or more labels; any unsupported
		// node type aborts with false and a null list.
		if (fromNodes)
		{
			
			mediaSelectionList = exporter.getExportMediaList();
			mediaSelectionList.clear();
			
			for (TreePath selectedPath : selectedNodes)
			{
				nodeObject = selectedPath.getLastPathComponent();
				// A group contributes every media it holds; a mode, or non-ICC mode data,
				// contributes its owning media, so a media can appear more than once when several
				// of its children are selected.
				if (nodeObject instanceof IMediaGroup)
				{
					// Get each media in group
					for (IMedia media : (Collection<IMedia>)(Collection)((IMediaGroup)nodeObject).getAllMedias())
						mediaSelectionList.add(getPShopName(media));
				}
				else if (nodeObject instanceof IMedia)
					mediaSelectionList.add(getPShopName((IMedia)nodeObject));
				else if (nodeObject instanceof IMode)
					mediaSelectionList.add(getPShopName(((IMode)nodeObject).getMedia()));
				else if (nodeObject instanceof IModeData)
				{
					IModeData md = (IModeData)nodeObject;
					if (md.getType().equals(CMSType.ICC))
					{
						// Export the ICC file and not the Media
						mediaExport = false;	// Make as ICC export, if One or more ICC profiles present
						mediaSelectionList.add(md.getMode().getName() + "~"+ md.getName() + " [" + getPShopName(md.getMode().getMedia()) + "]");
						String s[] = md.getTable().getFile().toString().split("file:///");
						if (iccFiles == null)
							iccFiles = new ArrayList<File>(selectedNodes.length); 
						iccFiles.add(new File(s[1]));
					}
					else
						mediaSelectionList.add(getPShopName(md.getMode().getMedia()));
				}
				else if (nodeObject instanceof ModeDataNode)
				{
					// Same handling as the IModeData branch, for tree nodes that wrap mode data.
					IModeData  md = ((ModeDataNode)nodeObject).getModeData();
					if (md.getType().equals(CMSType.ICC))
					{
						// Export the ICC file and not the Media
						mediaExport = false;	// Make as ICC export, if One or more ICC profiles present
						mediaSelectionList.add(md.getMode().getName() + "~"+ md.getName() + " [" + getPShopName(md.getMode().getMedia()) + "]");
						String s[] = md.getTable().getFile().toString().split("file:///");
						if (iccFiles == null)
							iccFiles = new ArrayList<File>(selectedNodes.length); 
						iccFiles.add(new File(s[1]));
					}
					else
						mediaSelectionList.add(getPShopName(md.getMode().getMedia()));
				}
				else
				{
					mediaSelectionList = null;
					return false;
				}
			}
		}
		else
		{
			
			// Without nodes, the exporter's list is used as it is; a lone EXPORT_ERROR entry
			// signals failure.
			mediaSelectionList = exporter.getExportMediaList();
			if (mediaSelectionList.size() == 1 && mediaSelectionList.get(0).equals(MediaArchiver.EXPORT_ERROR))
				return false;
		}
		
		return true;
	}
	
	/** Called when accept is clicked */
	public void accept()
	{
		// Rebuilds the selection from the table: column 0 holds the checkbox and column 1 the
		// label, so unchecked rows are dropped.
		mediaSelectionList.clear();
		for (int ix=0; ix<tableModel.getRowCount(); ix++)
		{
			if ((Boolean)tableModel.getValueAt(ix,0))
			{
				mediaSelectionList.add((String)tableModel.getValueAt(ix,1));
			}
		}

		// Nothing checked: close without exporting.
		if (mediaSelectionList.size() == 0) {
			dispose();
			return;
		}
		
		// Start in the last export directory, falling back to the application home.
		String defFileStr = OnyxApp.getProperty("import_export_dir");
		if (defFileStr == null)
			defFileStr = OnyxApp.getProperty("app_home_dir");		
		
		// Only show OML or ICC files, depending on the export type
		OnyxFileChooser chooser = new OnyxFileChooser(OnyxApp.getOwningFrame(), defFileStr, OnyxFileChooser.SAVE);
		chooser.setTitle(getString("media_export_file_select"));
		chooser.setMultiSelectionEnabled(false);
		chooser.setMinimumSize(50, 50);
		// The filter reads mediaExport each time it is called, showing .oml files for media export
		// and .icc files otherwise; directories stay visible for navigation.
		chooser.addFilter(new FileFilter()
		{
            public boolean accept(File f)
            {
                if (f.isDirectory())
                {
                    return true;
                }
                String extension = f.getName().toLowerCase();

                if (mediaExport)
                {

                    if (extension.endsWith(".oml")) return true;
                }
                else
                {
                    if (extension.endsWith(".icc")) return true;
                }

                return false;
            }

            public String getDescription()
            {
                return mediaExport ? getString("media_export_file_format_oml") : getString("media_export_file_format_icc");
            }
        });
		
		chooser.setFileSelectionMode(OnyxFileChooser.FILES_ONLY);	
		
		File exportFile = null;
		boolean exportResult = false;
		if (mediaExport)
		{
			// Default file name comes from the printer, e.g. "Studio Printer 9" gives
			// "Studio_Printer_9.OML".
			String printerName = MediaManagerApp.getActivePrinter().getName().replace(' ', '_');
			printerName = printerName + ".OML";
			chooser.setSelectedFile(new File( defFileStr + File.separator + printerName));
			// Cancelling the save dialog returns and leaves this dialog open with its table.
			if ((exportFile = showFileSelectDialog(chooser)) == null)
				return;
			
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Buttons and window close are disabled so the dialog can't be dismissed while the
			// worker runs; finishedExport() disposes it.
			enableAcceptButton(false);
			enableCancelButton(false);
			setCloseOperation(DO_NOTHING_ON_CLOSE);
			// Export runs on a worker thread
			startExport(exportFile.getAbsolutePath(), mediaSelectionList);
			// True here only means the export was started; failures inside the export are logged
			// by startExport.
			exportResult = true;
			setCursor(Cursor.getDefaultCursor());				
		}
		else
		{
			String iccfileName = "";
			// ICC files are paired with labels by index, so fewer checked labels than profile
			// files means nothing is copied and the failure is logged below.
			if (mediaSelectionList.size() < iccFiles.size()) {
				exportResult = false;
			}
			else {
				for(int n=0; n<iccFiles.size(); n++)
				{
					String mName=mediaSelectionList.get(n);
					// Example: "Glossy~Prof [Photo [Roll]]" splits on " [" into "Glossy~Prof",
					// "Photo" and "Roll]]", so the default name is "Glossy~Prof.Icc"; a media
					// label "Glossy [Photo]" gives two parts and is used whole.
					String nm[] = mName.split(" \\[");
					if (nm.length != 3)			// Name not in the expected form, use it whole
						iccfileName = mName + ".Icc";
					else
						iccfileName = nm[0] + ".Icc";
					chooser.setSelectedFile(new File(defFileStr  + File.separator + iccfileName));
					File iccFile = iccFiles.get(n);
					// A cancelled save dialog skips this profile and moves on to the next one.
					if ((exportFile = showFileSelectDialog(chooser)) != null)
					{
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						exportResult = exportIccProfile(iccFile, exportFile);
						setCursor(Cursor.getDefaultCursor());				
					}
				}
			}
			// ICC copies run on this thread, so the dialog closes right after the last one.
			dispose();
		}
		if (!exportResult)
			ErrorLog.getInstance().logWarning("Export Failed for " + mediaSelectionList.toString());
	}

	public void cancel()
	{
		dispose();
	}
	
	public void help()
	{
	}
	
	//////////////////////////////////////////////////////////
	private void startExport(final String fname, final ArrayList<String> mediaList)
	{
		
		// The monitor must exist before the worker is created, because the response callback calls
		// finishedExport() on it.
		exportStatusMonitor = new ExportStatusMonitor(mediaList.size());
		exportStatusMonitor.start();

		// The work message runs the archiver export and logs a false result; the response callback
		// does not check the outcome and simply ends the progress display.
		new Worker(new IWorkMessage() {
			public void performWork(Worker thisWorker)
			{
				if (!exporter.exportMedia(fname, mediaList))
					ErrorLog.getInstance().logWarning("Export Failed for " + mediaList.toString());
			}
		},
		new IResponse() {
			public void respond()
			{
				exportStatusMonitor.finishedExport();
			}
		});		
	}
	
	//////////////////////////////////////////////////////////
	private boolean exportIccProfile(File iccFile, File newIccFile)
	{
		// Copies only when the source profile exists; a missing source yields false and leaves the
		// target alone.
		boolean status = false;
		if (iccFile.exists())
		{
			status = FileUtils.write(iccFile, newIccFile);			
		}
		return status;
	}
	
	//////////////////////////////////////////////////////////
	private File showFileSelectDialog(OnyxFileChooser chooser)
	{
		// A false result from showSaveDialog means the user cancelled, and null is returned.
		if (chooser.showSaveDialog())
		{
			// Remembers the chosen folder as the next default directory.
			OnyxApp.setProperty("import_export_dir", chooser.getSelectedFile().getParent()); 
			File exportFile = chooser.getSelectedFile();
			// Append the export extension if the file name lacks it
			String si;
			if (mediaExport)
				si = new String(".OML");
			else
				si = new String(".Icc");
			// The extension check ignores case, e.g. "out.oml" is kept while "out" becomes
			// "out.OML".
			if (!chooser.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(si.toLowerCase()))
				exportFile = new File(chooser.getSelectedFile() + si);
			
			return exportFile;
		}
		return null;	
	}
	
	/**
	 * Drives the progress bar from a java.util.Timer that polls the exporter's progress count
	 * while the worker exports.
	 */
	class ExportStatusMonitor 
	{
	    private Timer statusTimer;
	    private int exportsDone;
	    private int numMedia;
	    private boolean exporting;
	    
	    /**
	     * The bar starts indeterminate with range 0..numMedia until start() switches it to
	     * determinate.
	     */
	    public ExportStatusMonitor(int numMedia)
	    {
	        exporting = true;
	        this.numMedia = numMedia;
	        exportProgressBar.setIndeterminate(true);
	        exportsDone = 0;
	        exportProgressBar.setValue(exportsDone);
	        exportProgressBar.setMaximum(numMedia);
	        // Non-daemon timer thread that lives until finishedExport() cancels it.
	        statusTimer = new Timer("ExportStatusTimer", false);
	    }
	    
	    public void start()
	    {
	        // First poll after 1000 ms, then one every 50 ms.
	        statusTimer.schedule(new TimerTask() {public void run() {updateStatus();}}, 1000, 50);
	        exportProgressBar.setString(getString("exporting_media"));
	        exportProgressBar.setValue(0);
	        exportProgressBar.setIndeterminate(false);
	    }
	    
	    public void updateStatus()
	    {
	        // Reads the count only while unfinished; once finishedExport() clears exporting, the
	        // bar is no longer fed from the exporter.
	        if (exportsDone < numMedia && exporting)
	        {
	            exportsDone = exporter.getExportStatus();
	        }

	        // The bar is touched only when the count has changed.
	        if (exportsDone != exportProgressBar.getValue())
	        {
	            // A negative status switches the bar to indeterminate; the next non-negative count
	            // restores the range and determinate mode, e.g. -1 then 2 of 5 shows an animated
	            // bar, then 2/5.
	            if (exportsDone < 0) 
	            {
	                exportProgressBar.setValue(0);
	                exportProgressBar.setIndeterminate(true);
	            }
	            else
	            {
		            exportProgressBar.setValue(exportsDone);
		            if (exportProgressBar.isIndeterminate())
		            {
		                exportProgressBar.setMaximum(numMedia);
		                exportProgressBar.setIndeterminate(false);
		            }
	            }
	        }
	        
	    }
	    
	    public void finishedExport()
	    {
	        exporting = false;
	        // Shows a full bar and holds it for one second before the timer is cancelled and the
	        // dialog closed.
	        exportProgressBar.setValue(numMedia);
	        try
	        {
	            Thread.sleep(1000);
	        }
	        catch (InterruptedException e) { }
	        statusTimer.cancel();
	        dispose(); // Dispose of the dialog used as progress display
	    }
	}
	
	class ExportTableModel extends BasicCheckBoxTableModel
	{

		private static final long serialVersionUID = -3843712881472022994L;

	    private static final int COL_ENABLE = 0;

	    private static final int COL_NAME = 1;

	    private String[] columnNames;
	    
	    private ArrayList<String> mediaList;

	    ExportTableModel(ArrayList<String> mediaList)
	    {
	        // The label column's header depends on the export type; the checkbox column has no
	        // header.
	        columnNames = new String[] { "", (mediaExport ? getString("media") : getString("icc"))};
	        // The model keeps its own copy, so accept() clearing mediaSelectionList doesn't empty
	        // the rows it reads from.
	        this.mediaList = new ArrayList<String>(mediaList);
	        if (mediaList == null) return;
	        // Every row starts checked, one flag per label.
	        for (int ix=0; ix<mediaList.size(); ix++)
	            boolVals.add(true);	        
	        
	    }
	    
	    public String getColumnName(int col)
	    {
	        return columnNames[col];
	    }

	    public int getColumnCount()
	    {
	        return columnNames.length;
	    }

	    /**
	     * Only the checkbox column can be edited; labels are read-only.
	     */
	    public boolean isCellEditable(int row, int col)
	    {
	        if (col == COL_ENABLE)
	            return true;
	        return false;
	    }

	    public void setValueAt(Object obj, int row, int col)
	    {
	        if (col == COL_ENABLE)
	        {
	            boolean val = (Boolean) obj;
	            boolVals.set(row, val);
	        }
	    }

	    public Object getValueAt(int row, int col)
	    {
	        switch (col)
	        {
	        case COL_ENABLE:
	            return boolVals.get(row);
	        case COL_NAME:
	            return mediaList.get(row);
	        }

	        // Column indexes other than the two defined yield null.
	        return null;
	    }



	}


}
