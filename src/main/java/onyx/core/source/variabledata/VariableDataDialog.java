package onyx.core.source.variabledata;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.variabledata.ui.PreviewEvent;
import onyx.core.source.variabledata.ui.PreviewListener;
import onyx.framework.utils.UnitConvert;

/**
 * Edits a copy of the page's variable data in a table and a preview panel, and writes the copy
 * back to the page only when the dialog is accepted.
 */
public class VariableDataDialog {
	VariableDataDialog$VariableDataUi dialog;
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
		dialog = new VariableDataDialog$VariableDataUi(this, parent);
		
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
		String result = VariableDataTool.getString(key);
		return result;
	}
}
