/*
 * Table model for the per-color list. Each row is one entry of the step's colorMatchList: column 0
 * returns the ColorMatch itself for the custom renderer, and column 1 returns its CIEDE2000
 * difference as text. The model holds no data of its own, so the step must refill the list and
 * then call update.
 */
package onyx.mediamanager.steps;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import onyx.printer.ColorMatch;

/**
 * Handles data in the color match display table.
 */
class ColorMatchDisplayModel extends AbstractTableModel {

    /**
     * generated serial UID.
     */
    private static final long serialVersionUID = -5871149831626917567L;

    private String[] columnNames;

    private NumberFormat nf;

    final GamutReportStep step;

    /**
     * The constructor.
     */
    ColorMatchDisplayModel(GamutReportStep step) {
        super();
        this.step = step;
        columnNames = new String[] {
            this.step.getString("color_name"),
            "CIEDE2000" };
        // Fixed at one decimal place, so 2.347 becomes "2.3" and 3 becomes "3.0"; separators
        // follow the default locale.
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
    }

    /**
     * Update the table.
     */
    public void update() {
        // Makes the JTable re-read the row count and every cell; needed after colorMatchList
        // changes.
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // Read live from the step; an empty list gives an empty table.
        return step.colorMatchList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            // Returns the object rather than text so ColorMatchCellRenderer can draw its colors.
            return step.colorMatchList.get(row);
        }
        if (column == 1) {
            return nf.format(
                    ((ColorMatch) step.colorMatchList.get(row)).getCIEDE2000());
        }
        return null;
    }

}
