/*
 * Shows page size selection as an optional wizard step: a check box table over PageSizeTableModel
 * inside a scroll pane, both stored on the shared BasicSettingsStep. The model reads
 * settings.media when it is built, so setMedia swaps in a fresh table and model rather than
 * updating the old one, and reuses the scroll pane made in the constructor. pageSizeChecked
 * reports the check box column row by row.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.controls.table.OnyxTable;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;

class PageSizesStep extends BasicStep {

    final BasicSettingsStep settings;

    PageSizesStep(BasicSettingsStep settings) {
        super(settings.wizard, settings);
        this.settings = settings;
        JPanel p = new TransPanel(new StackedBorderLayout(5, 5));
        p.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        StepProgressPanel sp = new StepProgressPanel(
                -1,
                BasicSettingsStep.getString("page_sizes_select"));
        sp.setOptional(true, null);

        settings.pagesTable = new CheckBoxTable(new PageSizeTableModel(this));

        JTableHeader th = null;
        TableColumnModel tcm = null;
        // Each link of the header chain is checked before the check box column is narrowed to at
        // most 50 pixels.
        if ((th = settings.pagesTable.getTableHeader()) != null && (tcm = th.getColumnModel()) != null
                && tcm.getColumnCount() > 0) {
            tcm.getColumn(0).setMaxWidth(50);
        }
        settings.pagesTable.setIntercellSpacing(new Dimension(4, 2));
        settings.pagesTable.setPreferredScrollableViewportSize(BasicSettingsStep.SCROLL_SIZE);
        settings.pagesTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
        // Adds 4 pixels to the default row height.
        settings.pagesTable.setRowHeight(settings.pagesTable.getRowHeight() + 4);
        settings.scroll = new JScrollPane(settings.pagesTable);
        settings.scroll.setBorder(BorderFactory.createEmptyBorder(0, 28, 0, 24));
        settings.scroll.setOpaque(false);
        sp.add(settings.scroll, BorderLayout.NORTH);

        p.add(sp, BorderLayout.CENTER);
        stepUI = p;
    }

    @Override
    public String getHeadline() {
        return BasicSettingsStep.getString("page_sizes");
    }

    @Override
    public String getName() {
        return BasicSettingsStep.getString("page_sizes");
    }

    @Override
    public StepState getState() {
        // This step's state is always valid
        return StepState.COMPLETED;
    }

    /**
     * The new model reads settings.media, so that field must already hold the media to show, and
     * settings.scroll must exist, as the constructor creates it.
     */
    public void setMedia(IMedia media) {
        settings.pagesTable = new CheckBoxTable(new PageSizeTableModel(this));
        settings.pagesTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
        settings.scroll.setViewportView(settings.pagesTable);
        settings.pagesTable.setPreferredScrollableViewportSize(BasicSettingsStep.SCROLL_SIZE);
    }

    public boolean[] pageSizeChecked() {
        if (settings.pagesTable == null) {
            return null;
        }

        // JTable.getValueAt takes view row indices, so the array follows the displayed row order.
        // The result is null before any table exists.
        final int numRows = settings.pagesTable.getRowCount();
        boolean[] enabled = new boolean[numRows];
        for (int x = 0; x < numRows; x++) {
            enabled[x] = (Boolean) settings.pagesTable.getValueAt(x, 0);
        }

        return enabled;
    }
}
