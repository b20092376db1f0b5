package onyx.framework.controls.checkboxes.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The check marks of a tree with check boxes. A checked node stands for itself and its whole
 * subtree: checking a node drops the checks of its descendants, and when every child of a node is
 * checked, the node itself is checked instead. Unchecking a node inside a checked subtree checks
 * the node's siblings on the way up instead.
 */
public class CheckTreeSelectionModel extends DefaultTreeSelectionModel {

	private static final long serialVersionUID = -6208622296463432460L;

	private final TreeModel model;

	public CheckTreeSelectionModel(TreeModel model) {
		this.model = model;
		setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}

	/**
	 * @param dig true to count the path as checked also when an ancestor is checked
	 */
	public boolean isPathSelected(TreePath path, boolean dig) {
		if (!dig) return super.isPathSelected(path);
		while (path != null && !super.isPathSelected(path)) path = path.getParentPath();
		return path != null;
	}

	/**
	 * @return true when the path is not checked but some of its descendants are
	 */
	public boolean isPartiallySelected(TreePath path) {
		if (isPathSelected(path, true)) return false;
		TreePath[] selected = getSelectionPaths();
		if (selected == null) return false;
		for (TreePath p : selected) {
			if (isDescendant(p, path)) return true;
		}
		return false;
	}

	/**
	 * @return true when path1 lies below path2
	 */
	private static boolean isDescendant(TreePath path1, TreePath path2) {
		Object[] obj1 = path1.getPath();
		Object[] obj2 = path2.getPath();
		if (obj1.length <= obj2.length) return false;
		for (int i = 0; i < obj2.length; i++) {
			if (obj1[i] != obj2[i]) return false;
		}
		return true;
	}

	@Override
	public void setSelectionPaths(TreePath[] paths) {
		clearSelection();
		if (paths != null) addSelectionPaths(paths);
	}

	@Override
	public void addSelectionPaths(TreePath[] paths) {
		if (paths == null) return;
		// A checked path replaces the checks of its descendants.
		for (TreePath path : paths) {
			TreePath[] selected = getSelectionPaths();
			if (selected == null) break;
			List<TreePath> below = new ArrayList<TreePath>();
			for (TreePath p : selected) {
				if (isDescendant(p, path)) below.add(p);
			}
			super.removeSelectionPaths(below.toArray(new TreePath[0]));
		}

		// When all siblings end up checked, the parent is checked instead.
		for (TreePath path : paths) {
			TreePath temp = null;
			while (areSiblingsSelected(path)) {
				temp = path;
				if (path.getParentPath() == null) break;
				path = path.getParentPath();
			}
			if (temp != null) {
				if (temp.getParentPath() != null) {
					addSelectionPath(temp.getParentPath());
				} else {
					if (!isSelectionEmpty()) removeSelectionPaths(getSelectionPaths());
					super.addSelectionPaths(new TreePath[] { temp });
				}
			} else {
				super.addSelectionPaths(new TreePath[] { path });
			}
		}
	}

	/**
	 * @return true when every sibling of the path (not the path itself) is checked
	 */
	private boolean areSiblingsSelected(TreePath path) {
		TreePath parent = path.getParentPath();
		if (parent == null) return true;
		Object node = path.getLastPathComponent();
		Object parentNode = parent.getLastPathComponent();
		int childCount = model.getChildCount(parentNode);
		for (int i = 0; i < childCount; i++) {
			Object child = model.getChild(parentNode, i);
			if (child == node) continue;
			if (!super.isPathSelected(parent.pathByAddingChild(child))) return false;
		}
		return true;
	}

	@Override
	public void removeSelectionPaths(TreePath[] paths) {
		if (paths == null) return;
		for (TreePath path : paths) {
			if (path.getPathCount() == 1) {
				super.removeSelectionPaths(new TreePath[] { path });
			} else {
				toggleRemoveSelection(path);
			}
		}
	}

	/**
	 * Unchecks a path whose ancestor may be checked: the checked ancestor is unchecked and every
	 * other node on the way down to the path is checked instead.
	 */
	private void toggleRemoveSelection(TreePath path) {
		List<TreePath> stack = new ArrayList<TreePath>();
		TreePath parent = path.getParentPath();
		while (parent != null && !super.isPathSelected(parent)) {
			stack.add(0, parent);
			parent = parent.getParentPath();
		}
		if (parent != null) {
			stack.add(0, parent);
		} else {
			super.removeSelectionPaths(new TreePath[] { path });
			return;
		}

		while (!stack.isEmpty()) {
			TreePath temp = stack.remove(0);
			TreePath peek = stack.isEmpty() ? path : stack.get(0);
			Object node = temp.getLastPathComponent();
			Object peekNode = peek.getLastPathComponent();
			int childCount = model.getChildCount(node);
			for (int i = 0; i < childCount; i++) {
				Object child = model.getChild(node, i);
				if (child != peekNode) super.addSelectionPaths(new TreePath[] { temp.pathByAddingChild(child) });
			}
		}
		super.removeSelectionPaths(new TreePath[] { parent });
	}
}
