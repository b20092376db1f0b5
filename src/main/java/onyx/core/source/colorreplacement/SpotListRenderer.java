/*
 * Draws each row of the spot list as a horizontal row holding a black-bordered 10 by 10 color
 * swatch, a 2-pixel gap and the spot name. A single instance is reused for every row. It ignores
 * the value handed in by the list and looks up the spot by row index in the owning panel's
 * filtered spots, or in all spots while no filtered list exists.
 */
package onyx.core.source.colorreplacement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import onyx.framework.color.spotcolor.SpotColor;

/**
 * A renderer for the spot color list.  Color swatches are
 * shown along with spot color names.
 *
 *
 */
class SpotListRenderer extends JPanel implements ListCellRenderer<SpotColor>
{
    private static final long serialVersionUID = -6241702628159251506L;

    /** Color panel **/
    private JPanel colorPanel;
    /** color name **/
    private JLabel label;

    /**
     * Read on every render, so the renderer always follows whichever spot vector the panel
     * currently holds.
     */
    final SpotSelectorPanel panel;

    /**
     * Creates the renderer for the spots of the given panel.
     */
    SpotListRenderer(SpotSelectorPanel panel)
    {
        super();
        this.panel = panel;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        colorPanel = new JPanel();
        colorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        // Preferred, minimum and maximum sizes are all set so the X-axis BoxLayout cannot stretch
        // or squeeze the swatch.
        Dimension dim = new Dimension(10, 10);
        colorPanel.setPreferredSize(dim);
        colorPanel.setMinimumSize(dim);
        colorPanel.setMaximumSize(dim);
        add(colorPanel);
        add(Box.createHorizontalStrut(2));
        label = new JLabel("");
        add(label);
    }

    /**
     * Renders the color panel and label for a spot color.
     */
    public Component getListCellRendererComponent(
        JList<? extends SpotColor> list,
        SpotColor                  value,
        int                        index,
        boolean                    isSelected,
        boolean                    cellHasFocus)
    {
        SpotColor spotColor;
        // The list's data must come from the same vector chosen here, or the index may name a
        // different spot or fall past its end.
        if (panel.filteredSpots != null)
        {
            spotColor = panel.filteredSpots.get(index);
        }
        else
        {
            spotColor = panel.allSpots.get(index);
        }
        colorPanel.setBackground(spotColor.getColor());
        label.setText(spotColor.getName());
        // Set on every call because the same component paints every row.
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
        }
        else
        {
            setBackground(list.getBackground());
        }
        return this;
    }

}
