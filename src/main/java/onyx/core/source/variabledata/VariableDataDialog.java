package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceRenderHint;
import onyx.core.source.variabledata.csv.CSVFileReader;
import onyx.core.source.variabledata.ui.PreviewEvent;
import onyx.core.source.variabledata.ui.PreviewListener;
import onyx.core.source.variabledata.ui.PreviewPanel;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.FileType;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Edits a copy of the page's variable data in a table and a preview panel, and writes the copy
 * back to the page only when the dialog is accepted.
 */
public class VariableDataDialog {
	VariableDataUi dialog;
	ISourcePage page;
	IVariableDataSet dataSet;
	final JTable table;
	ISourceToolUtilities toolUtilities;
	
	public VariableDataDialog(JComponent parent, ISourcePage pg, ISourceToolUtilities toolUtilities) {
		page = pg;
		this.toolUtilities = toolUtilities;
		
		// get variable data from page & make local copy
		dataSet = page.getVariableData();
		// Work on a copy so that cancelling leaves the page's data untouched; show() is the only
		// place that stores it back.
		dataSet = dataSet.getCopy();
		
		// A data set with no columns gets one text column so the table and preview always have a
		// cell to select at 0,0.
		if (dataSet.getColumnCount() <= 0) {
			// add text column
			addColumn(IVariableDataFactory.Type.text, true);
			
			// make text placement size 1 inch square in upper-left corner of page
			int t = UnitConvert.inches2mm(1.0);
			// Placed after addColumn, which already set a half-inch placement on the same last
			// column; this call enlarges it to one inch.
			dataSet.setPlacement(dataSet.getColumnCount() - 1, new Rectangle(0, 0, t, t), true);
		}

		// Built after the empty-set check, so addColumn above ran with table still null and
		// skipped its selection handling.
		table = new VariableDataSetTable(dataSet);
		dialog = new VariableDataUi(this, parent);
		
		// sync selection in table and preview panel
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selects the first cell to start with, matching the preview panel, which also starts at
		// 0,0.
		table.changeSelection(0, 0, false, false);
		
		PreviewListener listener = new PreviewListener() {
			@Override
			public void previewChanged(PreviewEvent e) {
				switch (e.getType()) {
				case selection:
					// update table selection
					table.changeSelection(e.getRow(), e.getColumn(), false, false);
					break;
				}
			}
		};
		
		dialog.previewPanel.addPreviewListener(listener);
		
		ListSelectionListener tableListener = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Ignore extra messages
				if (e.getValueIsAdjusting()) return;
				int row = table.getSelectedRow();
				int column = table.getSelectedColumn();
				// Both indices must be set: a row or column change alone fires with the other
				// still at -1 during some updates.
				if ((column >= 0) && (row >= 0)) {
					dialog.previewPanel.setSelectedData(row, column);
				}
			}
		};
		
		table.getSelectionModel().addListSelectionListener(tableListener);
		// Listens to the column model too, because moving to another column in the same row fires
		// no row-selection event.
		table.getColumnModel().getSelectionModel().addListSelectionListener(tableListener);
	}

	public void show(boolean visible) {
		dialog.show(visible);
		
		// A cancelled dialog keeps the page data unchanged and skips the preview cleanup.
		if (dialog.getCancel()) {
			return;
		}
		
		// set edited variable data on the page
		page.setVariableData(dataSet);
		dialog.previewPanel.cleanup();
	}
	
	/**
	 * Safe to call before the table exists, as the constructor does; the current selection is
	 * saved and put back after the column is added.
	 */
	final void addColumn(IVariableDataFactory.Type type, boolean asPrimaryKey) {
		if (dataSet != null) {
			int selectedRow = 0;
			int selectedCol = 0;
			if (table != null) {
				selectedRow = table.getSelectedRow();
				selectedCol = table.getSelectedColumn();
			}
			
			dataSet.addColumn(type, asPrimaryKey);
			
			// make text placement size 0.5 inches square in upper-left corner of page
			int t = UnitConvert.inches2mm(0.5);
			// The new column is always the last, so its index is the column count minus one.
			dataSet.setPlacement(dataSet.getColumnCount()-1, new Rectangle(0, 0, t, t), asPrimaryKey);
			
			if (table != null) {
				table.changeSelection(selectedRow, selectedCol, false, false);
			}
		}
	}

	/**
	 * After removal the selection moves one column left, or to column 0, on the row that was
	 * selected before.
	 */
	final void removeColumn(int column) {
		int oldRow = table.getSelectedRow();

		if ((dataSet != null) && (column >= 0)) {
			dataSet.removeColumn(column);
		}
		
		if ((column - 1) < 0) column = 0;
		else column = (column - 1);
		
		table.changeSelection(oldRow, column, false, false);
	}
	
	// puts each value into the next empty cell of the column, skipping filled cells
	private void fillColumn(String[] data, int column) {
		if ((dataSet == null) || (dataSet.getColumnCount() <= column) || ((data == null) || (data.length == 0))) return;
		
		int row = 0;
		for (int cnt = 0; cnt < data.length; cnt++) {
			boolean filled = false;
			while (!filled) {
				String val = dataSet.getValue(column, row);
				if ((val == null) || (val.equals(""))) {
					dataSet.setValue(column, row, data[cnt], false);
					filled = true;
				}
				row++;
			}
		}
	}
	
	/**
	 * Fills the first column of the given type, counting from column 0; if there is none, nothing
	 * is filled.
	 */
	private void findAndFillColumn(String[] data, IVariableDataFactory.Type type) {
		if ((dataSet == null) || (dataSet.getColumnCount() == 0) || ((data == null) || (data.length == 0))) return;
		for (int col = 0; col < dataSet.getColumnCount(); col++) {
			if (dataSet.getType(col).equals(type)) {
				fillColumn(data, col);
				return;
			}
		}
	}
	
	/**
	 * Looks for a matching column from startingColumn onward, then wraps around to search from the
	 * first column. A column before the start therefore gets filled only when none after it
	 * matches.
	 */
	final void findAndFillColumn(String[] data, IVariableDataFactory.Type type, int startingColumn) {
		int columnCount = 0;
		if (dataSet != null) columnCount = dataSet.getColumnCount();
		if ((dataSet == null) || (columnCount == 0) || ((data == null) || (data.length == 0))) return;
		
		if (startingColumn >= columnCount) {
			// start is beyond the last column, search from the first one
			findAndFillColumn(data, type);
			return;
		}
		
		boolean found = false;
		for (int col = startingColumn; col < dataSet.getColumnCount(); col++) {
			if (dataSet.getType(col).equals(type)) {
				fillColumn(data, col);
				found = true;
				break;
			}
		}
		if (found) return;
		findAndFillColumn(data, type);
	}

	/**
	 * Always adds a new non-key column and fills it from the top.
	 */
	final void addAndFillColumn(String[] data, IVariableDataFactory.Type type) {
		if ((dataSet == null) || ((data == null) || (data.length == 0))) return;

		addColumn(type, false);
		fillColumn(data, dataSet.getColumnCount() - 1);
	}
	
	static String getString(String key) {
		return VariableDataTool.getString(key);
	}

	/**
	 * Shown, without buttons and without blocking, while imported variable data is read; the import
	 * closes it when it ends.
	 */
	static class ImportLoadingDialog extends BasicDialog
	{
		private static final long serialVersionUID = 1L;

		ImportLoadingDialog()
		{
			super(OnyxApp.getOwningFrame(), false);

			JPanel panel = new JPanel(new BorderLayout(5, 5));
			panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			panel.add(new JLabel(VariableDataDialog.getString("import_loading")), BorderLayout.NORTH);
			JProgressBar progress = new JProgressBar();
			progress.setIndeterminate(true);
			panel.add(progress, BorderLayout.CENTER);

			setView(panel);
			setTitle(VariableDataDialog.getString("import"));
			setAcceptVisible(false);
			setCancelVisible(false);
			setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
			setPosition(WindowPosition.CENTER);
			pack();
		}
	}

	/** 
	* Builds a panel that holds the variable data JTable with some
	* built-in buttons to modify rows/columns
	* 
	*/
	static class TableManagerPanel extends JPanel implements
			ActionListener {

		private static final long serialVersionUID = -6776542252827612829L;
		private JButton importBut, insertBut, removeBut;
		final VariableDataDialog owner;

		/** Constructs new table manager panel with the attached table from variable data dialog
		 * 
		 * @param owner owning variable data dialog
		 */
		public TableManagerPanel(VariableDataDialog owner) {
			super();
			this.owner =  owner;

			// load in the images used in button array
			ImageIcon importIcon = ImageUtil.createImageIcon(getClass(), "images/import.png");
			ImageIcon importIconSel = ImageUtil.createImageIcon(getClass(), "images/importPressed.png");
			importBut = createButton(VariableDataDialog.getString("import"), importIcon, importIconSel);

			ImageIcon insertIcon = ImageUtil.createImageIcon(getClass(), "images/insert.png");
			ImageIcon insertIconSel = ImageUtil.createImageIcon(getClass(), "images/insertPressed.png");
			insertBut = createButton(VariableDataDialog.getString("insert_column"), insertIcon, insertIconSel);

			ImageIcon removeIcon = ImageUtil.createImageIcon(getClass(), "images/remove.png");
			ImageIcon removeIconSel = ImageUtil.createImageIcon(getClass(), "images/removePressed.png");
			removeBut = createButton(VariableDataDialog.getString("remove_column"), removeIcon, removeIconSel);

			// create a panel to hold the buttons
			JPanel buttonArray = ToolPanelUI.getStackedBorderPanel();
			buttonArray.add(importBut, BorderLayout.NORTH);
			buttonArray.add(insertBut, BorderLayout.NORTH);
			buttonArray.add(removeBut, BorderLayout.NORTH);
			ToolPanelUI.setStackedBorderPanel(this);
			this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			this.add(new JScrollPane(owner.table), BorderLayout.CENTER);
			this.add(buttonArray, BorderLayout.EAST);
		}

		/**
		 * Helper that creates a button
		 * @param labelText button's text
		 * @param icon button's icon
		 * @param iconPressed button's pressed icon
		 * @return newly formed button
		 */
		private JButton createButton(String labelText, Icon icon, Icon iconPressed)
		{
			JButton button = new JButton(labelText, icon);
			button.setPressedIcon(iconPressed);
			button.setFocusPainted(false);
			button.addActionListener(this);
			button.setBorder(null);
			button.setContentAreaFilled(false);
			button.setCursor(new Cursor(Cursor.HAND_CURSOR));
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setHorizontalTextPosition(SwingConstants.CENTER);

			return button;
		}

		/**
		 * Enables or disables the panel, its table and its buttons
		 * @param aFlag true to enable
		 */
		@Override
		public void setEnabled(boolean aFlag) {
			super.setEnabled(aFlag);

			owner.table.setEnabled(aFlag);
			importBut.setEnabled(aFlag);
			insertBut.setEnabled(aFlag);
			removeBut.setEnabled(aFlag);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// check which button was pressed
			if (e.getSource() == importBut) {
				importButtonPressed();
			} else if (e.getSource() == insertBut) {
				owner.addColumn(IVariableDataFactory.Type.text, true);
			} else if (e.getSource() == removeBut) {
				owner.removeColumn(owner.table.getSelectedColumn());
			}
		}

		private void importButtonPressed() {
			// get selected column
			int selectedColumn;
			// With no column selected, the import goes to column 0.
			if ((selectedColumn = owner.table.getSelectedColumn()) == -1) {
				selectedColumn = 0;
			}
			final int column = selectedColumn;

			// check whether current selection is on image column
			boolean wizardImageGiven = false;
			// Tells the import-choice step whether the selected column already holds images, so the
			// wizard can offer that choice.
			if (owner.dataSet.getType(selectedColumn) == IVariableDataFactory.Type.image) {
				wizardImageGiven = true;
			}

			// import wizard steps: column choice, import choice, folder
			List<IWizardComponent> components = new ArrayList<IWizardComponent>();
			components.add(new VariableDataColumnStep());
			components.add(new VariableDataImportChoiceStep(wizardImageGiven));
			components.add(new VariableDataFolderStep());

			final IWizardComponent.VariableDataWizardResult wizardResult = new IWizardComponent.VariableDataWizardResult();

			// open wizard
			VariableDataWizard wizard = new VariableDataWizard(owner.table, components, wizardResult);
			wizard.doWizard();

			if (wizard.getCancel()) {
				return;
			}

			final ImportLoadingDialog loading = new ImportLoadingDialog();

			Runnable worker = new Runnable() {
				@Override
				public void run() {
					loading.show(true);
				}
			};

			// Runs the import through the Worker while the loading dialog is shown, and closes that
			// dialog when the import ends.
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// add data
					addData(wizardResult, column);
					loading.setVisible(false);
					loading.dispose();
				}
			};

			// Show the dialog on the GUI when performing the slow operation on the task
			worker.run();
			SwingUtilities.invokeLater(task);
		}

		// adds data and sets it up for adding to variable data dialog
		// accepts result info from variable data wizard
		// accepts column, used when data fills existing columns rather than new ones
		final void addData(IWizardComponent.VariableDataWizardResult result, int column) {
			boolean newColumns = false;

			String[] filenames = null;
			// Image is the default type because both file choices produce image columns; CSV returns
			// early through its own path.
			IVariableDataFactory.Type type = IVariableDataFactory.Type.image;


			if (result.importColumnChoice == IWizardComponent.VariableDataWizardResult.ImportColumn.newColumns) {
				newColumns = true;
			}

			if (result.importChoice == IWizardComponent.VariableDataWizardResult.ImportChoice.importImageBrowse) {
				if ((result.files == null) || (result.files.length == 0)) return;

				filenames = new String[result.files.length];
				for (int cnt = 0; cnt < result.files.length; cnt++) {
					filenames[cnt] = result.files[cnt].getAbsolutePath();
				}

				if (filenames.length == 0) return;

				type = IVariableDataFactory.Type.image;
			} else if (result.importChoice == IWizardComponent.VariableDataWizardResult.ImportChoice.importImageFolder) {
				if ((result.folder == null)) return;

				// Only files accepted by the file type filter are imported; an empty or unreadable
				// folder imports nothing.
				File[] files = result.folder.listFiles(new FileType.FileTypeFilter());
				if ((files == null) || (files.length == 0)) return;

				filenames = new String[files.length];
				for (int cnt = 0; cnt < files.length; cnt++) {
					filenames[cnt] = files[cnt].getAbsolutePath();
				}

				type = IVariableDataFactory.Type.image;
			} else if (result.importChoice == IWizardComponent.VariableDataWizardResult.ImportChoice.importCsv) {
				if ((result.csvPath == null)) return;
				addData(result.csvPath.getAbsolutePath(), newColumns, column);
				return;
			}

			if (newColumns) {
				owner.addAndFillColumn(filenames, type);
			} else {
				owner.findAndFillColumn(filenames, type, column);
			}
		}

		/**
		 * Reads a CSV file and adds its columns to the table
		 * 
		 * Each column's type is the one most of its values have
		 * (existing files count as images, the rest as text)
		 * 
		 * @param filename	file to be read
		 * @param newColumns	true to add new columns, false to fill existing ones
		 * @param startColumn	first column to fill when not adding new columns
		 */
		public void addData(String filename, boolean newColumns, int startColumn) {
			List<List<String>> fields;

			try {
				CSVFileReader reader = new CSVFileReader(filename);

				Vector<String> f = reader.readFields();
				fields = new LinkedList<List<String>>();
				while (f != null) {
					// Empty records are skipped and take no row.
					if (f.size() == 0) {
						f = reader.readFields();
						continue;
					}

					List<String> line = new LinkedList<String>();
					for (String val : f) {
						line.add(val);
					}

					fields.add(line);
					f = reader.readFields();
				}

				reader.close();
			} catch (Exception e) {
				MessageDialog message = new MessageDialog(null, VariableDataDialog.getString("bad_csv_file"), "", 0);
				message.showDialog(true);
				return;
			}

			// update columns to same size
			int maxCols = 0;
			for (List<String> line : fields) {
				if (line.size() > maxCols) {
					maxCols = line.size();
				}
			}

			// populate with empty spaces
			for (List<String> line : fields) {
				if (line.size() < maxCols) {
					for (int cnt = line.size(); cnt < maxCols; cnt++) {
						line.add(null);
					}
				}
			}

			// now make sure we know what column type we have
			List<int[]> columnTypes = new ArrayList<int[]>(maxCols);
			for (int cnt = 0; cnt < maxCols; cnt++) {
				columnTypes.add(null);
			}

			IVariableDataFactory.Type[] types = new IVariableDataFactory.Type[maxCols];

			for (List<String> line : fields) {
				for (int col = 0; col < line.size(); col++) {
					// check column type
					IVariableDataFactory.Type currentType = IVariableDataFactory.Type.text;
					if (line.get(col) != null) {
						File file = new File(line.get(col));
						// A value counts as an image only when it names an existing regular file; any
						// other value counts as text. Example: a column with 3 existing paths and 2
						// plain words is typed image.
						if (file.exists() && file.isFile()) {
							currentType = IVariableDataFactory.Type.image;
						} else {
							currentType = IVariableDataFactory.Type.text;
						}
					}


					if (columnTypes.get(col) == null) {
						columnTypes.set(col, new int[IVariableDataFactory.Type.values().length]);
					}

					// Null padding is not counted, so missing cells do not affect the vote.
					if (line.get(col) != null) {
						int[] columns = columnTypes.get(col);
						for (int cnt = 0; cnt < IVariableDataFactory.Type.values().length; cnt++) {
							if (currentType.equals(IVariableDataFactory.Type.values()[cnt])) {
								columns[cnt] += 1;
								break;
							}
						}
					}
				}
			}

			// check what we have on each column
			for (int col = 0; col < maxCols; col++) {
				// Text is the default, and on a tie the earlier type in the enum order wins, because
				// only a strictly higher count replaces the choice.
				IVariableDataFactory.Type type = IVariableDataFactory.Type.text;
				int columnType[] = columnTypes.get(col);
				int max = 0;

				// find the most current type in column
				for (int cnt = 0; cnt < IVariableDataFactory.Type.values().length; cnt++) {
					if (columnType[cnt] > max) {
						max = columnType[cnt];
						type = IVariableDataFactory.Type.values()[cnt];
					}
				}

				types[col] = type;
			}

			// convert the list of string to arrays of strings
			String[][] vals = new String[maxCols][fields.size()];
			for (int col = 0; col < maxCols; col++) {
				for (int row = 0; row < fields.size(); row++) {
					vals[col][row] = fields.get(row).get(col);
				}
			}

			for (int col = 0; col < maxCols; col++) {
				boolean fill = false;
				// Columns that are null in every row are skipped and never create or fill a table
				// column.
				for (int row = 0; row < fields.size(); row++) {
					if (vals[col][row] != null) {
						fill = true;
						break;
					}
				}

				if (fill) {
					if (newColumns) {
						owner.addAndFillColumn(vals[col], types[col]);
					} else {
						// CSV column i is matched from table column startColumn + i; past the last
						// column the search wraps to the first.
						owner.findAndFillColumn(vals[col], types[col], col + startColumn);
					}
				}
			}
		}
	}

	/**
	 * Modal dialog; its cancel flag tells the owner whether to store the edited data.
	 */
	static class VariableDataUi extends BasicDialog implements BasicDialog.DialogListener {

		private TableManagerPanel tablePanel;
		PreviewPanel previewPanel;

		private boolean cancel;
		final VariableDataDialog owner;

		VariableDataUi(VariableDataDialog owner, Component comp) {
			super(comp, true);
			this.owner = owner;
			setListener(this);
			setWindowListener(new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent e) {
					// closing the window cancels the dialog
					VariableDataUi.this.owner.dialog.cancel();
				}
			});
			addUi();
		}

		@Override
		public void setVisible(boolean visible) {
			// Saves the size when the dialog is hidden, and show() uses it the next time the dialog
			// opens.
			if (!visible && dialog != null) {
				OnyxApp.setProperty("vd_dialog_width", Integer.toString(dialog.getWidth()));
				OnyxApp.setProperty("vd_dialog_height", Integer.toString(dialog.getHeight()));
			}
			super.setVisible(visible);
		}

		public void enableControls(boolean flipControlsOn) {
			// enables or disables all user controls in the variable data dialog consistent with flipControlsOn
			tablePanel.setEnabled(flipControlsOn);
			previewPanel.setEnabled(flipControlsOn);
		}

		private void addUi() {
			tablePanel = new TableManagerPanel(owner);

			// page rendering with soft proof applied, used for the preview
			ImageDimension pageSize = owner.page.getSize();
			// Scale so the page renders about 500 pixels across each side. Example: a 210 mm wide page
			// is about 8.27 in, giving about 60.5 pixels per inch.
			double w = 500 / UnitConvert.mm2inches(pageSize.getWidthmm()); // 500 pixels/PAGE DIM inches
			double h = 500 / UnitConvert.mm2inches(pageSize.getHeightmm());

			Resolution pgResolution = new Resolution(w, h);
			ISourceImage rendering = owner.toolUtilities.applySoftProof(
					owner.page.createRendering(SourceRenderHint.PREVIEW, pgResolution,
							null));

			// preview shown at the bottom of dialog
			previewPanel = new PreviewPanel(rendering, owner.dataSet);
			previewPanel.setSelectedData(0, 0);

			JPanel dummy = new JPanel();
			dummy.setBackground(Color.gray);
			// A one-pixel grey strip, meant as a divider between the table and the preview.
			dummy.setPreferredSize(new Dimension(1, 1));

			JPanel p = ToolPanelUI.getStackedBorderPanel();
			p.add(tablePanel, BorderLayout.CENTER);
			p.add(dummy, BorderLayout.SOUTH);
			p.add(previewPanel, BorderLayout.SOUTH);

			setView(p);
			setTitle(VariableDataDialog.getString("source_tool_name"));
			setAcceptVisible(true);
			setCancelVisible(true);
			setDefaultButton(0);
			setResizable(true);							// can be resized
			setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
			// Default size, replaced in show() by any saved size.
			setSize(new Dimension(580, 640));							// intial size
		}

		public final void show(boolean visible) {
			String widthPref = OnyxApp.getProperty("vd_dialog_width");
			String heightPref = OnyxApp.getProperty("vd_dialog_height");
			if (widthPref != null && heightPref != null) {
				// Assumes the saved values are whole numbers; any other value makes parseInt throw.
				setSize(new Dimension(Integer.parseInt(widthPref), Integer.parseInt(heightPref)));
			}
			showDialog(visible);
		}

		final boolean getCancel() {
			return cancel;
		}

		public void accept() {
			cancel = false;
			setVisible(false);
			dispose();
		}

		public void cancel() {
			cancel = true;
			setVisible(false);
			dispose();
		}

		public void help() {}
	}
}
