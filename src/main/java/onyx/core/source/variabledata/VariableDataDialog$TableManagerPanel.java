package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import onyx.core.source.variabledata.csv.CSVFileReader;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.FileType;
import onyx.framework.utils.ImageUtil;

/** 
* Builds a panel that holds the variable data JTable with some
* built-in buttons to modify rows/columns
* 
*/
 class VariableDataDialog$TableManagerPanel extends JPanel implements
		ActionListener {

	private static final long serialVersionUID = -6776542252827612829L;
	private JButton importBut, insertBut, removeBut;
	final VariableDataDialog owner;
	
	/** Constructs new table manager panel with the attached table from variable data dialog
	 * 
	 * @param owner owning variable data dialog
	 */
	public VariableDataDialog$TableManagerPanel(VariableDataDialog owner) {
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
		
		final VariableDataDialog$ImportLoadingDialog loading = new VariableDataDialog$ImportLoadingDialog();
		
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
