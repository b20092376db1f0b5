/*
 * Provides an admin tab with a slider for the rip performance level and a checkbox for spooled
 * printing, both backed by application properties. The constructor first calls load to read the
 * stored values, then builds the controls and sets them from those values. save copies the control
 * state into the fields and writes only the properties whose value changed. revert pushes the
 * field values back into the controls, discarding unsaved edits. The fields therefore hold the
 * last loaded or saved values, not what the user currently sees.
 */
package onyx.core.admin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import onyx.core.process.RipPerformance;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/admin")
public class QualityTab implements AdminTab {
    private JPanel mainPanel;
    private ColorSlider performanceSlider;
    private JCheckBox spoolCheckBox;
    /**
     * Last loaded or saved level; save compares the slider against it to decide whether to write
     * the property, and revert restores the slider from it.
     */
    private RipPerformance performance;
    private boolean spool;

    public QualityTab() {
        // Must run before the controls are built, because the slider and checkbox are initialized
        // from performance and spool.
        load();

        // create components
        mainPanel = new JPanel(new StackedBorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The range is 0 to 5 and snapping to ticks of spacing 1 is set below, so the value is a
        // whole step that save passes to RipPerformance.find.
        performanceSlider = new ColorSlider(ColorSlider.HORIZONTAL, 0, 5, 0);
        performanceSlider.setValue(performance.getValue());
        performanceSlider.useCustomThumb(true);
        performanceSlider.setThumbSize(15, 20);
        performanceSlider.use2TriangleTrack(0, 2, 3, false);
        performanceSlider.useSecondaryGradient(true);
        performanceSlider.createPrimaryGradient(Color.RED, Color.RED);
        performanceSlider.createSecondaryGradient(Color.BLUE, Color.BLUE);
        performanceSlider.setSnapToTicks(true);
        performanceSlider.setMajorTickSpacing(1);
        performanceSlider.setPaintTicks(true);
        performanceSlider.setFocusable(false);
        // Capping the maximum at the preferred size keeps BoxLayout from stretching the slider
        // across the row; the two end labels are capped the same way.
        performanceSlider.setMaximumSize(performanceSlider.getPreferredSize());

        JPanel sliderPanel = new JPanel();
        sliderPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.X_AXIS));
        // Each end label shows two localized lines joined by an HTML line break.
        JLabel slow = new JLabel(HTMLWrapper.wrap(getString("speed_slow") + "<br>" + getString("performance_high")));
        slow.setMaximumSize(slow.getPreferredSize());
        JLabel fast = new JLabel(HTMLWrapper.wrap(getString("speed_fast") + "<br>" + getString("performance_low")));
        fast.setMaximumSize(fast.getPreferredSize());
        sliderPanel.add(slow);
        sliderPanel.add(Box.createHorizontalStrut(5));
        sliderPanel.add(performanceSlider);
        sliderPanel.add(Box.createHorizontalStrut(5));
        sliderPanel.add(fast);

        spoolCheckBox = new JCheckBox(getString("spool_checkbox"));
        spoolCheckBox.setFocusable(false);
        spoolCheckBox.setSelected(spool);

        // use a JLabel to get the default font and foreground color
        JLabel referenceLabel = new JLabel();
        // The tip areas borrow the reference label's font and color, wrap on word boundaries, and
        // are read-only and transparent so they read as label text on the panel background.
        JTextArea performanceTip = new JTextArea(getString("performance_tip"));
        performanceTip.setWrapStyleWord(true);
        performanceTip.setLineWrap(true);
        performanceTip.setFont(referenceLabel.getFont());
        performanceTip.setEditable(false);
        performanceTip.setForeground(referenceLabel.getForeground());
        performanceTip.setOpaque(false);

        JTextArea spoolCheckBoxTip = new JTextArea(getString("spool_tip"));
        spoolCheckBoxTip.setWrapStyleWord(true);
        spoolCheckBoxTip.setLineWrap(true);
        spoolCheckBoxTip.setFont(referenceLabel.getFont());
        spoolCheckBoxTip.setEditable(false);
        spoolCheckBoxTip.setForeground(referenceLabel.getForeground());
        spoolCheckBoxTip.setOpaque(false);

        // create the layout
        mainPanel.add(performanceTip, "North");
        mainPanel.add(Box.createVerticalStrut(20), "North");
        mainPanel.add(sliderPanel, "North");
        mainPanel.add(Box.createVerticalStrut(20), "North");
        mainPanel.add(spoolCheckBoxTip, "North");
        mainPanel.add(Box.createVerticalStrut(10), "North");
        // The checkbox alone uses the NorthLeft constraint; the other pieces are added under North
        // in this order.
        mainPanel.add(spoolCheckBox, "NorthLeft");

        // set a fixed size
        Dimension d = new Dimension(400, 200);
        // Preferred and current size are both fixed at 400 by 200.
        mainPanel.setPreferredSize(d);
        mainPanel.setSize(d);
    }

    private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    public String getName() {
        return getString("performance_options");
    }

    public ImageIcon getImageIcon() {
        return ImageUtil.createImageIcon(getClass(), "images/Performance.png");
    }

    public JComponent getUI() {
        return mainPanel;
    }

    public TabState save() {
        // save changes
        boolean modified = false;

        // The level found for the slider value is compared by reference with the stored level;
        // only on a change is the property rewritten, as the integer value of the new level.
        if (performance != RipPerformance.find(performanceSlider.getValue())) {
            performance = RipPerformance.find(performanceSlider.getValue());
            OnyxApp.setProperty("performance", Integer.toString(performance.getValue()));
            modified = true;
        }

        if (spool != spoolCheckBox.isSelected()) {
            spool = spoolCheckBox.isSelected();
            OnyxApp.setProperty("spoolprint", Boolean.toString(spool));
            modified = true;
        }

        // modified is true if either property was written.
        return new TabState(modified, false);
    }

    public void load() {
        // A missing performance property falls back to 2, while a non-numeric value makes parseInt
        // throw NumberFormatException. spoolprint counts as true for any casing of true and as
        // false for anything else, including a missing property.
        performance = RipPerformance.find(Integer.parseInt(OnyxApp.getProperty("performance", "2")));
        spool = OnyxApp.getProperty("spoolprint", "false").equalsIgnoreCase("true");
    }

    public void revert() {
        // Restores the controls from the fields without reading properties; load has to run first
        // for the controls to show values changed elsewhere.
        performanceSlider.setValue(performance.getValue());
        spoolCheckBox.setSelected(spool);
    }

    public void reload() {}

    public void updateUnitsAndPrecision(boolean isMetric, int precision) {}
}
