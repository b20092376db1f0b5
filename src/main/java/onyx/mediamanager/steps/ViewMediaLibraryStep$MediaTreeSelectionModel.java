package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A TreeSelectionModel that only allows nodes under the same parent to be selected
 */
class MediaTreeSelectionModel extends DefaultTreeSelectionModel {
	
	private static final long serialVersionUID = 4293882810617337206L;

	final ViewMediaLibraryStep step;
    private boolean pressed = false;

    MediaTreeSelectionModel(ViewMediaLibraryStep s) {
    	super();
    	step = s;
    }
    
    public void setPressed(boolean p) {
        pressed = p;
    }

    /**
     * Sets the the nodes pointed to by path to be the only paths selected. The
     * lead/anchor paths are set to the first path in path.
     * Only replaces the selection if the nodes are under the same parent
     * as the current selection.
     * @param pPaths an array of objects that identifies nodes by their
     * parent-descendant hierarchy
     * @see TreePath
     */
    @Override
    public void setSelectionPaths(TreePath[] pPaths) {
        if (pPaths == null || pPaths.length == 0) {
            super.setSelectionPaths(pPaths);
            return;
        }
    	            
        TreePath[] lastPaths = getSelectionPaths();
                
        // If there are no previous paths, just set the new ones
        if (lastPaths == null || lastPaths.length == 0) {
            // See if they're all under the same parent
            ArrayList parents = new ArrayList();
            
            // Collects the distinct parents; more than one parent keeps only the last path.
            for (int i=0;i<pPaths.length;i++) {
                if (!parents.contains(pPaths[i].getParentPath())) {
                    parents.add(pPaths[i].getParentPath());
                }
            }
            
            if (parents.size() > 1) {
                TreePath lastPath = pPaths[pPaths.length - 1];
                super.setSelectionPaths(new TreePath[] {lastPath});
                return;
            }
            super.setSelectionPaths(pPaths);
            return;
        }
                
        // If the selection is a ctrl-selection of one already 
        // in the selection tree and was initiated with a press 
        // just return the lastPaths
        if (pPaths.length == 1 && pressed) {
            boolean contained = false;
            for (int i = 0; i < lastPaths.length; i++) { 
                if (lastPaths[i] == pPaths[0]) {
                    contained = true;
                }
            }
            if (contained) {
                return;
            }
        }
                        
        // See if they're all under the same parent
        TreePath parent = lastPaths[0].getParentPath();
        
        // A path under a different parent than the current selection makes step.pressedPath the
        // only selected path.
        for (int i=0;i<pPaths.length;i++) {
            if (pPaths[i].getParentPath() != parent) {
                TreePath lastPath = step.pressedPath;
                super.setSelectionPaths(new TreePath[] {lastPath});
                return;
            }
        }

        // We want to set the selection paths
        super.setSelectionPaths(pPaths);
    }

    /**
     * Adds the node identified by the specified TreePath to the current 
     * selection. If pPath is null, it's ignored. If pPath is under a
     * different parent than the current selection, it replaces the selection.
     * @param pPath the new path to add to the current selection
     * @see #setSelectionPath
     */
    @Override
    public void addSelectionPath(TreePath pPath) {
        if (pPath == null) {
            return;
        }
        
        TreePath[] lastPaths = getSelectionPaths();
        
        // If there are no current paths, just set the new one
        if (lastPaths == null || lastPaths.length == 0) {
            super.setSelectionPath(pPath);
        } else { // There are previous paths selected
            if (lastPaths[0].getParentPath() == pPath.getParentPath()) {
                super.addSelectionPath(pPath);        
            } else {
                super.setSelectionPath(pPath);
            }
        }

        // This runs after either branch, so the path is always added even when it has just been
        // set.
        super.addSelectionPath(pPath);
    }
        
    /**
     * Adds the paths in the given array to the current selection. If any of
     * the paths in the array is under a different parent than the current
     * selection, the selection is replaced by that path.
     * @param pPaths an array of TreePath objects that specifies the nodes to add
     * @see #setSelectionPaths
     */
    @Override
    public void addSelectionPaths(TreePath[] pPaths) {
        if (pPaths == null || pPaths.length == 0) {
            return;
        }

        TreePath[] lastPaths = getSelectionPaths();
        
        // If there are no current paths, just add the new ones
        if (lastPaths == null || lastPaths.length == 0) {
            ArrayList parents = new ArrayList();
            
            for (int i=0;i<pPaths.length;i++) {
                // Compares the paths themselves, not their parents as setSelectionPaths does.
                if (!parents.contains(pPaths[i])) {
                    parents.add(pPaths[i]);
                }
            }
            
            if (parents.size() > 1) {
                TreePath lastPath = pPaths[pPaths.length - 1];
                super.setSelectionPaths(new TreePath[] {lastPath});
                return;
            }
            
            super.addSelectionPaths(pPaths);
            return;
        }
        
        // See if they're all under the same parent
        TreePath parent = lastPaths[0].getParentPath();
        
        // The first path found under another parent becomes the sole selection.
        for (int i=0;i<pPaths.length;i++) {
            if (pPaths[i].getParentPath() != parent) {
                TreePath lastPath = pPaths[i];
                super.setSelectionPaths(new TreePath[] {lastPath});
                return;
            }
        }

        // We want to add the selection paths
        super.addSelectionPaths(pPaths);
    }
}
