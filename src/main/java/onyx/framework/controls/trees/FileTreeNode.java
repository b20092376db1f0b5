/*
 * Adapts the file system to Swing's TreeNode interface so a JTree can browse it without holding a
 * prebuilt model. A node with a null file is the top level and lists the file system roots; any
 * other node lists its directory through the shared FileSystemView. Each call to getChildren lists
 * the directory again and returns new child nodes, which the child-count, lookup and leaf checks
 * all go through. The collapsed flag and the "filetree_use_subdirectories" property decide whether
 * children show as leaves. pathFromFile builds a TreePath from the top level down to a given file.
 */
package onyx.framework.controls.trees;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.SystemUtils;

public class FileTreeNode implements TreeNode {

    /**
     * Read once per class load; it decides whether pathFromFile inserts the extra drive nodes.
     */
    private final static boolean isWindows =
            SystemUtils.isWindows();
    private final File file;
    private MutableTreeNode parent;
    /**
     * When true, isLeaf reports a leaf without listing the directory, so the tree shows no expand
     * handle.
     */
    private boolean collapsed;
    private final boolean showFiles;
    private final boolean showHidden;
    private final static FileSystemView fsv =
            FileSystemView.getFileSystemView();

    public FileTreeNode(File file) {
        this(file, false, true, true);
    }

    public FileTreeNode(File file,
            boolean showFiles, boolean showHidden) {
        this(file, false, showFiles, showHidden);
    }

    /**
     * A null file makes this the top-level node, whose children are the file system roots.
     */
    public FileTreeNode(File file, boolean collapsed,
            boolean showFiles, boolean showHidden) {

        this.file = file;
        this.collapsed = collapsed;
        this.showFiles = showFiles;
        this.showHidden = showHidden;
    }

    public File getFile() {
        return file;
    }

    @Override
    public Enumeration<FileTreeNode> children() {
        return getChildren().elements();
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public TreeNode getChildAt(int i) {
        // Each call lists the directory again, so this method lists it twice; an index past the
        // end throws from Vector.elementAt.
        if (getChildren() == null) {
            throw new ArrayIndexOutOfBoundsException(
                    "node has no children");
        }

        return getChildren().elementAt(i);
    }

    @Override
    public int getChildCount() {
        if (getChildren() == null) {
            return 0;
        } else {
            return getChildren().size();
        }
    }

    @Override
    public int getIndex(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException("argument is null");
        }

        if (!isNodeChild(node)) {
            return -1;
        }

        return getChildren().indexOf(node);
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public boolean isLeaf() {
        if (isCollapsed()) {
            return true;
        } else if (file != null && containsChildren(file) == false) {
            return true;
        }

        return false;
    }

    public boolean isNodeChild(TreeNode node) {
        if (node == null) {
            return false;
        } else {
            if (getChildCount() != 0 && node.getParent() == this) {
                return true;
            }
        }
        return false;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public Vector<FileTreeNode> getChildren() {
        // With the default "false", every child is built collapsed and so shows as a leaf; only
        // "true" lets children be expanded.
        String use_subdir = OnyxApp.getProperty
                ("filetree_use_subdirectories", "false");
        boolean use_subdirectories = Boolean.parseBoolean(use_subdir);

        Vector<FileTreeNode> ret = new Vector<FileTreeNode>();
        File[] childFiles;
        if (file == null) {
            //the top level lists the file system roots
            childFiles = fsv.getRoots();
        } else {
            //normal case where we list the contents of a directory
            childFiles = fsv.getFiles(file, !showHidden);
        }

        // Hidden entries are already dropped by getFiles when showHidden is false; this filter
        // then drops non-directories when showFiles is false.
        for (File f : childFiles) {
            if (showFiles == false && f.isDirectory() == false) {
                continue;
            }

            ret.add(new FileTreeNode(f, !use_subdirectories, showFiles, showHidden));

        }
        return ret;
    }

    /**
     * Unreadable directories count as empty. Because getChildren has already filtered the entries,
     * any child left is enough: for example, with showFiles false a directory holding only plain
     * files yields no children, so the loop never runs and the result is false.
     */
    private boolean containsChildren(File dir) {
        if (!dir.canRead()) {
            return false;
        }

        boolean found = false;

        for (FileTreeNode nodeChild : getChildren()) {
            File file = nodeChild.getFile();
            boolean isHidden = fsv.isHiddenFile(file);

            boolean isTraverable = false;
            // An entry counts as traversable if either the FileSystemView says so or it is a
            // directory.
            if (fsv.isTraversable(file).booleanValue() || file.isDirectory()) {
                isTraverable = true;
            } else {
                isTraverable = false;
            }
            if (showHidden && isHidden) {
                found = true;
            } else if (showFiles && isTraverable == false) {
                found = true;
            } else if (isTraverable) {
                found = true;
            }

            if (found) {
                break;
            }
        }

        return found;
    }

    public TreePath getPath() {
        return pathFromFile(file);
    }

    /**
     * Throws ClassCastException when the last component is not one of these nodes.
     */
    public static FileTreeNode nodeFromPath(TreePath path) {
        return (FileTreeNode) path.getLastPathComponent();

    }

    /**
     * Example: "/home/u" gives the ancestors "/home/u", "/home", "/" in that order; reversing them
     * gives the path [top level, "/", "/home", "/home/u"]. The canonical path resolves links, and
     * the absolute path is the fallback when canonicalisation fails.
     */
    public static TreePath pathFromFile(File file) {
        String canonize = null;
        try {
            canonize = file.getCanonicalPath();
        } catch (IOException ex) {
            canonize = file.getAbsolutePath();
        }
        if (canonize.equals("/")) {
            Object[] nodes = new Object[2];
            nodes[0] = new FileTreeNode(null);
            nodes[1] = new FileTreeNode(new File("/"));
            return new TreePath(nodes);
        }
        List pathParts = new ArrayList();
        Object[] nodes;
        pathParts.add(new FileTreeNode(null));
        if (isWindows) {
            File homeDir = fsv.getHomeDirectory();
            File roots[] = fsv.getRoots();
            // With one root, that root is the drive node; otherwise the home directory stands in
            // for it. The first entry listed under roots[0] is then added as the next level.
            File thisDrive = (roots.length == 1) ? roots[0] : homeDir;

            File[] rootDirs = fsv.getFiles(roots[0], true);
            pathParts.add(new FileTreeNode(thisDrive));
            pathParts.add(new FileTreeNode(rootDirs[0]));
        }


        ArrayList tool = new ArrayList();
        File tmpFile = null;
        try {
            tmpFile = new File(file.getCanonicalPath());
        } catch (IOException ex) {
            tmpFile = new File(file.getAbsolutePath());
        }

        // Walks upward until getParentFile returns null, so the last entry collected is the root.
        do {
            tool.add(tmpFile.getAbsolutePath());
        } while ((tmpFile = tmpFile.getParentFile()) != null);

        for (int i = (tool.size() - 1); i >= 0; i--) {
            pathParts.add(new FileTreeNode(new File((String) tool.get(i))));
        }
        nodes = pathParts.toArray();

        return new TreePath(nodes);
    }

    @Override
    public String toString() {
        if (file == null) {
            return "TopLevel";
        }

        return file.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Nodes are equal when both are the top level or both hold equal files.
        if (!(obj instanceof FileTreeNode)) {
            return false;
        }
        File other = ((FileTreeNode) obj).file;
        if (file == null || other == null) {
            return file == other;
        } else if (file.equals(other)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: the top-level node hashes to 0, and file nodes use the File's hash.
        if (file == null) {
            return 0;
        } else {
            return file.hashCode();
        }

    }
}
