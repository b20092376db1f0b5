package onyx.framework.controls;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A titled panel whose content the user can fold away and show again by clicking the title.
 * Listeners are told after each change (for example to pack the window).
 */
public class CollapsiblePanel extends JPanel {

	private static final long serialVersionUID = -4000591719227553522L;

	/**
	 * Told when the panel is folded or unfolded.
	 */
	public interface CollapseListener {
		/** The content was folded away. */
		public void collaped();

		/** The content is shown again. */
		public void expanded();
	}

	private final JLabel titleLabel;
	private final JPanel contentPane = new JPanel();
	private final List<CollapseListener> listeners = new ArrayList<CollapseListener>();
	private boolean collapsed = false;

	public CollapsiblePanel(String title) {
		super(new BorderLayout(0, 3));
		titleLabel = new JLabel(title);
		titleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setCollapsed(!collapsed);
			}
		});
		add(titleLabel, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
		updateIcon();
	}

	/**
	 * @return the panel that holds the content
	 */
	public JPanel getContentPane() {
		return contentPane;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		if (this.collapsed == collapsed) return;
		this.collapsed = collapsed;
		contentPane.setVisible(!collapsed);
		updateIcon();
		revalidate();
		repaint();
		for (CollapseListener l : new ArrayList<CollapseListener>(listeners)) {
			if (collapsed) l.collaped();
			else l.expanded();
		}
	}

	private void updateIcon() {
		// The tree's icons: a closed node when folded, an open one when shown.
		Icon icon = UIManager.getIcon(collapsed ? "Tree.collapsedIcon" : "Tree.expandedIcon");
		titleLabel.setIcon(icon);
	}

	public void addCollapseListener(CollapseListener listener) {
		listeners.add(listener);
	}

	public void removeCollapseListener(CollapseListener listener) {
		listeners.remove(listener);
	}
}
