package onyx.framework.controls.trees;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.SystemUtils;

/**
 * Tree showing the file system. Directory contents are loaded lazily
 * when a node is expanded.
 */
public class FileTree extends JTree implements TreeWillExpandListener {

	private static final long serialVersionUID = -1214111123434420450L;
	/**
	 * Evaluated once when the class loads.
	 */
	private static final boolean isWindows = SystemUtils.isWindows();
	
	protected FileSystemView fsv;
	/**
	 * Placeholder child text. Adding it gives an unloaded node a child, so it shows an expand
	 * handle, and treeWillExpand recognizes it by this text.
	 */
	protected static String DUMMY_NODE = "TemporaryNode";
	protected boolean showDirectoriesOnly, showHiddenFiles, allowMultiSelection;

	/**
	 * Defaults: files and directories, hidden files excluded, multi-selection on.
	 */
	public FileTree() {
		this(false,false,true);
	}
	
	public FileTree(boolean showDirectoriesOnly, boolean showHiddenFiles, boolean allowMultiSelection) {
		this.showDirectoriesOnly = showDirectoriesOnly;
		this.showHiddenFiles = showHiddenFiles;
		this.allowMultiSelection = allowMultiSelection;
		
		fsv = FileSystemView.getFileSystemView();

		setLayout(new StackedBorderLayout());
		initializeTree();
	}
	
