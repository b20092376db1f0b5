package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/**
 * Holds the data needed to toggle the isVariableDataEnabled state. 
 */
class EnableVDCommand implements ICommand {
  
  //////////////////////////////////////////////////////////////////////
  //                         Data Members                             //
  //////////////////////////////////////////////////////////////////////
  
  /** The old enabled state */
  private final boolean enabledOld; 
  
  /** The new enabled state */
  private final boolean enabledNew;
  
  /** The source page to which this command applies */
  final SourcePage page;
  
  //////////////////////////////////////////////////////////////////////
  //                          Constructors                            //
  //////////////////////////////////////////////////////////////////////
  
  /**
   * Constructor
   * 
   * @param newEnabled the new state of enabled-ness
   */
  public EnableVDCommand(SourcePage page, boolean newEnabled) {
    // Captures the enabled state under the lock when the command is created, so undo restores the
    // state seen at that moment.
    this.page = page;
    synchronized (page.changeLock) {
      enabledOld = page.variableDataEnabled;
    }
    enabledNew = newEnabled;
  }
  
  //////////////////////////////////////////////////////////////////////
  //                         ICommand Methods                         //
  //////////////////////////////////////////////////////////////////////
    
  public void execute() {
    synchronized (page.changeLock) {
      page.variableDataEnabled = enabledNew;
    }
    // Reported as a layout change only: the number of page images depends on this flag, not on the
    // pixels.
    page.notifyListeners(true, false);
  }

  public String getCommandName() {
  	if(this.enabledNew == true) {
  		return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "enable_variable_data");
  	} else {
  		return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "disable_variable_data");
  	}
    
  }

  public void unexecute() {
    synchronized (page.changeLock) {
      page.variableDataEnabled = enabledOld;
    }
    page.notifyListeners(true, false);
  }
}
