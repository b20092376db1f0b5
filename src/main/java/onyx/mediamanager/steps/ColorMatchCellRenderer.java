/*
 * Draws one color match cell as a horizontal strip. The strip holds a bordered square filled with
 * the process color, an arrow icon, a second bordered square filled with the matched color, and
 * the color's name. The same panel instance is reconfigured and returned for every cell, so each
 * call must set every colored part from the current value. The squares are sized from the table's
 * row height at render time, because the table is not known when the renderer is built.
 */
package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import onyx.framework.utils.ImageUtil;
import onyx.printer.ColorMatch;

/**
 * A cell renderer for the gamut report color match table.
 */
class ColorMatchCellRenderer extends JPanel implements TableCellRenderer {

    /**
     * generated serial UID.
     */
    private static final long serialVersionUID = 7906708329538301320L;

    /**
     * Square showing the process color; its background is replaced on every render.
     */
    private JPanel processColorPanel;

    /**
     * Square showing the matched color; its background is replaced on every render.
     */
    private JPanel matchColorPanel;

    private JLabel label;

    /**
     * Checked before the square-sizing block in getTableCellRendererComponent; a value of zero
     * makes that sizing run.
     */
    private int panelSize = 0;

    /** separation width between the panels. */
    protected static final int SEPARATION = 2;

    /**
     * The constructor for ColorMatchCellRenderer.
     *
     */
    ColorMatchCellRenderer() {
        // Lays the children out left to right. BoxLayout honors the fixed maximum sizes set later,
        // which keeps the color panels square instead of letting them stretch across the cell.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // The icon is looked up relative to GamutReportStep rather than this class, so the image
        // path resolves from that class's location.
        ImageIcon arrowIcon = ImageUtil.createImageIcon(GamutReportStep.class,
                "images/right_arrow.png");

        JLabel arrowLabel = new JLabel(arrowIcon);

        processColorPanel = new JPanel();
        processColorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        matchColorPanel = new JPanel();
        matchColorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        add(Box.createHorizontalStrut(SEPARATION));
        label = new JLabel("");
        add(Box.createHorizontalStrut(1));
        add(processColorPanel);
        add(Box.createHorizontalStrut(5));
        add(arrowLabel);
        add(Box.createHorizontalStrut(5));
        add(matchColorPanel);
        add(Box.createHorizontalStrut(10));
        add(label);
    }

    /**
     *  @return This component
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
        // table.getRowHeight() isn't available in the constructor,
        //  so we do this here.
        if (panelSize == 0) {
            int pstmp;
            // The squares are 4 pixels shorter than the row; for example, a 20-pixel row gives 16
            // by 16 squares. Setting the preferred, minimum and maximum sizes alike pins that size
            // under BoxLayout.
            pstmp = table.getRowHeight() - 4;
            Dimension dim = new Dimension(pstmp, pstmp);
            processColorPanel.setPreferredSize(dim);
            processColorPanel.setMinimumSize(dim);
            processColorPanel.setMaximumSize(dim);

            matchColorPanel.setPreferredSize(dim);
            matchColorPanel.setMinimumSize(dim);
            matchColorPanel.setMaximumSize(dim);
        }

        // Takes the table's background so the gaps between the squares match the table.
        setBackground(table.getBackground());
        // The value must be a ColorMatch. The display model returns one for column 0, where this
        // renderer is installed; any other type fails the cast.
        ColorMatch cm = (ColorMatch) value;
        processColorPanel.setBackground(cm.getProcessColor());
        matchColorPanel.setBackground(cm.getMatchColor());
        label.setText(cm.getName());

        return this;
    }

}