	/**
	 * Builds a hidden "TopLevel" root with one child per file system root. Only the first level
	 * under each root is loaded here; deeper levels load in treeWillExpand.
	 */
	private void initializeTree() {
		FileTreeNode topLevelNode = new FileTreeNode("TopLevel");
		File[] roots = fsv.getRoots();
		for (File root : roots) {
			FileTreeNode top = new FileTreeNode(root, root);
			topLevelNode.insert(top, topLevelNode.getChildCount());

			addDirectoryToTree(root,top);
		}
		// Setting the model after the nodes are built means no insertion events are needed.
		setModel(new DefaultTreeModel(topLevelNode));

		setCellRenderer(new FileTreeRenderer());
		getSelectionModel().setSelectionMode( allowMultiSelection
				? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
		addTreeWillExpandListener(this);

		// The root is hidden, but root handles stay on so the file system roots can still be
		// expanded.
		setRootVisible(false);
		setShowsRootHandles(true);
		setExpandsSelectedPaths(true);
		setScrollsOnExpand(true);
		setOpaque(false);
		setDragEnabled(true);
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				super.mouseReleased(e);
			}
		});
		
		// Custom expand icons are applied only for BasicTreeUI and its subclasses; other
		// look-and-feels keep their own icons.
		if (getUI() instanceof BasicTreeUI) {
			((BasicTreeUI) getUI()).setExpandedIcon(ImageUtil.createImageIcon(FileTree.class, "images/expandedTreeIcon.png"));
			((BasicTreeUI) getUI()).setCollapsedIcon(ImageUtil.createImageIcon(FileTree.class, "images/collapsedTreeIcon.png"));
		}
		// A single file system root, such as "/", is expanded at start so its contents show at
		// once. This expansion runs treeWillExpand.
		if (topLevelNode.getChildCount() == 1) {
			FileTreeNode node = (FileTreeNode) topLevelNode.getChildAt(0);
			expandPath( new TreePath(node.getPath()) );
		}
	}
	
	public void setTree (File file, boolean shouldExpand) {
		TreePath path = pathFromFile(file);
		setTree (path, shouldExpand);
	}
	
	/**
	 * Walks the path one level at a time, matching each component's text with getNextMatch from
	 * the row of the previous match. Component 0 is the hidden root, so the walk starts at 1. A
	 * miss gives a null path and a negative row, which ends the walk.
	 */
	public void setTree (TreePath path, boolean shouldExpand) {
		if (path == null) return;
		
		TreePath nodePath = null;
		int selectionRow = 0;
		for (int i=1; i < path.getPathCount(); i++) {
			String nodeName = path.getPathComponent(i).toString();
			nodePath = getNextMatch(nodeName, selectionRow, Position.Bias.Forward);
			expandPath(nodePath);
			
			selectionRow = getRowForPath(nodePath);
			if (selectionRow < 0) {
				//not found.. choose not to change selection
				break;
			}
		}
		
		// Row 0 counts as a miss here, so the first visible row is never selected by this method.
		if (selectionRow > 0) {
			scrollPathToVisible(nodePath);
			expandPath(nodePath);
			setSelectionRow(selectionRow);
		}
	}
	
	/**
	 * Returns null for nodes built from a name only, such as those made by pathFromFile.
	 */
	private File fileFromPath (TreePath tp) {
		FileTreeNode fn = (FileTreeNode) tp.getLastPathComponent();
		return fn.getFile();
	}
	
	/**
	 * Builds name-only nodes whose texts setTree matches against the rows. For "/home/a/b" on Unix
	 * this gives TopLevel, "/", "/home", "/home/a", "/home/a/b". On Windows, the root path and a
	 * display name are inserted after TopLevel.
	 */
	private TreePath pathFromFile(File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();	
		} catch (IOException ioex) {
			canonicalPath = file.getAbsolutePath();
		}
		
		//if this is unix or mac, just return the tree path of the root (e.g. "/")
		if (canonicalPath.equals("/")) {
			return new TreePath(new Object[]{new FileTreeNode("TopLevel"), new FileTreeNode("/")});
		}
		
		List<FileTreeNode> nodes = new ArrayList<>();
		nodes.add(new FileTreeNode("TopLevel"));
		
		if (isWindows) {
			File home = fsv.getHomeDirectory();
			File[] roots = fsv.getRoots();
			File[] files;
			String rootPath, name;
			
			try {
				rootPath = (roots.length == 1) ? roots[0].getCanonicalPath() : home.getCanonicalPath();	
			} catch (IOException ioex) {
				rootPath = (roots.length == 1) ? roots[0].getAbsolutePath() : home.getAbsolutePath();
			}
			files = fsv.getFiles(roots[0], true);
			name = fsv.getSystemDisplayName(files[0]);
			
			nodes.add(new FileTreeNode(rootPath));
			nodes.add(new FileTreeNode(name));
		}
		
		ArrayList<String> filePaths = new ArrayList<>();
		File store;
		try {
			// Canonical form where possible, with the absolute path as a fallback when it fails.
			store = new File(file.getCanonicalPath());
		} catch (IOException ioex) {
			store = new File(file.getAbsolutePath());
		}
		
		// Collects the file and its ancestors, ending when getParentFile returns null at the file
		// system root.
		while (true) {
			filePaths.add(store.getAbsolutePath());
			store = store.getParentFile();	
			if (store == null) {
				break;
			}
		}
		
		// Ancestors were collected leaf-first, so they are added in reverse to get root-first
		// order.
		for (int i=filePaths.size()-1; i >= 0; i--) {
			nodes.add(new FileTreeNode(filePaths.get(i)));
		}
		
		return new TreePath(nodes.toArray());
	}

	/**
	 * Add the files in the top level of the provided directory to the tree
	 * @param parentFile
	 * @param top
	 */
	protected void addDirectoryToTree(File parentFile, FileTreeNode top) {
		try {
			File[] sa = fsv.getFiles(parentFile, !showHiddenFiles);
			for (int i = 0; i < sa.length; i++) {
				if (showDirectoriesOnly) {
					if (!sa[i].isDirectory()) {
						continue;
					}
				}

				FileTreeNode child = new FileTreeNode(sa[i], sa[i]);
				top.insert(child, top.getChildCount());

				String display = OnyxApp.getProperty("filetree_use_subdirectories");
				if (display == null) {
					child.insert(new FileTreeNode(DUMMY_NODE), 0);
				}
				else if (Boolean.parseBoolean(display)) {
					if (containsDirectories(sa[i])) {
						child.insert(new FileTreeNode(DUMMY_NODE), 0);
					}
				}
				else {
					child.insert(new FileTreeNode(DUMMY_NODE), 0);
				}
			}
		}
		catch (Exception ex) {
			ErrorLog.getInstance().logError("File could not be opened: " + parentFile.getAbsolutePath());
		}		
	}

	/**
	 * An unreadable directory reports false, so it gets no expand handle. The scan stops at the
	 * first directory found.
	 */
	protected boolean containsDirectories(File parentFile) {
		if (!parentFile.canRead()) {
			return false;
		}

		boolean ret = false;
		File[] sa = fsv.getFiles(parentFile, !showHiddenFiles);
		for (int i = 0; i < sa.length; i++) {
			if (sa[i].isDirectory()) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns an empty list when nothing is selected.
	 */
	public Collection<File> getSelectedFiles() {
		TreePath[] tp = getSelectionPaths();
		ArrayList<File> al = new ArrayList<File>();
		if (tp != null) {
			for (TreePath element : tp) {
				File file = fileFromPath(element);
				al.add(file);
			}
		}
		
		return al;
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent evt) {
		TreePath tp = evt.getPath();
		// Only nodes with children are expanded, since DefaultTreeModel treats childless nodes as
		// leaves, so index 0 exists.
		FileTreeNode last = (FileTreeNode) tp.getPathComponent(tp.getPathCount() - 1);

		// replace the placeholder child with the real directory contents
		if (last.getChildAt(0).toString().equals(DUMMY_NODE)) {
			// The placeholder is removed before loading. Once real children replace it, later
			// expansions do not reload or refresh the contents.
			last.remove(0);
			FileTreeNode fn = last;
			addDirectoryToTree(fileFromPath(tp),fn);
		}
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent evt) { }
	
	public static void main(String[] args) {
		JFrame f = new JFrame("LegacyFileTreePanel Test");
		f.setSize(300,600);
		f.setLocation(300, 300);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		LegacyFileTreePanel tree = new LegacyFileTreePanel();
		tree.setTree(new File("E:\\images"),true);
		f.getContentPane().add(tree);
		f.setVisible(true);
	}

	/**
	 * userFile is null for nodes created from a name only.
	 */
	public static class FileTreeNode extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 5224112616269657406L;
		private File userFile;
		
		public FileTreeNode(Object userObject) {
			this(userObject,null);
		}
		
		public FileTreeNode (Object userObject,File userFile) {
			super(userObject);
			this.userFile = userFile;
		}
		
		public void setFile(File userFile) {
			this.userFile = userFile;
		}
		
		public File getFile() {
			return userFile;
		}
	}

	class FileTreeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = -5947723940718383628L;
		
		protected Color borderSelectionColor = UIManager.getColor("Tree.selectionBorderColor");
		protected Color selectionColor = UIManager.getColor("Tree.selectionBackground");
		
		public FileTreeRenderer () { 
			super(); 
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			FileTreeNode fn = (FileTreeNode) value;
			File file = fn.getFile();
			setIcon( fsv.getSystemIcon(file) );
			setText( fsv.getSystemDisplayName(file) );
			return this;
		}

		@Override
		public void paint(Graphics g) {
			Icon icon = getIcon();

			g.setColor(new Color(0,0,0,0));
			int offset = 0;
			// The highlight starts after the icon and the gap, so only the text is highlighted.
			// For example, a 16 px icon with a 4 px gap starts it at x = 20.
			if ((icon != null) && (getText() != null)) {
				offset = (icon.getIconWidth() + getIconTextGap());
			}
			g.fillRect(offset, 0, getWidth()-1 - offset, getHeight() - 1);
			
			if ( selected ) {
				g.setColor(selectionColor);
				g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
				g.setColor(borderSelectionColor);
				g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			}

			// paintComponent then draws the icon and text over the highlight.
			super.paintComponent(g);
		}

	}

	public interface FileTreeSelectionListener {
		public void selectionChanged();
	}
}
