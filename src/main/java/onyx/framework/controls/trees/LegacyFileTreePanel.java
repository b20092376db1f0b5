/*
 * Shows a Swing JTree of the file system inside a scrolling panel, built from the nested
 * DefaultMutableTreeNode subclass, which hides the package-level FileTreeNode within this class.
 * The roots and their first level are loaded when the panel is built. Each child gets a
 * placeholder node, and treeWillExpand swaps the placeholder for the real contents the first time
 * a node opens. setTree opens and selects a given file by matching row text level by level.
 * Selection changes are forwarded to an optional listener, and getSelectedFiles reads the selected
 * files back.
 */
package onyx.framework.controls.trees;

import com.incors.plaf.alloy.AlloyTreeUI;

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

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

public class LegacyFileTreePanel extends JPanel implements TreeSelectionListener,
        TreeWillExpandListener {

    private static final long serialVersionUID = 3870706859075197544L;
    private JTree tree;
    private FileTreeSelectionListener listener;
    /**
     * Shared by tree building, path building and the renderer for listings, icons and display
     * names.
     */
    FileSystemView fsv;
    /**
     * Text of the placeholder child; treeWillExpand recognises a node that has not been loaded yet
     * by this string.
     */
    private static String DUMMY_NODE = "TemporaryNode";
    private boolean showDirectoriesOnly;
    private boolean showHiddenFiles;
    private boolean allowMultiSelection;

    public LegacyFileTreePanel() {
        this(null, true, false, false);
    }

    public LegacyFileTreePanel(FileTreeSelectionListener listener) {
        this(listener, true, false, false);
    }

    public LegacyFileTreePanel(boolean showDirectoriesOnly, boolean showHiddenFiles,
            boolean allowMultiSelection) {
        this(null, showDirectoriesOnly, showHiddenFiles, allowMultiSelection);
    }

    /**
     * The fields must be set before initializeTree runs, because it reads the filter and selection
     * flags.
     */
    public LegacyFileTreePanel(FileTreeSelectionListener listener,
            boolean showDirectoriesOnly, boolean showHiddenFiles,
            boolean allowMultiSelection) {
        this.listener = listener;
        this.showDirectoriesOnly = showDirectoriesOnly;
        this.showHiddenFiles = showHiddenFiles;
        this.allowMultiSelection = allowMultiSelection;

        fsv = FileSystemView.getFileSystemView();

        setLayout(new StackedBorderLayout());

        initializeTree();

        JScrollPane scroller = new JScrollPane(tree);
        scroller.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        scroller.getViewport().setOpaque(false);
        scroller.setOpaque(false);
        add(scroller, "Center");
    }

    private void initializeTree() {
        // Build an empty DefaultMutableTreeNode to
        // attach to the JTree and fill with the Roots.
        FileTreeNode topLevel = new FileTreeNode("TopLevel");

        // Add the Roots to it
        for (File file : fsv.getRoots()) {
            // The File is both the user object and the stored file, so the row text used by
            // setTree's matching is the File's path string.
            FileTreeNode fileNode = new FileTreeNode(file, file);
            topLevel.insert(fileNode, topLevel.getChildCount());

            // Add the Root's files and subdirectories to it.
            addDirectoryToTree(file, fileNode);
        }

        // Create the JTree with its TreeModel
        DefaultTreeModel treeModel = new DefaultTreeModel(topLevel);
        tree = new JTree(treeModel);
        tree.setCellRenderer(new FileTreeRenderer());

        // Multi-selection allows unrelated paths to be selected together; otherwise only one path
        // can be selected at a time.
        tree.getSelectionModel().setSelectionMode(allowMultiSelection ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
                : TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Listen for TreeSelection events for Folder selection
        tree.addTreeSelectionListener(this);

        // Listen for TreeWillExpand events to dynamically generate the next level.
        tree.addTreeWillExpandListener(this);

        // The "TopLevel" node is hidden, so the roots appear as the top rows, each with its own
        // handle.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setExpandsSelectedPaths(true);
        tree.setScrollsOnExpand(true);
        tree.setOpaque(false);

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
            }

        });

        // The custom expand and collapse icons apply only when the Alloy tree UI is installed.
        if (tree.getUI() instanceof AlloyTreeUI) {
            ((AlloyTreeUI) tree.getUI()).setExpandedIcon(ImageUtil.createImageIcon(getClass(),
                    "images/expandedTreeIcon.png"));
            ((AlloyTreeUI) tree.getUI()).setCollapsedIcon(ImageUtil.createImageIcon(getClass(),
                    "images/collapsedTreeIcon.png"));
        }

        // Expand the only Root if there is just one.
        if (topLevel.getChildCount() == 1) {
            // The root's getPath returns the TreeNode array from the hidden top level down, which
            // is wrapped as a TreePath to open it.
            FileTreeNode rootNode = (FileTreeNode) topLevel.getChildAt(0);
            tree.expandPath(new TreePath(rootNode.getPath()));
        }
    }

    public void setTree(File dir, boolean isFile) {
        setTree(pathFromFile(dir), isFile);
    }

    /**
     * Walks the path one level at a time, skipping the "TopLevel" entry at index 0. Each level is
     * found by searching rows from the row of the previous match, and expanding it loads that
     * level's children through treeWillExpand. The search stops at the first level with no
     * matching row.
     */
    public void setTree(TreePath tp, boolean isFile) {
        if (tp == null) {
            return;
        }

        TreePath tmpTp = null;
        int startingRow = 0;
        int expPt = 1;
        for (int i = expPt; i < tp.getPathCount(); i++) {
            tmpTp = tree.getNextMatch(tp.getPathComponent(i).toString(),
                    startingRow, Position.Bias.Forward);
            // getNextMatch matches by prefix, so rows are stepped forward until the row's text
            // equals the component's text exactly; running past the last row ends the search with
            // no match.
            while (tmpTp != null && !tmpTp.getLastPathComponent().toString().equals(tp.getPathComponent(i).toString())) {
                startingRow++;
                if (startingRow >= tree.getRowCount()) {
                    tmpTp = null;
                    break;
                }
                tmpTp = tree.getNextMatch(tp.getPathComponent(i).toString(),
                        startingRow, Position.Bias.Forward);
            }

            tree.expandPath(tmpTp);

            // getRowForPath gives -1 for a null or hidden path, which ends the walk.
            startingRow = tree.getRowForPath(tmpTp);
            if (startingRow < 0) {
                break;
            }
        }

        // Only a match below row 0 is scrolled to and selected.
        if (startingRow > 0) {
            tree.scrollPathToVisible(tmpTp);
            tree.expandPath(tmpTp);
            tree.setSelectionRow(startingRow);
        }
    }

    private File fileFromPath(TreePath tp) {
        FileTreeNode fileNode = (FileTreeNode) tp.getLastPathComponent();
        return fileNode.getFile();
    }

    /**
     * Builds a TreePath of string nodes from "TopLevel" down to dir, using FileSystemView parents
     * so that shell folders take part. The strings must equal the row text that setTree compares
     * against. The canonical path is used only to choose between the UNC branch and the normal
     * branch.
     */
    private TreePath pathFromFile(File dir) {
        String canonize = null;
        try {
            canonize = dir.getCanonicalPath();
        } catch (IOException ex) {
            canonize = dir.getAbsolutePath();
        }

        List pathParts = new ArrayList();
        Object[] nodes;
        pathParts.add(new FileTreeNode("TopLevel"));
        ArrayList tool = new ArrayList();
        File tmpFile = null;
        try {
            tmpFile = new File(dir.getCanonicalPath());
        } catch (IOException ex) {
            tmpFile = new File(dir.getAbsolutePath());
        }

        String tuser = System.getProperty("user.dir");
        if (canonize.startsWith("\\")) {
            do {
                String fileString = null;
                // Names wrapped in "::{" and "}", and paths containing the working directory, are
                // replaced by their system display name.
                if (tmpFile.getName().startsWith("::{") && tmpFile.getName().endsWith("}")) {
                    fileString = fsv.getSystemDisplayName(tmpFile);
                } else if (tmpFile.getAbsolutePath().contains(tuser)) {
                    fileString = fsv.getSystemDisplayName(tmpFile);
                } else {
                    fileString = tmpFile.getAbsolutePath();
                }

                // A level whose text is exactly two backslashes is skipped and adds no node.
                if (fileString.equals("\\\\")) {
                    tmpFile = fsv.getParentDirectory(tmpFile);
                } else {
                    // A server-level entry loses its two leading backslashes, e.g. "\\server"
                    // becomes "server", but "\\server\share" keeps them.
                    if (fileString.startsWith("\\") && fileString.substring(2).indexOf('\\') == -1) {
                        fileString = fileString.substring(2);
                    }
                    tool.add(fileString);
                    tmpFile = fsv.getParentDirectory(tmpFile);
                }
            } while (tmpFile != null);
        } else {
            do {
                String fileString = null;
                if (tmpFile.getName().startsWith("::{") && tmpFile.getName().endsWith("}")) {
                    fileString = fsv.getSystemDisplayName(tmpFile);
                } else {
                    fileString = tmpFile.getAbsolutePath();
                }
                tool.add(fileString);
            } while ((tmpFile = fsv.getParentDirectory(tmpFile)) != null);
        }

        // The ancestors were collected from dir upward, so reversing them gives the order from
        // root to leaf.
        for (int i = (tool.size() - 1); i >= 0; i--) {
            pathParts.add(new FileTreeNode(tool.get(i)));
        }
        nodes = pathParts.toArray();

        return new TreePath(nodes);
    }

    // Add the files and subdirs of a File to a FileTreeNode.
    // Add only the directories if showDirectoriesOnly is set.
    private void addDirectoryToTree(File file, FileTreeNode node) {
        try {
            // Hidden entries are excluded by the listing itself when showHiddenFiles is false.
            File[] files = fsv.getFiles(file, !showHiddenFiles);
            for (File f : files) {
                if (showDirectoriesOnly && f.isDirectory() == false) {
                    continue;
                }

                FileTreeNode childNode = new FileTreeNode(f, f);
                node.insert(childNode, node.getChildCount());
                // With the property absent or false, every child gets a placeholder, so even plain
                // files show an expand handle; with "true", only directories containing a
                // subdirectory get one.
                String prop = OnyxApp.getProperty("filetree_use_subdirectories");
                if (prop == null) {
                    childNode.insert(new FileTreeNode(DUMMY_NODE), 0);
                } else {
                    boolean use = Boolean.parseBoolean(prop);
                    if (use) {
                        if (containsDirectories(f)) {
                            childNode.insert(new FileTreeNode(DUMMY_NODE), 0);
                        }
                    } else {
                        childNode.insert(new FileTreeNode(DUMMY_NODE), 0);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure ends the listing; children inserted before the failure stay in the node.
            ErrorLog.getInstance().logError("File could not be opened: " + file.getAbsolutePath());
        }
    }

    /**
     * Unreadable directories report false; the search stops at the first directory found.
     */
    private boolean containsDirectories(File dir) {
        if (!dir.canRead()) {
            return false;
        }

        boolean found = false;


        File[] files = fsv.getFiles(dir, !showHiddenFiles);
        for (File file : files) {

            if (file.isDirectory()) {
                found = true;
                break;
            }
        }

        return found;
    }

    public Collection<File> getSelectedFiles() {
        TreePath[] paths = tree.getSelectionPaths();
        Collection<File> files = new ArrayList<File>();

        // getSelectionPaths returns null when nothing is selected, so the result is then an empty
        // collection.
        if (paths != null) {
            for (TreePath path : paths) {
                files.add(fileFromPath(path));
            }
        }

        return files;
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent e) {

        TreePath tp = e.getPath();
        TreePath tppp = tp;
        // Only nodes whose first child is the placeholder are loaded; removing the placeholder
        // first means later expansions skip loading.
        FileTreeNode node = (FileTreeNode) tp.getPathComponent(tp.getPathCount() - 1);
        TreeNode firstChild = node.getChildAt(0);

        if (firstChild.toString().equals(DUMMY_NODE)) {
            node.remove(0);
            addDirectoryToTree(fileFromPath(tppp), node);
        }
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent e) {
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Clearing the selection does not notify the listener; only changes that leave something
        // selected do.
        if (tree.getSelectionPaths() != null) {
            notifyListener();
        }
    }

    public void setListener(FileTreeSelectionListener listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }

        listener.selectionChanged();
    }

    /**
     * Standalone demo that opens a window with the panel and tries to navigate to a Windows path.
     */
    public static void main(String[] args) {
        JFrame f = new JFrame("LegacyFileTreePanel Test");
        f.setSize(300, 600);
        f.setLocation(300, 300);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        LegacyFileTreePanel filePanel = new LegacyFileTreePanel();
        filePanel.setTree(new File("E:\\images"), true);
        f.getContentPane().add(filePanel);

        f.setVisible(true);
    }

    public interface FileTreeSelectionListener {

        public void selectionChanged();
    }

    /**
     * Keeps the File apart from the user object, so a node's text (a path string or the
     * placeholder) and its file for icons and selection can differ.
     */
    static class FileTreeNode extends DefaultMutableTreeNode {

        private static final long serialVersionUID = -575999569493203249L;
        private File userFile;

        public FileTreeNode(Object userObject) {
            this(userObject, null);
        }

        public FileTreeNode(Object userObject, File userFile) {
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

        private static final long serialVersionUID = -1067981022955127922L;
        protected Color borderSelectionColor = UIManager.getColor("Tree.selectionBorderColor");
        protected Color selectionColor = UIManager.getColor("Tree.selectionBackground");

        public FileTreeRenderer() {
            super();
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                    row, hasFocus);

            FileTreeNode node = (FileTreeNode) value;
            File file = node.getFile();
            // The icon and text come from the node's stored File, not from its user object.
            setIcon(fsv.getSystemIcon(file));
            setText(fsv.getSystemDisplayName(file));

            return this;
        }

        @Override
        public void paint(Graphics g) {
            Icon icon = getIcon();

            // The highlight starts after the icon and its gap; for example, a 16-pixel icon with a
            // 4-pixel gap gives offset 20, so only the text area is filled.
            int offset = 0;
            g.setColor(new Color(0, 0, 0, 0));
            if (icon != null && getText() != null) {
                offset = icon.getIconWidth() + getIconTextGap();
            }
            g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);

            if (selected) {
                g.setColor(selectionColor);
                g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
                g.setColor(borderSelectionColor);
                g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
            }

            // Calling paintComponent rather than super.paint skips the default renderer's own
            // background painting, so only the highlight drawn above shows.
            super.paintComponent(g);
        }
    }
}
