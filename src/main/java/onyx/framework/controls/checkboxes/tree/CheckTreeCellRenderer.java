package onyx.framework.controls.checkboxes.tree;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import onyx.framework.controls.checkboxes.TristateCheckBox;

/**
 * A {@link TreeCellRenderer} that displays a tristate checkbox beside each node
 */
public class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer {
	private static final long serialVersionUID = 8240300712358256463L;
	private CheckTreeSelectionModel selectionModel;
	private TreeCellRenderer delegate;
	private TristateCheckBox checkBox = new TristateCheckBox();

	/**
	 * Constructs a CheckTreeCellRenderer
	 * @param delegate		the renderer that draws the node itself
	 * @param selectionModel	the selection model for this renderer
	 */
	public CheckTreeCellRenderer(TreeCellRenderer delegate, CheckTreeSelectionModel selectionModel) {
		this.delegate = delegate;
		this.selectionModel = selectionModel;
		setLayout(new BorderLayout());
		setOpaque(false);
		checkBox.setOpaque(false);
	}

	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded
												  , boolean leaf, int row, boolean hasFocus) {
		// The delegate draws the node's icon and text; this panel only adds the checkbox to its
		// left.
		Component component		= delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// The path comes from the row rather than from value, so it can be null for a row that no
		// longer exists.
		TreePath path			= tree.getPathForRow(row);

		// With no path the checkbox keeps whatever state the previous cell left on it.
		if (path != null) {
			// A fully selected path wins over a partial selection; DONT_CARE is the partial state.
			if (selectionModel.isPathSelected(path, true))
				checkBox.setState(TristateCheckBox.SELECTED);
			else
				checkBox.setState(selectionModel.isPartiallySelected(path) ? TristateCheckBox.DONT_CARE
																		   : TristateCheckBox.NOT_SELECTED);
		}

		// One panel is reused for every row, so the previous row's children must be cleared before
		// adding this row's.
		removeAll();
		add (checkBox, BorderLayout.WEST);
		add (component, BorderLayout.CENTER);

		return this;
    }
}
