/*
 * Backs the page size table: one row per page size enabled on the active printer, in sorted order,
 * with an editable check box column and a read-only name column. A row is checked when its size is
 * in the media's list, and a media with no page sizes counts as allowing all of them, so every row
 * then starts checked. setValueAt keeps the media in that form as boxes change: checking the last
 * missing size clears the media's list, and unchecking one size from the full set writes the
 * remaining sizes out explicitly.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

public class PageSizeTableModel extends BasicCheckBoxTableModel {

    private static final long serialVersionUID = 1245529563195792132L;

    /**
     * Row index maps straight to a page size here, and boolVals holds the matching check box
     * values in the same order.
     */
    private ArrayList<PageSize> printerPageSizes; // Use ArrayList to make indexing possible

    /**
     * Set of checked sizes. It is either a new list filled from the printer's sizes or the
     * collection the media returns.
     */
    private Collection<PageSize> mediaPageSizes;

    private static final int COL_ENABLE = 0;
    private static final int COL_NAME = 1;

    private String[] columnNames = {"", BasicSettingsStep.getString("page_size_name")};

    final PageSizesStep pageSizesStep;

    PageSizeTableModel(PageSizesStep pageSizesStep) {
        super();
        this.pageSizesStep = pageSizesStep;

        IPrinter printer = MediaManagerApp.getActivePrinter();
        if (printer != null) {
            printerPageSizes = new ArrayList<PageSize>(printer.getEnabledPageSizes());
            Collections.sort(printerPageSizes);
        } else {
            printerPageSizes = new ArrayList<PageSize>();
        }

        // Allocated only when not yet set, with one slot per printer page size.
        if (pageSizesStep.settings.savedPageRows == null) {
            pageSizesStep.settings.savedPageRows = new boolean[printerPageSizes.size()];
        }

        // Example: if the media lists no sizes, all of the printer's sizes are copied in, so every
        // row is checked.
        if (pageSizesStep.settings.media == null
                || pageSizesStep.settings.media.getPageSizes() == null
                || pageSizesStep.settings.media.getPageSizes().isEmpty()) {
            mediaPageSizes = new ArrayList<PageSize>();
            for (PageSize ps : printerPageSizes) {
                mediaPageSizes.add(ps);
            }
        } else {
            mediaPageSizes = pageSizesStep.settings.media.getPageSizes();
        }
        // Sorted only when it is a List; Collections.sort requires PageSize to be comparable.
        if (mediaPageSizes instanceof List) {
            Collections.sort((List) mediaPageSizes);
        }

        for (PageSize ps : printerPageSizes) {
            if (mediaPageSizes.contains(ps)) {
                boolVals.add(Boolean.valueOf(true));
            } else {
                boolVals.add(Boolean.valueOf(false));
            }
        }
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        if (col == COL_ENABLE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setValueAt(Object o, int row, int col) {
        // Only the check box column is stored; edits to other columns are ignored.
        if (col == COL_ENABLE) {
            boolean bVal = (Boolean) o;
            boolVals.set(row, (Boolean) o);

            PageSize ps = printerPageSizes.get(row);

            // Example: the printer has 4 sizes and the media lists 3. Checking the fourth makes 4
            // equal to 4, so every size is removed from the media and its empty list again means
            // all sizes.
            if (bVal && !mediaPageSizes.contains(ps)) {
                mediaPageSizes.add(ps);

                // If every page size is now selected, remove them all from the media so none is listed explicitly
                if (mediaPageSizes.size() == printerPageSizes.size()) {
                    // Loops over a copy, so the loop is unaffected if removing a size from the
                    // media also shrinks mediaPageSizes.
                    for (PageSize ps1 : new ArrayList<PageSize>(mediaPageSizes)) {
                        pageSizesStep.settings.media.removePageSize(ps1);
                    }
                } else {
                    pageSizesStep.settings.media.addPageSize(ps);

                }
            } else if (!bVal && mediaPageSizes.contains(ps)) {
                mediaPageSizes.remove(ps);

                // If unchecking one page size while all were selected,
                // add back the remaining page sizes explicitly
                if (mediaPageSizes.size() == printerPageSizes.size() - 1) {
                    for (PageSize ps1 : mediaPageSizes) {
                        pageSizesStep.settings.media.addPageSize(ps1);
                    }
                }
                pageSizesStep.settings.media.removePageSize(ps);
            }
        }
    }

    /**
     * Column 0 gives the stored check box value and column 1 the page size name; any other column
     * yields null.
     */
    public Object getValueAt(int row, int col) {
        switch (col) {
            case COL_ENABLE:
                return boolVals.get(row);
            case COL_NAME:
                return printerPageSizes.get(row).getName();
        }

        return null;
    }
}
