package onyx.framework.sampleapplication;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import onyx.framework.controls.checkboxes.tree.CheckTreeCellRenderer;
import onyx.framework.controls.checkboxes.tree.CheckTreeSelectionModel;

/**
 * Shows a tree with a check box at each node: checking a node checks its subtree, and a node with
 * only some checked descendants shows the third state.
 */
public class TreeSample extends JPanel {

	private static final long serialVersionUID = -4838130224700244815L;

	public TreeSample() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Check Tree"));

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Printers");
		String[][] media = { { "Roll printer", "Glossy photo", "Matte paper", "Vinyl" },
				{ "Flatbed printer", "Acrylic", "Foam board" }, { "Cutter", "Vinyl", "Card" } };
		for (String[] device : media) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(device[0]);
			for (int i = 1; i < device.length; i++) node.add(new DefaultMutableTreeNode(device[i]));
			root.add(node);
		}

		final JTree tree = new JTree(root);
		final CheckTreeSelectionModel checks = new CheckTreeSelectionModel(tree.getModel());
		tree.setCellRenderer(new CheckTreeCellRenderer(new DefaultTreeCellRenderer(), checks));
		for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);

		// A click on the check box of a row checks or unchecks that node.
		final int checkWidth = new JCheckBox().getPreferredSize().width;
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path == null) return;
				java.awt.Rectangle bounds = tree.getPathBounds(path);
				if (bounds == null || e.getX() > bounds.x + checkWidth) return;
				if (checks.isPathSelected(path, true)) checks.removeSelectionPath(path);
				else checks.addSelectionPath(path);
				tree.repaint();
			}
		});

		JScrollPane scroll = new JScrollPane(tree);
		scroll.setPreferredSize(new Dimension(300, 250));
		add(scroll, BorderLayout.CENTER);
	}
}
