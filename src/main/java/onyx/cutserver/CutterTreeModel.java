/*
 * Supplies the recycle dialog's JTree with three levels: a root string, one CutterNode per
 * distinct device model found in the archive folder, and CutFileInfo leaves under each node.
 * updateCutterFileList rebuilds the nodes, keeps the user's selection across the rebuild, and
 * refreshes the tree through updateUI. It runs when the dialog calls it and on each
 * CutFileInfoChangedMessage. Listeners are stored, but the view is refreshed through updateUI
 * rather than through model events.
 */
package onyx.cutserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.cutserver.messages.CutFileInfoChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;

class CutterTreeModel implements TreeModel,ISubscriber {
	//
	// Members
	//
	
	private Vector<TreeModelListener> treeModelListeners;
	/**
	 * The root is the localized "cutters" string. getChild, getChildCount, isLeaf and
	 * getIndexOfChild compare against it with ==, so only this same instance is treated as the
	 * root.
	 */
	private String root;
	/**
	 * The archive folder sits under the server input directory. It is package-visible because
	 * CutterNode reads each model's files from it.
	 */
	CFIHotFolder archiveFolder;
	private ArrayList<CutterNode> cutterNodes;
	
	final RecycleDialog dialog;
	
	//
	// Public methods
	//
	
	public CutterTreeModel(RecycleDialog dialog) {
		this.dialog = dialog;
		treeModelListeners = new Vector<TreeModelListener>();
		root = RecycleDialog.getString("cutters");
		cutterNodes = new ArrayList<CutterNode>();
		archiveFolder = new CFIHotFolder(CutServerApp.getInputDir()+File.separator+RecycleDialog.archiveLocation);
		// With this subscription, any change message rebuilds the whole node list.
		Messenger.subscribe(this,CutFileInfoChangedMessage.MESSAGE_CUTFILEINFO_CHANGED);
	}
	
	/***
	 * Updates the list of cutter nodes available
	 */
	public void updateCutterFileList() {
		// save current selection
		
		TreePath[] selectionPaths = dialog.tree.getSelectionPaths();
		
		// update list of cutter nodes availables
		
		ArrayList<String> models = new ArrayList<String>();
		// Models keep first-seen order, and the contains check drops repeats. For example, files
		// of models A, B, A give two nodes, A then B.
		for (CutFileInfo cutFileInfo : archiveFolder.getFiles()) {
			if (!models.contains(cutFileInfo.deviceModel)) {
				models.add(cutFileInfo.deviceModel);
			}
		}
		cutterNodes = new ArrayList<CutterNode>();
		for (String model : models) {
			// Each node copies its model's file list from the archive folder when it is built.
			CutterNode cn = new CutterNode(this,model);
			cutterNodes.add(cn);
		}
		// updateUI makes the tree reread the rebuilt nodes.
		dialog.tree.updateUI();
		
		// restore current selection
		
		if (selectionPaths!=null) {
			for (TreePath path : selectionPaths) {
				// Each restored path is rebuilt as root, then the new node whose model string
				// equals the old node's, then the old leaf object.
				Object[] objpath = new Object[3];
				objpath[0] = root;
				for (CutterNode cn : cutterNodes) {
					// The old path's second element is cast to CutterNode. The dialog's selection
					// listener keeps only leaf paths, which have a cutter node at index 1.
					String model = ((CutterNode)path.getPath()[1]).getModel();
					if (cn.getModel().compareTo(model)==0) {
						objpath[1] = cn;
						break;
					}
				}
				objpath[2] = path.getLastPathComponent();
				// A path whose model no longer has a node is not reselected.
				if (objpath[0]!=null && objpath[1]!=null && objpath[2]!=null) {
					dialog.tree.addSelectionPath(new TreePath(objpath));
				}
			}
		}
	}
	
	//
	// Implementation of TreeModel
	//
	
	public Object getRoot() {
		return(root);
	}

	public Object getChild(Object parent,int i) {
		if (parent==root) {
			return(cutterNodes.get(i));
		} else if (parent instanceof CutterNode) {
			return(((CutterNode)parent).getFiles().get(i));
		}
		return(null);
	}

	public int getChildCount(Object parent) {
		if (parent==root) {
			return(cutterNodes.size());
		} else if (parent instanceof CutterNode) {
			return(((CutterNode)parent).getFiles().size());
		} else {
			return(0);
		}
	}

	public boolean isLeaf(Object node) {
		// Every object other than the root and the cutter nodes is a leaf, so file infos reach the
		// renderer with leaf set to true.
		if (node==root || node instanceof CutterNode) return(false);
		return(true);
	}

	/**
	 * Edits from the tree are ignored, and the model is never changed through this call.
	 */
	public void valueForPathChanged(TreePath path,Object newValue) {
		
	}

	public int getIndexOfChild(Object parent,Object child) {
		if (parent==root) {
			return(cutterNodes.indexOf(child));
		} else if (parent instanceof CutterNode) {
			return(((CutterNode)parent).getFiles().indexOf(child));
		}
		// An unknown parent gives 0, not -1.
		return(0);
	}

	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.addElement(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.removeElement(l);
	}
	
	//
	// Implementation of ISubscriber
	//
	
	public void receiveMessage(Object sender,Message m) {
		// The message content and sender are not read. Any message triggers a full rebuild.
		updateCutterFileList();
	}
}
