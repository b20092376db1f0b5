package onyx.mediamanager.import_export;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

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
import onyx.mediamanager.MediaManagerApp;

/**
 * Imports media from a media archive (.OML) into the active printer: asks for the file, lists the
 * media it holds with a check box each and imports the checked ones. The constructor shows the
 * modal dialog and returns when it closes; {@link #okPressed()} then tells whether media was
 * imported. The counterpart of {@link ExportDialog}.
 */
@LanguageResourceKey("mediamanager/import_export")
public class ImportDialog extends BasicDialog implements BasicDialog.DialogListener
{
	private static final long serialVersionUID = 2873649120583640251L;

	final MediaArchiver importer;
	private ImportTableModel tableModel;
	JProgressBar importProgressBar;
	boolean imported;

	public ImportDialog(Component owner)
	{
		super(owner, true);
		setTitle(getString("media_import"));
		setAcceptVisible(true);
		setCancelVisible(true);
		setHelpVisible(false);
		setDisposeOnAction(false);
		setIconsOnButtons(false);
		setResizable(true);
		setListener(this);

		importer = new MediaArchiver(MediaManagerApp.getActivePrinter());

		File importFile = chooseFile();
		if (importFile == null)
			return;

		ArrayList<String> mediaList = importer.getImportMediaList(importFile.getAbsolutePath());
		// A single IMPORT_ERROR entry is the archiver's way of reporting that nothing can be
		// imported from the file.
		if (mediaList == null || mediaList.isEmpty()
				|| (mediaList.size() == 1 && mediaList.get(0).equals(MediaArchiver.IMPORT_ERROR)))
		{
			new MessageDialog(getString("import_media_error"), null, MessageDialog.ERROR_MESSAGE, true).setVisible(true);
			return;
		}

		JPanel panel = new JPanel(new StackedBorderLayout(15, 15));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));

		tableModel = new ImportTableModel(mediaList);
		CheckBoxTable mediaTable = new CheckBoxTable(tableModel);
		TableColumn col = mediaTable.getColumnModel().getColumn(0);
		col.setWidth(35);
		col.setMaxWidth(35);
		col.setResizable(false);
		panel.add(new JScrollPane(mediaTable), "Center");

		importProgressBar = ToolPanelUI.getProgressBarPercent(330);
		panel.add(importProgressBar, "South");

		setSize(new Dimension(350, 350));
		setView(panel);
		setVisible(true);
	}

	/**
	 * @return true when media was imported
	 */
	public boolean okPressed()
	{
		return imported;
	}

	/** Asks for the archive to import; null when the user cancels. */
	private File chooseFile()
	{
		String defFileStr = OnyxApp.getProperty("import_export_dir");
		if (defFileStr == null)
			defFileStr = OnyxApp.getProperty("app_home_dir");

		OnyxFileChooser chooser = new OnyxFileChooser(OnyxApp.getOwningFrame(), defFileStr, OnyxFileChooser.OPEN);
		chooser.setTitle(getString("media_import_file_select"));
		chooser.setMultiSelectionEnabled(false);
		chooser.addFilter(new FileFilter()
		{
			public boolean accept(File f)
			{
				return f.isDirectory() || f.getName().toLowerCase().endsWith(".oml");
			}

			public String getDescription()
			{
				return getString("media_export_file_format_oml");
			}
		});
		chooser.setFileSelectionMode(OnyxFileChooser.FILES_ONLY);
		if (!chooser.showOpenDialog())
			return null;
		OnyxApp.setProperty("import_export_dir", chooser.getSelectedFile().getParent());
		return chooser.getSelectedFile();
	}

	/** Imports the checked media on a worker thread; the dialog closes when it is done. */
	public void accept()
	{
		final ArrayList<String> list = new ArrayList<String>();
		for (int ix = 0; ix < tableModel.getRowCount(); ix++)
		{
			if ((Boolean) tableModel.getValueAt(ix, 0))
				list.add((String) tableModel.getValueAt(ix, 1));
		}
		if (list.isEmpty())
		{
			dispose();
			return;
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		enableAcceptButton(false);
		enableCancelButton(false);
		setCloseOperation(DO_NOTHING_ON_CLOSE);
		importProgressBar.setString(getString("importing_media"));
		importProgressBar.setIndeterminate(true);

		new Worker(new IWorkMessage()
		{
			public void performWork(Worker thisWorker)
			{
				imported = importer.importMedia(list);
				if (!imported)
					ErrorLog.getInstance().logWarning("Import Failed for " + list.toString());
			}
		}, new IResponse()
		{
			public void respond()
			{
				dispose();
			}
		});
	}

	public void cancel()
	{
		dispose();
	}

	public void help()
	{
	}

	final String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(ImportDialog.class, key);
	}

	/** Check box and name of each media in the archive; every row starts checked. */
	class ImportTableModel extends BasicCheckBoxTableModel
	{
		private static final long serialVersionUID = -2301582716040911573L;

		private final String[] columnNames = new String[] { "", getString("media") };

		private final ArrayList<String> mediaList;

		ImportTableModel(ArrayList<String> mediaList)
		{
			this.mediaList = new ArrayList<String>(mediaList);
			for (int ix = 0; ix < mediaList.size(); ix++)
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

		public boolean isCellEditable(int row, int col)
		{
			return col == 0;
		}

		public void setValueAt(Object obj, int row, int col)
		{
			if (col == 0)
				boolVals.set(row, (Boolean) obj);
		}

		public Object getValueAt(int row, int col)
		{
			return col == 0 ? boolVals.get(row) : mediaList.get(row);
		}
	}
}
