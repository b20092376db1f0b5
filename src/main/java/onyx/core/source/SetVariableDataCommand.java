package onyx.core.source;

import onyx.core.source.variabledata.FactoryVariableDataSet;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/**
 * Undoable replacement of the variable data set. It rebuilds one VDSourcePageImage per row and
 * drops empty columns.
 */
class SetVariableDataCommand implements ICommand {

  //////////////////////////////////////////////////////////////////////
  //                         Data Members                             //
  //////////////////////////////////////////////////////////////////////
  
  /** Reference to the old data */
  private final IVariableDataSet oldData;
  
  /** Reference to the new data */
  private final IVariableDataSet newData;
  
  /** Reference to the parent (calling source) */
  final SourcePage page;
  
  //////////////////////////////////////////////////////////////////////
  //                          Constructors                            //
  //////////////////////////////////////////////////////////////////////
  
  /**
   * Constructor
   * 
   * @param data the new data
   */
  public SetVariableDataCommand(SourcePage page, IVariableDataSet data) {
    this.page = page;
    synchronized (page.changeLock) {
      // Snapshots a copy, so edits made to the live set after this point do not change what undo
      // restores.
      oldData = (page.variableData != null) 
        ? page.variableData.getCopy() 
        : null;
    }
    // Stored by reference; later changes by the caller affect redo.
    newData = data;
  }
  
  //////////////////////////////////////////////////////////////////////
  //                         ICommand Methods                         //
  //////////////////////////////////////////////////////////////////////
  public void execute() {
    setVariableData(newData); 
  }

  public String getCommandName() {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_variable_data");
  }

  public void unexecute() {
    setVariableData(oldData);
  }
  
  //////////////////////////////////////////////////////////////////////
  //                        Executable Methods                        //
  //////////////////////////////////////////////////////////////////////
    
  /**
   * Sets a given dataset
   *  
   * @param data the data to set
   */
  private void setVariableData(IVariableDataSet data) {
  	synchronized (page.changeLock) {
			// Null installs a fresh empty set bound to the page's source.
			if(data == null) {
      	// No data filled with defaults.
      	page.variableData = new FactoryVariableDataSet(page.source);
   	  } else if(!(data instanceof FactoryVariableDataSet)) {
      	// A set, but not with the correct references.
        page.variableData = (FactoryVariableDataSet)data;
        // Rebinds the profile provider to this page's source.
        page.variableData.setProfileProvider(page.source);
      } else {
      	page.variableData = (FactoryVariableDataSet)data;
      }
    
     	// Remove empty columns
     	for(int i = page.variableData.getColumnCount() - 1; i >= 0; i--) {
       	// Runs backwards, so removing column i does not shift the columns still to be checked. A
       	// column counts as empty when its factory has no variable indexes.
       	if(!(page.variableData.getFactory(i).getVariableIndexes().length > 0)) {
       		page.variableData.removeColumn(i);
       	}
     	}
    
    	// Update our source images.
    	page.sourcePageImages.clear();
    	// Without rows or columns the list stays empty, so getSourcePageImages falls back to the
    	// pass-through image.
    	if (page.variableData.getColumnCount() > 0 && page.variableData.getRowCount() > 0) {
	    	for (int i = 0; i < page.variableData.getRowCount(); i++) {
	    	  page.sourcePageImages.add(new VDSourcePageImage(page, i));
	    	}
    	}
  	}
    
    // Notifies outside the lock; the page images changed, which counts as a layout change only.
    page.notifyListeners(true, false);
  }
}
