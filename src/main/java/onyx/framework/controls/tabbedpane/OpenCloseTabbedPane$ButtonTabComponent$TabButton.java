package onyx.framework.controls.tabbedpane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/** Button that requests closing of the tab */
class OpenCloseTabbedPane$ButtonTabComponent$TabButton extends JButton implements ActionListener {
    private static final long serialVersionUID = -1369701675153806860L;
    final OpenCloseTabbedPane$ButtonTabComponent tabComponent;

    public OpenCloseTabbedPane$ButtonTabComponent$TabButton(OpenCloseTabbedPane$ButtonTabComponent tabComponent) {
        this.tabComponent = tabComponent;
        setContentAreaFilled(false);
        setFocusPainted(false);

        setIcon(tabComponent.owner.closeIcon);
        setPressedIcon(tabComponent.owner.closeIconPressed);

        setPreferredSize(new Dimension(tabComponent.owner.closeIcon.getIconWidth(),
                tabComponent.owner.closeIcon.getIconHeight()));

        setToolTipText(tabComponent.owner.getString("delete_job"));
        addActionListener(this);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The index is looked up at click time, because earlier removals may have shifted this
        // tab's position.
        int i = tabComponent.pane.indexOfTabComponent(tabComponent);
        if (i != -1) {
            // With no listener set, clicking does nothing.
            if (tabComponent.owner.listener != null) {
                tabComponent.owner.listener.closePressed(i);
            }

        }
    }
}
