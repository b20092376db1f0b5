/*
 * Table model for the summary grid, with one row per DeltaE category in a fixed order. The columns
 * are the group name, count, average, and the share of colors under DeltaE 2, 5 and 10. Values are
 * pulled on demand from the step's profileInfo, so the cells stay blank while no profile is
 * loaded. The table refreshes only after update is called.
 */
package onyx.mediamanager.steps;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import onyx.printer.DeltaE.Category;

/**
 * Handles data in the gamut report overview table.
 */
class ColorMatchOverviewModel extends AbstractTableModel {

    /**
     * generated serial UID.
     */
    private static final long serialVersionUID = 8360914340415962490L;

    private String[] columnNames;

    /**
     * Column indices; they must follow the order of the headers in columnNames.
     */
    private static final int COL_GROUP = 0;

    private static final int COL_COUNT = 1;

    private static final int COL_AVERAGE = 2;

    private static final int COL_DELTAE_2 = 3;

    private static final int COL_DELTAE_5 = 4;

    private static final int COL_DELTAE_10 = 5;

    private NumberFormat nf;

    /**
     * Row order of the table; its length fixes the row count at 8, ending with the TOTAL row.
     */
    private final Category[] categories;

    final GamutReportStep step;

    /**
     * The table model.
     */
    ColorMatchOverviewModel(GamutReportStep step) {
        super();
        this.step = step;
        columnNames = new String[] {
            this.step.getString("group"),
            this.step.getString("count"),
            this.step.getString("average"),
            "DeltaE < 2",
            "DeltaE < 5",
            "DeltaE < 10" };
        // The percent format multiplies by 100, so the share values are divided by 100 before
        // formatting.
        nf = NumberFormat.getPercentInstance();
        Category[] tmp = {
            Category.SHADOWS,
            Category.MIDTONES,
            Category.HIGHLIGHTS,
            Category.COATED,
            Category.UNCOATED,
            Category.PROCESS_COATED,
            Category.OTHER,
            Category.TOTAL };
        categories = tmp;
        // Between one and two decimals with at least one integer digit, so 0.875 prints as "87.5%"
        // and 0.05 as "5.0%".
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(1);
        nf.setMinimumIntegerDigits(1);
    }

    /**
     * Update the table.
     */
    public void update() {
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return categories.length;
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
        // Rows outside the category range give null rather than throwing.
        if (row < 0 || row >= categories.length) {
            return null;
        }
        // With no profile loaded, every cell is left empty, including the group name.
        if (step.profileInfo == null) {
            return null;
        }
        if (column == COL_GROUP) {
            // The group name comes from the category's toString.
            return categories[row].toString();
        }
        if (column == COL_COUNT) {
            // Count and average are returned unformatted and are shown through their string form.
            return step.profileInfo.getCount(categories[row]);
        }
        if (column == COL_AVERAGE) {
            return step.profileInfo.getAverage(categories[row]);
        }
        if (column == COL_DELTAE_2) {
            // The value is read as a percentage: 87.5 becomes 0.875 and prints as "87.5%".
            return nf.format(step.profileInfo.getLessThan2(categories[row]) / 100.0d);
        }
        if (column == COL_DELTAE_5) {
            return nf.format(step.profileInfo.getLessThan5(categories[row]) / 100.0d);
        }
        if (column == COL_DELTAE_10) {
            return nf.format(step.profileInfo.getLessThan10(categories[row]) / 100.0d);
        }

        return null;
    }

}
