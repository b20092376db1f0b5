/*
 * Renders each spot list cell on one reused panel that holds a 10 by 10 black-bordered color
 * swatch, a 2-pixel gap and a name label. The panel is refilled for each cell. It reads the spot
 * from step.listModel at the cell index rather than from the passed value, so it depends on the
 * list showing that same model.
 */
package onyx.mediamanager.steps;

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

import onyx.framework.color.spotcolor.SpotDefinition;

class BasicSettingsStep$SpotListRenderer extends JPanel implements ListCellRenderer<SpotDefinition> {
    private static final long serialVersionUID = -225224023068616702L;

    private JPanel colorPanel;

    private JLabel label;

    final BasicSettingsStep step;

    BasicSettingsStep$SpotListRenderer(BasicSettingsStep step) {
        this.step = step;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        colorPanel = new JPanel();
        colorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        Dimension dim = new Dimension(10, 10);
        colorPanel.setPreferredSize(dim);
        colorPanel.setMinimumSize(dim);
        colorPanel.setMaximumSize(dim);

        add(colorPanel);
        add(Box.createHorizontalStrut(2));
        label = new JLabel("");
        add(label);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends SpotDefinition> list, SpotDefinition value, int index,
            boolean selected, boolean focused) {
        // The swatch takes the spot's RGB, the label its name, and the panel background follows
        // the list's selection or normal color before the same panel is returned.
        final SpotDefinition s = step.listModel.get(index);
        colorPanel.setBackground(s.getRGB());
        label.setText(s.getName());

        if (selected) {
            setBackground(list.getSelectionBackground());
        } else {
            setBackground(list.getBackground());
        }
        return this;
    }
}
