package onyx.preflight.job;

import java.io.File;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import onyx.framework.controls.trees.FileTree;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileType;

/**
 * Specialized implementation of a FileTree for our purposes
 */
public class ImageFileTree extends FileTree {

    private static final long serialVersionUID = -6914826026268196048L;

    /**
     * Construcs a {@link FileTree} with the specified settings (i.e. override default role for displaying root, hidden files, or directories only)
     * @param displayRoot
     * @param showHiddenFiles
     * @param showDirectoriesOnly
     */
    public ImageFileTree(boolean displayRoot, boolean showHiddenFiles, boolean showDirectoriesOnly) {
        super(displayRoot, showHiddenFiles, showDirectoriesOnly);
    }

    /**
     * @param parentPath
     * @return hard code to always return true
     */
    @Override
    public boolean hasBeenExpanded(TreePath parentPath) {
        // Reporting every path as already expanded stops the base tree from treating a path as
        // unexpanded.
        return true;
    }
    
    /**
     * Walks through a node and filters for Image files or directories 
     * Also sets whether or not a directory should show a dummy node
     */
    @Override
    protected void addDirectoryToTree(File directoryFile, FileTreeNode parentNode) {
        try {
            int numDirs = 0;
            //Get a list of children for the parent node directory
            File files[] = fsv.getFiles(directoryFile, !showHiddenFiles);

            for (File file : files) {
                // When showing directories only, files are skipped before the type check.
                if(showDirectoriesOnly && !file.isDirectory()) continue;
                
                if(file.isFile() && !FileType.isSupported(file.getAbsolutePath())) continue;
              
                MutableTreeNode fileTreeNode = new FileTreeNode(file, file);

                if(file.isDirectory()) {
                    // Directories are inserted at the front in listing order and files are
                    // appended, so all folders come before all files.
                    parentNode.insert(fileTreeNode, numDirs++);
                } else {
                    parentNode.insert(fileTreeNode, parentNode.getChildCount());
                }

                // Unset means every directory gets an expand placeholder; "true" adds one only
                // when the directory has subdirectories; any other value also adds one always.
                String b = OnyxApp.getProperty("filetree_use_subdirectories");

                if(file.isDirectory()) {
                    if(b == null) {
                        //no setting, show a dummy node as a place holder
                        fileTreeNode.insert(new FileTreeNode(DUMMY_NODE), 0);
                    } else {
                        boolean useSubDirectories = Boolean.parseBoolean(b);

                        if(useSubDirectories) {
                            //look for a sub-directory and set a dummy node as a place holder
                            if(containsDirectories(file)) {
                                fileTreeNode.insert(new FileTreeNode(DUMMY_NODE), 0);
                            }
                        } else {
                            //always place a dummy node as a place holder
                            fileTreeNode.insert(new FileTreeNode(DUMMY_NODE), 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLog.getInstance().logError("File could not be opened: " + directoryFile.getAbsolutePath());
        }
    }
}
