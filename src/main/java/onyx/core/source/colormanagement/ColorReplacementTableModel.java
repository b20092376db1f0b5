/*
 * Read-only table model over the panel's replacement vector, with two columns: the original pixel
 * and its replacement. Nothing is stored in the DefaultTableModel itself; the row count and values
 * are read live from `panel.replacements`. Each cell value is the whole ColorReplacement for that
 * row, and the renderers choose which part to show by column.
 */
package onyx.core.source.colormanagement;

import javax.swing.table.DefaultTableModel;

class ColorReplacementTableModel extends DefaultTableModel {

	private static final long serialVersionUID = -4226340159386587917L;
	
	private static final int SRC_PIXEL_COL = 0;
	private static final int REPLACEMENT_COL = 1;
	
	private static final int NUM_COLS = 2;

	// pointer to the object that creates this table model.
	final ColorReplacementPanel panel;

	/**
	 * Constructor.
	 */
	ColorReplacementTableModel(ColorReplacementPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public int getRowCount() {
		// The superclass constructor queries the row count before `panel` is assigned, so a null
		// panel must give 0.
		if (panel == null || panel.replacements == null) {
			return 0;
		}
		return panel.replacements.size();
	}

	@Override
	public int getColumnCount() {
		return NUM_COLS;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == SRC_PIXEL_COL) {
			return this.panel.getString("original_replacement");
		} else if (columnIndex == REPLACEMENT_COL) {
				return this.panel.getString("replacement");
		}
		
		return null;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	/**
	 * Cells are never editable, so a set only triggers a repaint and stores nothing.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		panel.refreshTable();
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		if (this.panel.replacements == null) {
			return null;
		}
		
		return panel.replacements.get(row);
		
	}
	
}
