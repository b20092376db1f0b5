/*
 * Shows a KeyModel's tree of KeyItem nodes in a single-selection Swing tree with the root hidden.
 * Items whose value is a Boolean get a checked or unchecked icon. KeyTreeModel answers structure
 * queries straight from each KeyItem's child list, and KeyTreeRenderer draws with the icons held
 * by the enclosing tree. The tree starts empty; refreshTree installs a model built from the given
 * KeyModel and expands the first row.
 */
package onyx.keyviewer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import onyx.framework.utils.ImageUtil;

public class KeyTree extends JTree {

	private static final long serialVersionUID = 3957045976224908299L;

	public KeyTree() {
		
		setRootVisible(false);
		setShowsRootHandles(true);
		
		getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
		
		// A null KeyModel leaves the root null, so the tree shows nothing until refreshTree is
		// called.
		DefaultTreeModel model = new KeyTreeModel(this, null);
		setModel(model);
		KeyTreeRenderer renderer = new KeyTreeRenderer(this);
		setCellRenderer(renderer);
	}
	
	public void refreshTree(KeyModel model) {

		DefaultTreeModel treeModel = new KeyTreeModel(this, model);
		setModel(treeModel);
		TreePath path = null;
		// With the root hidden, row 0 is the first top-level key, and expanding it shows its
		// children at once. An empty model has no row 0, so nothing is expanded.
		if((path = getPathForRow(0)) != null) {
			setExpandedState(path, true);
		}
	}
	
	/**
	 * The model used by the key tree.  It is a simply
	 * a wrapper for the KeyModel model that sits behind it.
	 */
	static class KeyTreeModel extends DefaultTreeModel {

		private static final long serialVersionUID = 8621211241006232516L;
		private KeyItem keyRoot;
		final KeyTree keyTree;
		
		public KeyTreeModel(KeyTree tree, KeyModel model) {
			
			super(null);
			keyTree = tree;
			if(model != null) {
				keyRoot = model.getKeyRoot();
			}
			else {
				keyRoot = null;
			}
		}

		public Object getRoot() {

			return keyRoot;
		}
		
		public int getChildCount(Object parent) {

			int count = 0;

			// keyRoot is itself a KeyItem, so this branch and the next give the same count. Any
			// node that is not a KeyItem has zero children.
			if(parent.equals(keyRoot)) {
				count = keyRoot.getKeyItems().size();
			}
			else if(parent instanceof KeyItem) {
				count = ((KeyItem)parent).getKeyItems().size();
			}
			return count;
		}
	
		public Object getChild(Object parent, int index) {
		
			Object obj = null;

			if(parent.equals(keyRoot)) {
				obj = keyRoot.getKeyItems().get(index);
			}
			else if(parent instanceof KeyItem) {
				obj = ((KeyItem)parent).getKeyItems().get(index);
			}
			return obj;
		}

		public int getIndexOfChild(Object parent,
                                 Object child) {

			// indexOf gives -1 when the child is not in the list; a parent that is not a KeyItem
			// always gives 0.
			if(parent instanceof KeyItem) {
				return ((KeyItem)parent).getKeyItems().indexOf(child);
			}
			return 0;
		}

		public boolean isLeaf(Object node) {

			// Only a KeyItem with an empty child list is a leaf; any other object reports false.
			if(node instanceof KeyItem) {
				if(((KeyItem)node).getKeyItems().size() == 0) {
					return true;
				}
				else {
					return false;
				}
			}
			return false;
		}
	}

	static class KeyTreeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = -5983388073381566611L;
		final KeyTree keyTree;

		KeyTreeRenderer(KeyTree tree) {

			super();
			this.keyTree = tree;
		}
		
		public Component getTreeCellRendererComponent(JTree tree,
                                                    Object value,
                                                    boolean sel,
                                                    boolean expanded,
                                                    boolean leaf,
                                                    int row,
                                                    boolean hasFocus) {
			
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			// Every node value is cast to KeyItem, so the model must hand out nothing but KeyItem
			// nodes.
			KeyItem keyItem	= (KeyItem)value;
			Object data = keyItem.getValue();

			// A Boolean value picks the checked or unchecked icon. Any other value, null included,
			// clears the icon that the default renderer set just above.
			if(data instanceof Boolean) {
				if(((Boolean)data).booleanValue() == true) {
					setIcon(keyTree.checkedImage);
				}
				else {
					setIcon(keyTree.uncheckedImage);
				}
			}
			else {
				setIcon(null);
			}
			return this;
		}
	}
	
	/**
	 * Field initializers run after the JTree constructor but before the body of KeyTree(), so both
	 * icons are loaded before the renderer is installed.
	 */
	ImageIcon checkedImage = ImageUtil.createImageIcon(getClass(), "images/checked.png");
	ImageIcon uncheckedImage = ImageUtil.createImageIcon(getClass(), "images/unchecked.png");
}
