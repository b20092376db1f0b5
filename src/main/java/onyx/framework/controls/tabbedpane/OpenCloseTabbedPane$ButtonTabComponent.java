package onyx.framework.controls.tabbedpane;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Tab component showing the tab title and a close button */
class OpenCloseTabbedPane$ButtonTabComponent extends JPanel {
    private static final long serialVersionUID = 7401270506619332638L;
    final JTabbedPane pane;
    private final JLabel label;

    final OpenCloseTabbedPane owner;

    public OpenCloseTabbedPane$ButtonTabComponent(OpenCloseTabbedPane owner,
                                                  final JTabbedPane pane) {
        this.owner = owner;

        // The owner is stored before this check, so a null owner is accepted but later calls
        // through it will fail.
        if (pane == null) {
            throw new NullPointerException("TabbedPane is null");
        }

        // unset default FlowLayout' gaps
        this.setLayout(new FlowLayout(FlowLayout.LEADING,
                0,
                0));

        this.pane = pane;
        setOpaque(false);
        // make JLabel read titles from JTabbedPane
        label = new JLabel() {
            private static final long serialVersionUID = -8255080120588779457L;

            @Override
            public String getText() {
                int i = pane.indexOfTabComponent(OpenCloseTabbedPane$ButtonTabComponent.this);
                if (i != -1) {
                    return pane.getTitleAt(i);
                }
                // Returns null before the component is attached to a tab.
                return null;
            }
        };

        this.add(label);

        // Five pixels on the right separate the title from the close button.
        label.setBorder(BorderFactory.createEmptyBorder(0,
                0,
                0,
                5));

        add(new OpenCloseTabbedPane$ButtonTabComponent$TabButton(this));
        // add more space to the top of the component
        setBorder(BorderFactory.createEmptyBorder(2,
                0,
                0,
                0));
    }

    /**
     * Only the font changes, so the label's width changes when the tab is selected or deselected.
     */
    public void setBoldedText(
            boolean bold) {
        if (bold) {
            label.setFont(owner.boldFont);
        } else {
            label.setFont(owner.normalFont);
        }
    }
}
