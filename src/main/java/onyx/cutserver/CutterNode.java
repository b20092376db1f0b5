package onyx.cutserver;

import java.util.ArrayList;

import onyx.core.cutfile.svg.CutFileInfo;

/**
 * A tree node for one device model that holds the archived files reported for that model.
 */
class CutterNode {
	//
	// Members
	//
	
	private ArrayList<CutFileInfo> infoFiles;
	private String model;
	
	final CutterTreeModel treeModel;
	
	//
	// Public methods
	//
	
	public CutterNode(CutterTreeModel treeModel,String model) {
		this.treeModel = treeModel;
		this.model = model;
		// The file list is copied once when the node is built; later archive changes need a new
		// node.
		this.infoFiles = new ArrayList<CutFileInfo>(treeModel.archiveFolder.getFilesByModel(model));
	}
	
	/***
	 * Gets the list of Cutfile infos that fit the model
	 * @return ArrayList<CutFileInfo>
	 */
	public ArrayList<CutFileInfo> getFiles() {
		return(infoFiles);
	}
	
	/***
	 * Gets the device model
	 * @return model
	 */
	public String getModel() {
		return(model);
	}
	
	//
	// Overrides that from Object
	//
	
	public String toString() {
		// The tree shows the model string as the label of this node.
		return(model);
	}
}
