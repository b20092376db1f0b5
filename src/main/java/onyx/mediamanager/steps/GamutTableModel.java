/*
 * Table model for the gamut report, with one row per GamutRegion in the step's gamutRegionList,
 * showing the region name and its volume as a percentage. It reads the list live and keeps no
 * copy, so the step refreshes the view by calling update after refilling the list.
 */
package onyx.mediamanager.steps;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

/**
 * Handles data in the gamut report table.
 */
class GamutTableModel extends AbstractTableModel {

    /**
     * generated serial UID.
     */
    private static final long serialVersionUID = -68336572978236610L;

    private String[] columnNames;

    private NumberFormat nf;

    final GamutReportStep step;

    /**
     * The table model.
     *
     * @param step
     *            The step
     */
    GamutTableModel(GamutReportStep step) {
        super();
        this.step = step;
        columnNames = new String[] {
            this.step.getString("gamut_color_region"),
            this.step.getString("gamut_volume") };
        // The percent format multiplies by 100, so volumes are divided by 100 first; a volume of
        // 42.37 prints as "42.37%" and 50 prints as "50.0%".
        nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(1);
        nf.setMinimumIntegerDigits(1);
    }

    /**
     * Update the table.
     */
    public void update() {
        // Makes the JTable re-read the row count and every cell after gamutRegionList changes.
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // An empty list, as when no profile is loaded, gives an empty table.
        return step.gamutRegionList.size();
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
        // no cell is editable in this table
        return false;
    }

    @Override
    public Object getValueAt(int row, int column) {

        if (column == 0) {
            // Column 0 shows the region's display name as stored by updateData.
            return step.gamutRegionList.get(row).regionName;
        }
        if (column == 1) {
            return nf.format(step.gamutRegionList.get(row).volume / 100.0);
        }

        return null;
    }

}
